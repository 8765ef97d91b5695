/*
 * Robolectric tests for the settings tab, reached with openTab(3). They cover language choices
 * saved to SettingsStore, IMAP credentials sent to the backend, Gmail connect and disconnect
 * driven by a constructed sign-in result, and logout. Each test signs in first, then checks both
 * the status texts on screen and what SettingsStore, the auth preferences or the backend hold
 * afterwards. Reopening the tab shows which values persist.
 */
package com.talderia.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.talderia.app.TestApp.row
import com.talderia.app.data.MailProvider
import com.talderia.app.data.SettingsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun openSettings(): Pair<MainActivity, View> =
        TestApp.openTab(3).let { (activity, fragment) -> activity to fragment.requireView() }

    @Test
    fun chosenLanguagesAreKeptAndComeBackSelected() {
        TestApp.signIn()
        val (_, view) = openSettings()
        // Spinner positions 2 and 3 store EN and FR. The reopened tab must select the matching
        // labels again.
        view.findViewById<Spinner>(R.id.spinnerSourceLang).setSelection(2)
        view.findViewById<Spinner>(R.id.spinnerTargetLang).setSelection(3)
        view.findViewById<View>(R.id.btnSaveSettings).performClick()
        assertEquals("EN", SettingsStore(app).sourceLang)
        assertEquals("FR", SettingsStore(app).targetLang)

        val (_, again) = openSettings()
        assertEquals("Englisch (EN)", again.findViewById<Spinner>(R.id.spinnerSourceLang).selectedItem)
        assertEquals("Französisch (FR)", again.findViewById<Spinner>(R.id.spinnerTargetLang).selectedItem)
    }

    @Test
    fun imapCredentialsAreSentAndTheUserIsRemembered() {
        TestApp.signIn()
        val (_, view) = openSettings()
        val user = view.findViewById<EditText>(R.id.etImapUser)
        val pass = view.findViewById<EditText>(R.id.etImapPass)
        val status = view.findViewById<TextView>(R.id.tvImapStatus)
        // With both fields empty, the save is refused locally with a toast.
        view.findViewById<View>(R.id.btnSaveImap).performClick()
        assertEquals("IMAP-Daten fehlen", ShadowToast.getTextOfLatestToast())

        user.setText("maria.berg")
        pass.setText("geheim")
        view.findViewById<View>(R.id.btnSaveImap).performClick()
        // A successful save clears the password field but keeps the user name, which is still
        // there when the tab is reopened.
        TestApp.waitFor("IMAP status") { status.text == "✅ IMAP OK" }
        assertEquals("", pass.text.toString())

        // A session the backend no longer knows: its refusal is shown, the app keeps running.
        app.getSharedPreferences("mpm_auth", Context.MODE_PRIVATE).edit().putString("token", "abgelaufen").commit()
        pass.setText("geheim")
        view.findViewById<View>(R.id.btnSaveImap).performClick()
        TestApp.waitFor("IMAP refusal") { status.text.startsWith("HTTP 401") }

        val (_, again) = openSettings()
        assertEquals("maria.berg", again.findViewById<EditText>(R.id.etImapUser).text.toString())
    }

    /** The result Play services' sign-in activity would hand back for a signed-in account. */
    private fun signedIn(code: String) = Intent()
        .putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        .putExtra("googleSignInAccount", GoogleSignInAccount.zab(
            """{"id":"1","email":"lena@gmail.example","serverAuthCode":"$code","obfuscatedIdentifier":"lena","expirationTime":0,"grantedScopes":[]}"""))

    @Test
    fun gmailConnectSendsTheAuthCodeAndTheChatUsesGmail() {
        val lena = TestApp.signIn("lena@mpm.example", "lena-2024")
        val (activity, view) = openSettings()
        val status = view.findViewById<TextView>(R.id.tvGmailStatus)

        view.findViewById<View>(R.id.btnConnectGmail).performClick()
        val signIn = shadowOf(activity).nextStartedActivityForResult
        // A cancelled sign-in only sets the status text. The second attempt answers RESULT_OK with
        // an auth code.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Abgebrochen.", status.text)

        view.findViewById<View>(R.id.btnConnectGmail).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, signedIn("4/lena-code"))
        TestApp.waitFor("Gmail status") { status.text == "Gmail verbunden ✅" }
        // Connecting switches SettingsStore to GMAIL. The chat then loads through the Gmail
        // provider, labels its header Google, and shows only the one mail sent with provider
        // gmail.
        assertEquals(MailProvider.GMAIL, SettingsStore(app).mailProvider)
        TestApp.sendMail(lena, "papa@mpm.example", "Über Gmail", provider = "gmail")

        val chat = TestApp.openTab(0).second.requireView()
        val messages = chat.findViewById<RecyclerView>(R.id.rvMessages)
        TestApp.waitFor("chat over Gmail") { messages.adapter!!.itemCount == 1 }
        assertEquals("Über Gmail", messages.row(0).findViewById<TextView>(R.id.tvText).text)
        assertEquals("Google", chat.findViewById<TextView>(R.id.tvAccountProvider).text)
    }

    @Test
    fun gmailDisconnectSetsImapBack() {
        val lena = TestApp.signIn("lena@mpm.example", "lena-2024")
        // The backend link and the stored provider are set up directly, so the test starts already
        // connected without going through sign-in.
        TestApp.call("set_gmail_auth_code.php", lena, TestApp.form("serverAuthCode" to "4/old"))
        SettingsStore(app).mailProvider = MailProvider.GMAIL
        val (_, view) = openSettings()
        view.findViewById<View>(R.id.btnDisconnectGmail).performClick()
        TestApp.waitFor("Gmail status") { view.findViewById<TextView>(R.id.tvGmailStatus).text == "Gmail getrennt." }
        assertEquals(MailProvider.IMAP, SettingsStore(app).mailProvider)
        // Disconnecting also removes the backend's Gmail link, so a Gmail fetch now returns an
        // error.
        assertEquals("Gmail ist nicht verbunden", TestApp.call("get_emails.php?includeSent=1&provider=gmail", lena)["error"].asString)
    }

    @Test
    fun logoutRemovesTheTokenAndReturnsToLogin() {
        TestApp.signIn()
        val (activity, view) = openSettings()
        // Logout removes the token at once, starts LoginActivity, and finishes the main screen.
        view.findViewById<View>(R.id.btnLogout).performClick()
        assertNull(app.getSharedPreferences("mpm_auth", Context.MODE_PRIVATE).getString("token", null))
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
