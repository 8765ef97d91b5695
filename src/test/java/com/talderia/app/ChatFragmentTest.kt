/*
 * Robolectric tests for the chat tab, run with two backend accounts. @Before gets a token for one
 * account, signs the app in as the other, and stores the first as a recipient so its name appears
 * on chips and bubbles. Chat wraps the activity and the tab's view. openChat waits until the
 * account header is filled and the given texts are shown. send taps a recipient chip, types, and
 * waits until the field empties. Messages are seeded through TestApp.sendMail and checked from the
 * receiving side with papasNewestMail.
 */
package com.talderia.app

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import com.talderia.app.TestApp.drag
import com.talderia.app.TestApp.row
import com.talderia.app.data.SettingsStore
import com.talderia.app.ui.FullscreenImageDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ChatFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var mama: String
    private lateinit var papa: String

    @Before
    fun accounts() {
        // token() only fetches a session token, while signIn() also leaves the app logged in as
        // the account it returns. The recipient added here supplies the chip label and sender name
        // used below.
        papa = TestApp.token("papa@mpm.example", "papa-2024")
        mama = TestApp.signIn()
        TestApp.call("add_recipient.php", mama, TestApp.form("email" to "papa@mpm.example", "firstName" to "Paul", "lastName" to "Berg"))
    }

    private class Chat(val activity: MainActivity, val view: View) {
        val messages: RecyclerView = view.findViewById(R.id.rvMessages)
        val field: EditText = view.findViewById(R.id.etMessage)
        /**
         * Lists the tvText of every adapter position. bubble() takes the last index of a text, so
         * a message shown twice resolves to the later row.
         */
        fun texts() = (0 until messages.adapter!!.itemCount).map { messages.row(it).findViewById<TextView>(R.id.tvText).text.toString() }
        fun bubble(text: String): View = messages.row(texts().lastIndexOf(text))
    }

    private fun openChat(vararg expected: String): Chat {
        val (activity, fragment) = TestApp.openTab(0)
        val chat = Chat(activity, fragment.requireView())
        val header = chat.view.findViewById<TextView>(R.id.tvAccountProvider)
        // With no expected texts, containsAll on an empty list is always true. The header check is
        // then what keeps a test from going on before the tab has loaded its account.
        TestApp.waitFor("messages") { header.text.isNotEmpty() && chat.texts().containsAll(expected.toList()) }
        return chat
    }

    /** Sends the text, with a tap on the chip first unless it is null (a chip stays selected). */
    private fun Chat.send(text: String, chip: String? = "Paul Berg") {
        val chips = view.findViewById<RecyclerView>(R.id.rvRecipients)
        TestApp.waitFor("chips") { chips.adapter!!.itemCount > 0 }
        val labels = (0 until chips.adapter!!.itemCount).map { chips.row(it).findViewById<TextView>(R.id.tvRecipient).text.toString() }
        if (chip != null) chips.row(labels.indexOf(chip)).performClick()
        field.setText(text)
        view.findViewById<View>(R.id.btnSend).performClick()
        // The field emptying is taken as the sign that sending has finished.
        TestApp.waitFor("sent bubble") { field.text.isEmpty() }
    }

    /** papa's newest received mail, as the backend hands it out. */
    private fun papasNewestMail(): JsonObject =
        TestApp.call("get_emails.php?includeSent=0&provider=imap", papa)["data"].asJsonArray
            .maxByOrNull { it.asJsonObject["timestamp"].asLong }!!.asJsonObject

    @Test
    fun readsMailsOldestFirstWithNamesHeaderAndPullToRefresh() {
        TestApp.sendMail(papa, "mama@mpm.example", "Hallo Mama")
        // The short pause keeps the two mails' timestamps apart, so their order in the chat is
        // well defined.
        Thread.sleep(5)
        TestApp.sendMail(mama, "papa@mpm.example", "Hallo Papa")
        val chat = openChat("Hallo Mama", "Hallo Papa")

        val texts = chat.texts()
        // Oldest first: the earlier mail must sit above the later one. The two background
        // comparisons check that sent and received bubbles use different drawables.
        assertTrue(texts.lastIndexOf("Hallo Mama") < texts.lastIndexOf("Hallo Papa"))
        assertEquals("Paul Berg", chat.bubble("Hallo Mama").findViewById<TextView>(R.id.tvName).text)
        assertTrue(chat.bubble("Hallo Papa").findViewById<View>(R.id.bubble).background.constantState !=
            chat.bubble("Hallo Mama").findViewById<View>(R.id.bubble).background.constantState)
        assertEquals("IMAP", chat.view.findViewById<TextView>(R.id.tvAccountProvider).text)
        assertEquals("mama@mpm.example", chat.view.findViewById<TextView>(R.id.tvAccountEmail).text)

        TestApp.sendMail(papa, "mama@mpm.example", "Noch eine Frage")
        chat.messages.row(0)
        // Dragging down by 80 percent of the list height is the pull-to-refresh gesture.
        // isRefreshing shows the layout accepted it.
        chat.activity.drag(chat.messages, 0f, chat.messages.height * 0.8f)
        val swipeRefresh = chat.view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        assertTrue(swipeRefresh.isRefreshing)
        // The layout calls its listener when the spinner's view animation ends, which needs a
        // drawn window: Robolectric draws none, so the call is made here.
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Only the refresh can bring in the mail sent after the chat opened, so seeing it last
        // shows that refresh reloads and keeps oldest-first order.
        TestApp.waitFor("refresh") { chat.texts().last() == "Noch eine Frage" }
    }

    @Test
    fun sendsSelectedChipTextSignatureAndPickedAttachment() {
        // includePhone set to "1" turns on the phone line, which then appears in the signature
        // after the "--" separator.
        TestApp.saveSignature(mama, "phone" to "0170 123", "includePhone" to "1")
        val chat = openChat()
        chat.view.findViewById<View>(R.id.btnAttach).performClick()
        // Attach must launch ACTION_OPEN_DOCUMENT. The test answers that request with a content
        // Uri from PickedDocuments.
        val pick = shadowOf(chat.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        val uri = PickedDocuments.offer("liste.txt", "text/plain", "Milch, Brot".toByteArray())
        shadowOf(chat.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))

        chat.send("Bitte einkaufen")

        assertEquals("Bitte einkaufen", chat.texts().last())
        // openedOn is the thread that called openFile, so this proves the attachment bytes were
        // read away from the main looper's thread.
        assertTrue(PickedDocuments.openedOn!! != Looper.getMainLooper().thread) // read off the UI thread
        val mail = papasNewestMail()
        // The backend's text is a prefix, then the typed message, a blank line, "--", and the
        // enabled phone line.
        assertEquals("Mama Papa Mail - Bitte einkaufen\n\n--\nTelefon: 0170 123", mail["text"].asString)
        val attachment = mail["attachments"].asJsonArray[0].asJsonObject
        assertEquals("liste.txt", attachment["filename"].asString)
        assertEquals("text/plain", attachment["mime"].asString)
    }

    @Test
    fun emptyTextOrNoChipIsNotSent() {
        val chat = openChat()
        // Text is checked before recipients. With neither given, only the text toast shows; with
        // text but no chip, the recipient toast shows.
        chat.view.findViewById<View>(R.id.btnSend).performClick()
        assertEquals("Bitte eine Nachricht eingeben", ShadowToast.getTextOfLatestToast())
        chat.field.setText("Ohne Empfänger")
        chat.view.findViewById<View>(R.id.btnSend).performClick()
        assertEquals("Bitte mindestens einen Empfänger auswählen", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun swipeRightRepliesToThatMailAndCancelClearsIt() {
        TestApp.sendMail(papa, "mama@mpm.example", "Kommst du heute?")
        val chat = openChat("Kommst du heute?")
        val replyBar = chat.view.findViewById<LinearLayout>(R.id.replyBar)
        // The messageId comes from the backend so the later reply can be matched to it. endsWith
        // allows for text placed before the message body.
        val messageId = TestApp.call("get_emails.php?includeSent=0&provider=imap", mama)["data"].asJsonArray
            .map { it.asJsonObject }.last { it["text"].asString.endsWith("Kommst du heute?") }["messageId"].asString

        // A horizontal drag across the bubble, 80 percent of the list width, is the swipe-right
        // gesture. It opens the reply bar naming that mail's sender.
        chat.activity.drag(chat.bubble("Kommst du heute?"), chat.messages.width * 0.8f, 0f)
        assertEquals(View.VISIBLE, replyBar.visibility)
        assertEquals("Antwort an Paul Berg", chat.view.findViewById<TextView>(R.id.tvReplyTo).text)
        chat.view.findViewById<ImageButton>(R.id.btnCancelReply).performClick()
        assertEquals(View.GONE, replyBar.visibility)
        // After cancelling, no reply target remains, so this mail goes out with a JSON null
        // inReplyTo.
        chat.send("Ohne Bezug")
        assertTrue(papasNewestMail()["inReplyTo"].isJsonNull)

        chat.activity.drag(chat.bubble("Kommst du heute?"), chat.messages.width * 0.8f, 0f)
        // Passing chip = null relies on the chip still being selected from the previous send. The
        // reply carries the swiped mail's messageId and hides the bar again.
        chat.send("Ja, um sechs", chip = null)
        assertEquals(messageId, papasNewestMail()["inReplyTo"].asString)
        assertEquals(View.GONE, replyBar.visibility)
    }

    @Test
    fun imageOpensFullscreenAndFileIsDownloaded() {
        // An 8 by 8 PNG encoded with ImageIO is a real image for the image path. The PDF gets only
        // a header line, which is enough for the file path.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        TestApp.sendMail(papa, "mama@mpm.example", "Ein Foto", Triple("foto.png", "image/png", png))
        TestApp.sendMail(papa, "mama@mpm.example", "Ein Brief", Triple("brief.pdf", "application/pdf", "%PDF-1.4".toByteArray()))
        val chat = openChat("Ein Foto", "Ein Brief")

        // An image attachment is a FrameLayout wrapping an ImageView. The wait lets the image load
        // before the tap.
        val image = (chat.bubble("Ein Foto").findViewById<LinearLayout>(R.id.attachmentsContainer).getChildAt(0) as FrameLayout)
            .getChildAt(0) as ImageView
        TestApp.waitFor("image") { image.drawable != null }
        image.performClick()
        TestApp.waitFor("fullscreen") { chat.activity.supportFragmentManager.findFragmentByTag("fullscreen_image") != null }
        val dialog = chat.activity.supportFragmentManager.findFragmentByTag("fullscreen_image") as FullscreenImageDialogFragment
        // The dialog's root view is itself the ImageView, and it is filled in after the dialog
        // appears.
        TestApp.waitFor("fullscreen image") { (dialog.requireView() as ImageView).drawable != null }
        dialog.dismiss()

        // Any other attachment is a row holding the file name first and a download control second.
        val row = chat.bubble("Ein Brief").findViewById<LinearLayout>(R.id.attachmentsContainer).getChildAt(0) as LinearLayout
        assertEquals("brief.pdf", (row.getChildAt(0) as TextView).text)
        row.getChildAt(1).performClick()
        val downloads = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The first row of the DownloadManager query gives the id of the request the tap enqueued.
        // The shadow of that request exposes its Uri, destination and MIME type.
        val id = downloads.query(DownloadManager.Query()).use { it.moveToNext(); it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
        val request = shadowOf(shadowOf(downloads).getRequest(id))
        assertTrue(request.uri.toString().startsWith(TestApp.stub.baseUrl + "attachment.php"))
        assertTrue(request.destination.toString().endsWith("Download/brief.pdf"))
        assertEquals("application/pdf", request.mimeType)
    }

    @Test
    fun dictationGoesIntoTheFieldTranslatedToTheTargetLanguage() {
        // With source DE and target EN, the recognizer is asked for lowercase "de". Only the first
        // result is used, and it reaches the field translated, for example as "[EN] Guten Morgen".
        SettingsStore(app).apply { sourceLang = "DE"; targetLang = "EN" }
        val chat = openChat()
        chat.view.findViewById<View>(R.id.btnMic).performClick()
        val speech = shadowOf(chat.activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.action)
        assertEquals("de", speech.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        shadowOf(chat.activity).receiveResult(speech.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("Guten Morgen", "Guten Morgan")))
        TestApp.waitFor("translation") { chat.field.text.toString() == "[EN] Guten Morgen" }
    }

    @Test
    fun dictationWithoutTargetLanguageIsKeptAsSpoken() {
        val chat = openChat()
        // Dictation replaces earlier text rather than appending to it: "alt" is gone afterwards.
        // With no target language, the field holds exactly the spoken text and no translation
        // toast appears.
        chat.field.setText("alt")
        chat.view.findViewById<View>(R.id.btnMic).performClick()
        val speech = shadowOf(chat.activity).nextStartedActivityForResult
        shadowOf(chat.activity).receiveResult(speech.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("Hallo")))
        assertEquals("Hallo", chat.field.text.toString())
        assertNull(ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith("Übersetzung") })
    }
}
