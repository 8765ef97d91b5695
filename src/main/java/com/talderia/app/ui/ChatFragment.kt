/*
 * Chat screen for exchanging mail as message bubbles. When the view is created it starts separate
 * lifecycleScope coroutines that fetch recipients, the mailbox and a signature profile through
 * ApiClient. Swipe-to-refresh reloads recipients and mailbox. Sending combines the input text, the
 * selected recipient chips, the cached signature, an optional picked document and an optional
 * reply id into multipart parts, then adds a local bubble on success. Voice input fills the text
 * field and, when a target language is set, replaces the field with a server translation. The
 * mutable state shared across these paths is the two adapter-backed lists, pickedUri,
 * replyToMessageId and signatureCache.
 */
package com.talderia.app.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.talderia.app.R
import com.talderia.app.api.ApiClient
import com.talderia.app.data.ChatMessage
import com.talderia.app.data.MailProvider
import com.talderia.app.data.Recipient
import com.talderia.app.data.SettingsStore
import com.talderia.app.data.SignatureProfile
import com.talderia.app.ui.adapters.MessageAdapter
import com.talderia.app.ui.adapters.RecipientChipAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.HttpException

import java.util.Locale

class ChatFragment : Fragment() {
    /**
     * Assigned in onCreate, before any view exists; the lateinit views below are assigned in
     * onCreateView, and touching them earlier throws.
     */
    private lateinit var settings: SettingsStore
    private lateinit var btnAttach: ImageButton
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var rvMessages: RecyclerView
    private lateinit var rvRecipients: RecyclerView
    private lateinit var etMessage: EditText
    private lateinit var btnSend: ImageButton
    private lateinit var btnMic: ImageButton

    /**
     * The adapter holds this exact list instance, so loads change its contents in place rather
     * than reassigning it, and each change must be followed by a notify call.
     */
    private val messages = mutableListOf<ChatMessage>()
    private lateinit var messageAdapter: MessageAdapter

    /**
     * Also shared with its adapter by reference; sendCurrentMessage reads each entry's selected
     * flag from this list at send time.
     */
    private val recipients = mutableListOf<Recipient>()
    private lateinit var recipientAdapter: RecipientChipAdapter

    /**
     * Set by the picker and consumed by the next send; it is cleared only after a successful send,
     * so a failed send keeps the attachment for a retry.
     */
    private var pickedUri: Uri? = null
    /**
     * Registered as a property initializer, because the Activity Result API requires registration
     * before the fragment is started.
     */
    private val pickAttachment = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri != null) {
            pickedUri = uri
            try {
                // A persistable grant keeps the URI readable later; if the provider refuses, the
                // exception is swallowed and the URI is still kept for this session.
                requireContext().contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            } catch (_: Exception) {}
            showToast("Anhang ausgewählt")
        }
    }

    // Header-Bereich
    private lateinit var tvAccountProvider: TextView
    private lateinit var tvAccountEmail: TextView

    /**
     * Results other than RESULT_OK, such as a cancelled dialog, are ignored; only the first entry
     * of the recognizer's result list is used, and a blank result does nothing.
     */
    private val speechLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val matches = result.data
                ?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            val spokenText = matches?.firstOrNull()

            if (!spokenText.isNullOrBlank()) {
                handleRecognizedSpeech(spokenText)
            }
        }
    }

    /**
     * Null means not loaded yet or the fetch failed; it is filled by loadSignatureOnce or, failing
     * that, lazily inside sendCurrentMessage.
     */
    private var signatureCache: SignatureProfile? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settings = SettingsStore(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_chat, container, false)

        swipeRefresh = view.findViewById(R.id.swipeRefresh)
        // Both reloads run as independent coroutines; only loadMessages resets the refresh
        // spinner, in its finally block.
        swipeRefresh.setOnRefreshListener {
            // 1) Empfänger neu laden
            loadRecipients()
            // 2) Inbox laden
            loadMessages()
        }

        btnAttach = view.findViewById(R.id.btnAttach)
        rvMessages = view.findViewById(R.id.rvMessages)
        rvRecipients = view.findViewById(R.id.rvRecipients)
        etMessage = view.findViewById(R.id.etMessage)
        btnSend = view.findViewById(R.id.btnSend)
        btnMic = view.findViewById(R.id.btnMic)
        tvAccountProvider = view.findViewById(R.id.tvAccountProvider)
        tvAccountEmail = view.findViewById(R.id.tvAccountEmail)
        replyBar = view.findViewById(R.id.replyBar)
        tvReplyTo = view.findViewById(R.id.tvReplyTo)
        btnCancelReply = view.findViewById(R.id.btnCancelReply)

        btnCancelReply.setOnClickListener { clearReply() }

        // The callback receives an image URL from a bubble and opens it in a fullscreen dialog.
        messageAdapter = MessageAdapter(messages) { url ->
            FullscreenImageDialogFragment.show(parentFragmentManager, url)
        }
        rvMessages.layoutManager = LinearLayoutManager(requireContext())
        rvMessages.adapter = messageAdapter

        // Drag directions are 0 and swipe is RIGHT only, so rows can't be reordered and a right
        // swipe is used to pick a reply target.
        val swipeCallback = object : ItemTouchHelper.SimpleCallback(
            0,
            ItemTouchHelper.RIGHT
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The position can be NO_POSITION (-1) while the row is being rebound; the indices
                // check skips the reply in that case.
                val pos = viewHolder.bindingAdapterPosition
                if (pos in messages.indices) {
                    val msg = messages[pos]
                    startReply(msg)
                }
                // Swipe-Animation wieder zurücksetzen
                messageAdapter.notifyItemChanged(pos)
            }
        }
        ItemTouchHelper(swipeCallback).attachToRecyclerView(rvMessages)

        // Chips are shown in a horizontal row; the click callback passed here is empty.
        recipientAdapter = RecipientChipAdapter(recipients) { }
        rvRecipients.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        rvRecipients.adapter = recipientAdapter

        btnSend.setOnClickListener { sendCurrentMessage() }
        btnMic.setOnClickListener { startSpeechToText() }
        btnAttach.setOnClickListener {
            pickAttachment.launch(arrayOf("*/*"))
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The three loads run concurrently and may finish in any order; the account header is
        // updated only once messages have arrived.
        loadRecipients()
        loadMessages()
        loadSignatureOnce()
    }

    /**
     * Reply state: set by a right swipe via startReply, cleared by the cancel button or after a
     * successful send.
     */
    private lateinit var replyBar: LinearLayout
    private lateinit var tvReplyTo: TextView
    private lateinit var btnCancelReply: ImageButton

    /**
     * Sent as the inReplyTo part only when non-blank; null means a new mail.
     */
    private var replyToMessageId: String? = null

    // ---------------------------------------------------------
    //  Empfänger laden
    // ---------------------------------------------------------
    private fun loadRecipients() {
        // lifecycleScope runs on the main thread, so the list and adapter can be updated directly
        // after the suspending call returns.
        lifecycleScope.launch {
            try {
                val response = ApiClient.api.getRecipients()
                // The list is replaced only on success; on an error response the previously shown
                // chips stay.
                if (response.success && response.data != null) {
                    recipients.clear()
                    recipients.addAll(response.data)
                    recipientAdapter.notifyDataSetChanged()
                } else {
                    showToast(response.error ?: "Fehler beim Laden der Empfänger")
                }
            } catch (e: HttpException) {
                // The server's error body, if readable, is preferred over the generic HTTP message
                // in the toast.
                val body = e.response()?.errorBody()?.string()
                showToast("Empfänger HTTP ${e.code()}: ${body ?: e.message()}")
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("Netzwerkfehler (Empfänger): ${e.javaClass.simpleName} ${e.message ?: ""}".trim())
            }
        }
    }

    // ---------------------------------------------------------
    //  Signatur laden (1× am Start)
    // ---------------------------------------------------------
    private fun loadSignatureOnce() {
        // Guards only a completed load; a second call while the first request is still pending
        // would start another fetch.
        if (signatureCache != null) return

        lifecycleScope.launch {
            try {
                val resp = ApiClient.api.getSignature()
                if (resp.success && resp.data != null) {
                    signatureCache = resp.data
                }
            } catch (_: Exception) {
                // Fehler werden ignoriert
            }
        }
    }

    private fun loadMessages() {
        lifecycleScope.launch {
            // Set here too, so the spinner also shows on the initial load, not just on a
            // pull-down.
            swipeRefresh.isRefreshing = true
            try {
                // DEBUG: laufende Paket-ID anzeigen
                Toast.makeText(
                    requireContext(),
                    "appId=" + requireContext().packageName,
                    Toast.LENGTH_LONG
                ).show()

                // 1) Provider wie in den Settings
                val provider = settings.mailProvider.apiValue

                // includeSent = 1 asks for sent mail as well, so the list mixes both directions,
                // told apart by fromMe.
                val response = ApiClient.api.getEmails(
                    includeSent = 1,
                    provider  = provider
                )

                // 2) DEBUG: verwendeten Provider anzeigen
                Toast.makeText(
                    requireContext(),
                    "Provider: $provider",
                    Toast.LENGTH_SHORT
                ).show()

                // Sorted ascending by timestamp so the newest mail ends up at the bottom; copy
                // keeps every field except the stripped text.
                if (response.success && response.data != null) {
                    messages.clear()
                    messages.addAll(
                        response.data
                            .sortedBy { it.timestamp }
                            .map { it.copy(text = onlyBodyText(it.text)) }
                    )
                    messageAdapter.notifyDataSetChanged()

                    if (messages.isNotEmpty()) {
                        // Jumps to the newest bubble; skipped for an empty list, where lastIndex
                        // would be -1.
                        rvMessages.scrollToPosition(messages.lastIndex)
                    }

                    // The header address is derived from the freshly loaded list, so it must run
                    // after the list is replaced.
                    updateAccountHeader()
                } else {
                    showToast(response.error ?: "Fehler beim Laden der Nachrichten")
                }

            } catch (e: HttpException) {
                val body = e.response()?.errorBody()?.string()
                Toast.makeText(
                    requireContext(),
                    "HTTP ${e.code()}: ${body ?: e.message()}",
                    Toast.LENGTH_LONG
                ).show()
            } catch (e: Exception) {
                Toast.makeText(
                    requireContext(),
                    "NETZ: ${e.javaClass.simpleName} ${e.message}",
                    Toast.LENGTH_LONG
                ).show()
            } finally {
                // Runs on success, error response and exception alike, so the spinner never stays
                // on.
                swipeRefresh.isRefreshing = false
            }
        }
    }

    // ---------------------------------------------------------
    //  Signatur-Helfer
    // ---------------------------------------------------------

    private fun buildSignatureFromProfile(): String {
        // For example, a profile building " Regards " yields "\n\n--\nRegards"; a null cache or
        // blank signature yields "", so no separator is added.
        val sig = signatureCache?.buildSignature()?.trim().orEmpty()
        return if (sig.isBlank()) {
            ""
        } else {
            "\n\n--\n$sig"
        }
    }

    // ---------------------------------------------------------
    //  Nachricht senden (Text + Signatur + Datei)
    // ---------------------------------------------------------
    private fun sendCurrentMessage() {
        // Trimmed first, so whitespace-only input counts as empty and is rejected.
        val text = etMessage.text.toString().trim()

        if (text.isEmpty()) {
            showToast("Bitte eine Nachricht eingeben")
            return
        }

        // Only selected recipients with a non-null email count; two of them are joined into one
        // comma-separated string with no spaces.
        val selectedEmails = recipients
            .filter { it.selected }
            .mapNotNull { it.email }

        if (selectedEmails.isEmpty()) {
            showToast("Bitte mindestens einen Empfänger auswählen")
            return
        }
        // Empfänger-Liste für Retrofit
        val toList = selectedEmails.joinToString(separator = ",")

        lifecycleScope.launch {
            try {
                // Retries the signature if the startup fetch failed or hasn't finished; any
                // failure just sends the mail without one.
                if (signatureCache == null) {
                    try {
                        val sigResp = ApiClient.api.getSignature()
                        if (sigResp.success && sigResp.data != null) {
                            signatureCache = sigResp.data
                        }
                    } catch (_: Exception) { /* Signatur optional */ }
                }

                val signatureBlock = buildSignatureFromProfile()
                // The signature is appended only to the outgoing text; the local bubble below
                // shows the plain text.
                val finalText = text + signatureBlock

                // Provider & Subject
                val provider = settings.mailProvider.apiValue
                val subject = "Mama Papa Mail"

                // Datei (optional)
                val uri = pickedUri
                // Resolver queries and the full read into memory happen on the IO dispatcher; if
                // no stream opens, an empty byte array is sent as a zero-length part.
                val filePart: MultipartBody.Part? = if (uri == null) null else withContext(Dispatchers.IO) {
                    val resolver = requireContext().contentResolver

                    // Dateiname ermitteln
                    var name: String? = null
                    // The display name comes from OpenableColumns; if the column is missing or the
                    // cursor is empty, the fallback name "attachment" is used.
                    resolver.query(uri, null, null, null, null)?.use { c ->
                        val idx = c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                        if (idx >= 0 && c.moveToFirst()) name = c.getString(idx)
                    }
                    if (name == null) name = "attachment"

                    // Unknown types fall back to application/octet-stream.
                    val mime = resolver.getType(uri) ?: "application/octet-stream"
                    val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
                    val body = bytes.toRequestBody(mime.toMediaType())

                    MultipartBody.Part.createFormData("attachment", name, body)
                }

                // RequestBodies bauen
                val toBody: RequestBody = toList.toRequestBody("text/plain".toMediaType())
                // Every text field is sent as its own text/plain multipart part.
                val subjectBody: RequestBody = subject.toRequestBody("text/plain".toMediaType())
                val textBody: RequestBody = finalText.toRequestBody("text/plain".toMediaType())
                val providerBody: RequestBody = provider.toRequestBody("text/plain".toMediaType())

                // A blank or null reply id gives null here, so no reply header is requested.
                val inReplyToBody: RequestBody? =
                    replyToMessageId?.takeIf { it.isNotBlank() }?.let {
                        it.toRequestBody("text/plain".toMediaType())
                    }

                // API-Call
                val resp = ApiClient.api.sendEmailMultipart(
                    to = toBody,
                    subject = subjectBody,
                    text = textBody,
                    provider = providerBody,
                    inReplyTo = inReplyToBody,
                    attachment = filePart
                )

                // Instead of reloading, a local bubble is appended; its id and timestamp both come
                // from the current clock, and the next loadMessages replaces it with server data
                // because the list is cleared.
                if (resp.success) {
                    // Temporäre Bubble an UI anhängen
                    val temp = ChatMessage(
                        id = System.currentTimeMillis(),
                        text = text, // ohne Signatur
                        fromMe = true,
                        timestamp = System.currentTimeMillis()
                    )
                    messages.add(temp)
                    messageAdapter.notifyItemInserted(messages.lastIndex)
                    rvMessages.scrollToPosition(messages.lastIndex)

                    // Reset UI
                    etMessage.setText(null)
                    // Attachment and reply are reset only on success, so after a failure they
                    // remain for the next attempt.
                    pickedUri = null
                    clearReply()
                } else {
                    showToast(resp.error ?: "Senden fehlgeschlagen")
                }

            } catch (e: Exception) {
                e.printStackTrace()
                showToast("Fehler: ${e.localizedMessage}")
            }
        }
    }

    // ---------------------------------------------------------
    //  Spracheingabe
    // ---------------------------------------------------------

    private fun startSpeechToText() {
        // Einstellung: Eingabe-Sprache
        val srcCode = settings.sourceLang  // z.B. "DE", "EN", "AUTO"
        // Maps the settings code to a recognizer locale; "AUTO" and any unlisted code fall back to
        // the device default.
        val localeForRecognizer: Locale = when (srcCode) {
            "DE" -> Locale.GERMAN
            "EN" -> Locale.ENGLISH
            "FR" -> Locale.FRENCH
            "ES" -> Locale("es", "ES")
            "IT" -> Locale.ITALIAN
            "EL" -> Locale("el", "GR")
            else -> Locale.getDefault()
        }

        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )

            // For AUTO the device language tag is passed as both language and preference;
            // otherwise the chosen locale's tag is used, e.g. "ES" gives "es-ES" and "DE" gives
            // "de".
            if (srcCode == "AUTO") {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Locale.getDefault().toLanguageTag())
                putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, false)
            } else {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE, localeForRecognizer.toLanguageTag())
            }

            putExtra(RecognizerIntent.EXTRA_PROMPT, "Sprich deine Nachricht …")
        }

        // The result returns through speechLauncher, which passes the first match to
        // handleRecognizedSpeech.
        speechLauncher.launch(intent)
    }

    // ---------------------------------------------------------
    //  Sprache → Text → (optionale Übersetzung)
    // ---------------------------------------------------------

    private fun handleRecognizedSpeech(spokenText: String) {
        val target = settings.targetLang                  // "DE", "EN", "NONE", etc.
        val source = settings.sourceLang                  // "DE", "EN", "AUTO", ""
        // Translation is off for "NONE" or a blank target; the spoken text then replaces the
        // field's content with the cursor at the end.
        val translateEnabled = target != "NONE" && target.isNotBlank()

        if (!translateEnabled) {
            etMessage.setText(spokenText)
            etMessage.setSelection(spokenText.length)
            return
        }

        // Wenn Eingabefeld leer ist → direkt Text einsetzen
        if (etMessage.text.isNullOrBlank()) {
            etMessage.setText(spokenText)
            etMessage.setSelection(spokenText.length)
        }

        // Übersetzung im Hintergrund
        lifecycleScope.launch {
            try {
                val res = ApiClient.api.translateText(
                    text = spokenText,
                    targetLang = target,                             // z. B. EN
                    sourceLang = if (source.isBlank()) "AUTO" else source // z. B. DE, EN, AUTO
                )

                val translated = res.data?.translatedText?.trim().orEmpty()

                // Success needs both the success flag and a non-blank result; otherwise the field
                // keeps whatever it already held.
                if (res.success && translated.isNotEmpty()) {
                    etMessage.setText(translated)
                    etMessage.setSelection(translated.length)       // Cursor ans Ende
                } else {
                    // Bei Fehler bleibt der Originaltext im Feld
                    showToast(res.error ?: "Übersetzung fehlgeschlagen")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("Übersetzung fehlgeschlagen: ${e.message ?: "Netzwerkfehler"}")
            }
        }
    }

    // Alles bis einschließlich zum ersten " - " entfernen
    private fun onlyBodyText(raw: String): String {
        // Example: "Subject - Hello there" gives "Hello there"; "abc - " ends at the separator, so
        // raw is kept and trimmed to "abc -"; text without " - " is only trimmed.
        val idx = raw.indexOf(" - ")
        val body = if (idx >= 0 && idx + 3 < raw.length) {
            raw.substring(idx + 3)
        } else raw
        return body.trim()
    }

    /**
     * Uses requireContext, so it throws if called after the fragment is detached.
     */
    private fun showToast(msg: String) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
    }

    private fun updateAccountHeader() {
        val provider = settings.mailProvider
        // The label tells only one provider value apart from every other one.
        tvAccountProvider.text = if (provider == MailProvider.GMAIL) "Google" else "IMAP"

        // Eigene Adresse aus gesendeten, sonst aus empfangenen Nachrichten
        val myEmail = messages.lastOrNull { it.fromMe && !it.fromEmail.isNullOrBlank() }?.fromEmail
            ?: messages.lastOrNull { !it.fromMe && !it.toEmail.isNullOrBlank() }?.toEmail
            ?: ""
        // Own address: the sender of the last sent mail, else the recipient of the last received
        // mail, else empty.
        tvAccountEmail.text = myEmail
    }

    private fun startReply(msg: ChatMessage) {
        // messageId, not the numeric id, is kept for threading; a null messageId means the reply
        // sends no inReplyTo part.
        replyToMessageId = msg.messageId
        // The label uses the first non-null of display name, sender name and sender email, with
        // "Kontakt" as the fallback.
        val targetName = msg.displayName ?: msg.fromName ?: msg.fromEmail ?: "Kontakt"
        tvReplyTo.text = "Antwort an $targetName"
        replyBar.visibility = View.VISIBLE
    }

    /**
     * Clears the stored id together with hiding the bar, so a hidden bar never leaves a pending
     * reply.
     */
    private fun clearReply() {
        replyToMessageId = null
        replyBar.visibility = View.GONE
    }
}
