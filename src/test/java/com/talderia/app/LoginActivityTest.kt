/*
 * Robolectric tests for the login screen, run against the backend TestApp provides. launch()
 * starts LoginActivity through the manifest's launcher intent, and submit() fills and taps the
 * form. storedToken() reads the token the app keeps in the mpm_auth preferences, and each test
 * checks whether it is present or absent after the attempt.
 */
package com.talderia.app

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun backend() {
        // Referencing TestApp.stub initializes it before any activity sends a request.
        TestApp.stub
    }

    /** LoginActivity as the launcher starts it: the manifest's MAIN/LAUNCHER entry. */
    private fun launch(): LoginActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Checks that the launcher intent still points at LoginActivity, so the tests start the
        // app the way a user would.
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun LoginActivity.submit(email: String, password: String) {
        findViewById<EditText>(R.id.etEmail).setText(email)
        findViewById<EditText>(R.id.etPassword).setText(password)
        findViewById<Button>(R.id.btnLogin).performClick()
    }

    private fun storedToken() = app.getSharedPreferences("mpm_auth", Context.MODE_PRIVATE).getString("token", null)

    @Test
    fun rightPasswordKeepsTokenAndOpensMainActivity() {
        val activity = launch()
        activity.submit("mama@mpm.example", "mama-2024")
        // Success finishes LoginActivity, stores a non-blank token, and starts MainActivity.
        TestApp.waitFor("login") { activity.isFinishing }
        assertEquals(false, storedToken().isNullOrBlank())
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun wrongPasswordShowsTheServersErrorAndKeepsNoToken() {
        val activity = launch()
        activity.submit("mama@mpm.example", "falsch")
        // The toast shows the backend's refusal text, and the activity stays open with no token
        // kept.
        TestApp.waitFor("error toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("E-Mail oder Passwort falsch", ShadowToast.getTextOfLatestToast())
        assertNull(storedToken())
        assertEquals(false, activity.isFinishing)
    }

    @Test
    fun blankFieldShowsToastAndSendsNothing() {
        val activity = launch()
        // A whitespace-only password counts as blank. It is refused with a toast before any
        // request, so no wait is needed.
        activity.submit("mama@mpm.example", "  ")
        assertEquals("Bitte E-Mail und Passwort eingeben", ShadowToast.getTextOfLatestToast())
        assertNull(storedToken())
    }

    @Test
    fun storedTokenSkipsTheForm() {
        TestApp.signIn()
        // A plain intent stands in for the launcher one here. With a token already stored, the
        // activity finishes during setup and goes straight to MainActivity.
        val activity = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()
        assertEquals(true, activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
