/*
 * Decides at launch whether to show a login form or go straight to MainActivity, based on a token
 * in the "mpm_auth" preferences under "token". On login it posts email and password through
 * ApiClient.api.login and writes the returned token to that same preference before moving on.
 * ApiClient.init has to run before any request because the client's interceptor reads this same
 * preference to attach the token to later calls.
 */
package com.talderia.app

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.talderia.app.api.ApiClient
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // vor super.onCreate:
        ApiClient.init(applicationContext)

        super.onCreate(savedInstanceState)

        // 1) Bereits eingeloggt?
        val prefs = getSharedPreferences("mpm_auth", MODE_PRIVATE)
        val token = prefs.getString("token", null)
        // Only a non-null, non-blank token counts as logged in; a blank stored value leads to the
        // login form.
        if (!token.isNullOrBlank()) {
            startActivity(Intent(this, MainActivity::class.java))
            // finish removes the login screen from the back stack, and the return skips
            // setContentView and the findViewById calls below.
            finish()
            return
        }

        // 2) Layout laden
        setContentView(R.layout.activity_login)

        val etEmail = findViewById<EditText>(R.id.etEmail)
        val etPass  = findViewById<EditText>(R.id.etPassword)
        val btnLogin = findViewById<Button>(R.id.btnLogin)

        btnLogin.setOnClickListener {
            val email = etEmail.text.toString().trim()
            val pass  = etPass.text.toString().trim()
            // Both inputs are trimmed first, so whitespace-only input is rejected here without any
            // network call.
            if (email.isBlank() || pass.isBlank()) {
                Toast.makeText(this, "Bitte E-Mail und Passwort eingeben", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            lifecycleScope.launch {
                try {
                    val res = ApiClient.api.login(email, pass)
                    // Both the success flag and a non-blank token are required; a success response
                    // with empty data falls through to the error toast. The token is then written
                    // with commit, which finishes the write before MainActivity starts sending
                    // requests that read it through the interceptor.
                    if (res.success && !res.data.isNullOrBlank()) {
                        // Token speichern
                        getSharedPreferences("mpm_auth", MODE_PRIVATE)
                            .edit().putString("token", res.data).commit()

                        // Weiter zur Main
                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                        finish()
                    } else {
                        Toast.makeText(this@LoginActivity, res.error ?: "Login fehlgeschlagen", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    // Any thrown exception ends here with a generic toast, including the
                    // HttpException Retrofit throws for a non-2xx response.
                    e.printStackTrace()
                    Toast.makeText(this@LoginActivity, "Netzwerkfehler beim Login", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
