/*
 * Settings screen for choosing source and target languages, submitting IMAP credentials, logging
 * out, and connecting or disconnecting Gmail through Google Sign-In. Language codes are read from
 * and written to SettingsStore, which onCreate creates before onCreateView reads it. The IMAP user
 * name and the auth token sit in two SharedPreferences files opened directly here. Each network
 * call runs in lifecycleScope and writes the outcome to a status TextView: success, server error,
 * HTTP failure or any other exception. For Gmail, the sign-in activity result supplies a server
 * auth code, which is sent to the backend before the MailProvider is recorded.
 */
package com.talderia.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.talderia.app.LoginActivity
import com.talderia.app.R
import com.talderia.app.api.ApiClient
import com.talderia.app.auth.GoogleAuthConfig
import com.talderia.app.data.MailProvider
import com.talderia.app.data.SettingsStore
import kotlinx.coroutines.launch

/**
 * All view fields are lateinit and set in onCreateView, so the click handlers and the sign-in
 * result callback depend on the view having been created first.
 */
class SettingsFragment : Fragment() {

    private lateinit var settings: SettingsStore

    private lateinit var spinnerSource: Spinner
    private lateinit var spinnerTarget: Spinner
    private lateinit var btnSave: Button

    private lateinit var etImapUser: EditText
    private lateinit var etImapPass : EditText
    private lateinit var btnSaveImap: Button
    private lateinit var tvImapStatus: TextView
    private lateinit var btnLogout: Button

    private lateinit var btnConnectGmail: Button
    private lateinit var btnDisconnectGmail: Button
    private lateinit var tvGmailStatus: TextView
    private lateinit var googleClient: GoogleSignInClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireContext is valid here because the fragment is already attached, and onCreateView
        // reads the store right after.
        settings = SettingsStore(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_settings, container, false)

        // --- Sprache ---
        spinnerSource = root.findViewById(R.id.spinnerSourceLang)
        spinnerTarget = root.findViewById(R.id.spinnerTargetLang)
        btnSave       = root.findViewById(R.id.btnSaveSettings)

        // Spinner positions match these list indices one to one, so the save handler turns a
        // selected position back into a code by indexing the same list.
        val options = listOf(
            Lang("Automatisch (System)", "AUTO"),
            Lang("Deutsch (DE)", "DE"),
            Lang("Englisch (EN)", "EN"),
            Lang("Französisch (FR)", "FR"),
            Lang("Spanisch (ES)", "ES"),
            Lang("Italienisch (IT)", "IT"),
            Lang("Griechisch (EL)", "EL")
        )
        // This list starts with NONE instead of AUTO, so index 0 means no translation for the
        // target spinner.
        val targetOptions = listOf(
            Lang("Keine Übersetzung", "NONE"),
            Lang("Deutsch (DE)", "DE"),
            Lang("Englisch (EN)", "EN"),
            Lang("Französisch (FR)", "FR"),
            Lang("Spanisch (ES)", "ES"),
            Lang("Italienisch (IT)", "IT"),
            Lang("Griechisch (EL)", "EL")
        )

        spinnerSource.adapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_spinner_item, options.map { it.label }
        ).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }

        spinnerTarget.adapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_spinner_item, targetOptions.map { it.label }
        ).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }

        // For a stored code that is not in the list, indexOfFirst returns -1 and coerceAtLeast(0)
        // falls back to the first entry, so an unknown source selects AUTO and an unknown target
        // selects NONE.
        spinnerSource.setSelection(options.indexOfFirst { it.code == settings.sourceLang }.coerceAtLeast(0))
        spinnerTarget.setSelection(targetOptions.indexOfFirst { it.code == settings.targetLang }.coerceAtLeast(0))

        // Both codes are saved only when this button is pressed; moving a spinner alone stores
        // nothing.
        btnSave.setOnClickListener {
            settings.sourceLang = options[spinnerSource.selectedItemPosition].code
            settings.targetLang = targetOptions[spinnerTarget.selectedItemPosition].code
            Toast.makeText(requireContext(), "Gespeichert", Toast.LENGTH_SHORT).show()
        }

        // --- IMAP ---
        etImapUser  = root.findViewById(R.id.etImapUser)
        etImapPass  = root.findViewById(R.id.etImapPass)
        btnSaveImap = root.findViewById(R.id.btnSaveImap)
        tvImapStatus= root.findViewById(R.id.tvImapStatus)
        btnLogout   = root.findViewById(R.id.btnLogout)

        // Only the user name is kept in this preferences file, and the password field is never
        // pre-filled.
        val prefs = requireContext().getSharedPreferences("mpm_settings", Context.MODE_PRIVATE)
        etImapUser.setText(prefs.getString("imap_user", "") ?: "")

        btnSaveImap.setOnClickListener {
            val u = etImapUser.text.toString().trim()
            val p = etImapPass.text.toString().trim()
            // The values are trimmed first, so input made only of spaces counts as missing and no
            // request is sent.
            if (u.isBlank() || p.isBlank()) {
                Toast.makeText(requireContext(), "IMAP-Daten fehlen", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            tvImapStatus.text = "Teste IMAP…"
            lifecycleScope.launch {
                try {
                    val resp = ApiClient.api.setImapCredentials(u, p)
                    // The user name is stored and the password cleared only after the server
                    // reports success; on failure both fields keep their text for another try.
                    if (resp.success) {
                        prefs.edit().putString("imap_user", u).apply()
                        etImapPass.setText("")
                        tvImapStatus.text = "✅ IMAP OK"
                    } else {
                        tvImapStatus.text = "❌ ${resp.error ?: "Fehler"}"
                    }
                } catch (e: retrofit2.HttpException) {
                    // For a non-2xx response the error body text is shown when present, otherwise
                    // the HTTP status message, for example "HTTP 401:" followed by the body.
                    val body = e.response()?.errorBody()?.string()
                    tvImapStatus.text = "HTTP ${e.code()}:\n${body ?: e.message()}"
                } catch (e: Exception) {
                    tvImapStatus.text = "Netzwerk: ${e.javaClass.simpleName} ${e.message}"
                }
            }
        }

        btnLogout.setOnClickListener {
            // The token is removed before LoginActivity starts, and finishing the hosting activity
            // takes it off the back stack.
            requireContext().getSharedPreferences("mpm_auth", Context.MODE_PRIVATE).edit().remove("token").apply()
            startActivity(Intent(requireContext(), LoginActivity::class.java))
            requireActivity().finish()
        }

        // --- Gmail Connect / Disconnect ---
        btnConnectGmail    = root.findViewById(R.id.btnConnectGmail)
        btnDisconnectGmail = root.findViewById(R.id.btnDisconnectGmail)
        tvGmailStatus      = root.findViewById(R.id.tvGmailStatus)

        // Passing true as the second argument to requestServerAuthCode asks Google for a code that
        // can be exchanged for a refresh token; the result callback below sends this code to the
        // backend.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestScopes(Scope("https://www.googleapis.com/auth/gmail.readonly"))
            .requestScopes(Scope("https://www.googleapis.com/auth/gmail.send"))
            .requestServerAuthCode(GoogleAuthConfig.WEB_CLIENT_ID, true)
            .build()
        googleClient = GoogleSignIn.getClient(requireContext(), gso)

        btnConnectGmail.setOnClickListener {
            Toast.makeText(requireContext(), "Connect Gmail clicked", Toast.LENGTH_SHORT).show()
            tvGmailStatus.text = "Google Login…"
            // The sign-in result is handled in gmailSignInLauncher, not here.
            gmailSignInLauncher.launch(googleClient.signInIntent)
        }

        btnDisconnectGmail.setOnClickListener {
            lifecycleScope.launch {
                try {
                    val resp = ApiClient.api.disconnectGmail()
                    // Gmail counts as disconnected only when the success flag is set and data is
                    // exactly true; a null or false data value is shown as an error.
                    if (resp.success && resp.data == true) {
                        settings.mailProvider = MailProvider.IMAP
                        tvGmailStatus.text = "Gmail getrennt."
                    } else {
                        tvGmailStatus.text = "Fehler: ${resp.error ?: "Konnte Gmail nicht trennen"}"
                    }
                } catch (e: retrofit2.HttpException) {
                    val body = e.response()?.errorBody()?.string()
                    tvGmailStatus.text = "HTTP ${e.code()}:\n${body ?: e.message()}"
                } catch (e: Exception) {
                    tvGmailStatus.text = "Netzwerk: ${e.javaClass.simpleName} ${e.message}"
                }
            }
        }

        return root
    }

    // Launcher für Google Sign-In
    private val gmailSignInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
            if (res.resultCode != Activity.RESULT_OK) {
                // The launcher is created in a field initializer because registerForActivityResult
                // must be called before the fragment starts. Any result other than OK, including
                // the user backing out, ends here without contacting the server.
                tvGmailStatus.text = "Abgebrochen."
                return@registerForActivityResult
            }
            // Reading task.result throws when sign-in failed, and the outer catch turns that into
            // the generic failure message.
            val task = GoogleSignIn.getSignedInAccountFromIntent(res.data)
            try {
                val account = task.result
                val code = account.serverAuthCode
                // With no server auth code there is nothing to hand to the backend, so the flow
                // stops before any request.
                if (code.isNullOrBlank()) {
                    tvGmailStatus.text = "Kein OAuth-Code erhalten."
                    return@registerForActivityResult
                }
                lifecycleScope.launch {
                    try {
                        val resp = ApiClient.api.setGmailAuthCode(code)
                        if (resp.success && resp.data == true) {
                            // The provider switches to GMAIL only after the backend accepts the
                            // code, just as the disconnect path switches back to IMAP only on
                            // confirmed success.
                            settings.mailProvider = MailProvider.GMAIL
                            tvGmailStatus.text = "Gmail verbunden ✅"
                        } else {
                            tvGmailStatus.text = "Fehler: ${resp.error ?: "Gmail konnte nicht verbunden werden"}"
                        }
                    } catch (e: retrofit2.HttpException) {
                        val body = e.response()?.errorBody()?.string()
                        tvGmailStatus.text = "HTTP ${e.code()}:\n${body ?: e.message()}"
                    } catch (e: Exception) {
                        tvGmailStatus.text = "Netzwerk: ${e.javaClass.simpleName} ${e.message}"
                    }
                }
            } catch (e: Exception) {
                // This catch covers only the synchronous sign-in part; errors inside the launched
                // coroutine are handled by its own catches.
                tvGmailStatus.text = "Login fehlgeschlagen."
            }
        }

    /**
     * Pairs the German label shown in a spinner with the code stored in settings.
     */
    private data class Lang(val label: String, val code: String)
}
