// Stand-in for MPM's PHP backend (app_api/), which can't be had here: a loopback HTTP server with the
// endpoints of src/main/java/com/talderia/app/api/MpmApi.kt, answering in the envelope
// {"success", "data", "error"} of data/ApiResponse.kt, with HTTP 401 for a token it doesn't know.
// Its accounts come from accounts.tsv beside this file; per account it keeps tokens, recipients, the
// signature profile, IMAP credentials, the Gmail connection and mails with their attachments in
// memory, and serves the attachment URLs it hands out. It moves no real mail (IMAP, SMTP, Gmail): a
// mail to one of its own accounts lands in that account's inbox, read with the provider "imap".
// translate.php is a plain stand-in as well: it marks the text with the target language and
// translates nothing.
package com.talderia.backend

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID

class StubBackend(accountsFile: File) {

    private class Upload(val filename: String, val mime: String, val bytes: ByteArray)

    private class Mail(
        val id: Long,
        val messageId: String,
        val provider: String,
        val fromMe: Boolean,
        val fromEmail: String,
        val fromName: String,
        val toEmails: List<String>,
        val subject: String,
        val text: String,
        val timestamp: Long,
        val inReplyTo: String?,
        val attachmentKey: String?
    )

    private class Account(val email: String, val password: String, val name: String) {
        val recipients = mutableListOf<MutableMap<String, Any>>()
        var signature: Map<String, Any> = SIGNATURE_FIELDS.associateWith { if (it.startsWith("include")) 0 else "" }
        var imapUser: String? = null
        var imapPass: String? = null
        var gmailAuthCode: String? = null
        val mails = mutableListOf<Mail>()
    }

    private val gson = GsonBuilder().serializeNulls().create()
    private val accounts: Map<String, Account> = accountsFile.readLines()
        .filter { it.isNotBlank() && !it.startsWith("#") }
        .map { it.split('\t') }
        .associate { (email, password, name) -> email.lowercase() to Account(email, password, name) }
    private val tokens = mutableMapOf<String, Account>()
    private val uploads = mutableMapOf<String, Upload>()
    private var nextId = 1L
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The URL the app takes as its base (ApiClient's mpm.baseUrl). */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/app_api/"

    fun start(): StubBackend {
        server.createContext("/app_api/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                e.printStackTrace()
                send(ex, 500, "text/plain", (e.message ?: e.toString()).toByteArray())
            }
        }
        server.start()
        return this
    }

    private class Failure(message: String, val status: Int = 200) : Exception(message)

    @Synchronized
    private fun handle(ex: HttpExchange) {
        val endpoint = ex.requestURI.path.removePrefix("/app_api/")
        val query = parseForm(ex.requestURI.rawQuery.orEmpty())
        if (endpoint == "attachment.php") {
            val upload = uploads[query["key"]]
            if (upload == null) send(ex, 404, "text/plain", "not found".toByteArray())
            else send(ex, 200, upload.mime, upload.bytes)
            return
        }
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val (fields, files) = if (type.startsWith("multipart/form-data")) parseMultipart(type, body)
        else parseForm(String(body, Charsets.UTF_8)) to emptyMap()

        val data: Any? = try {
            if (endpoint == "login.php") {
                login(fields)
            } else {
                val account = ex.requestHeaders.getFirst("Authorization")
                    ?.removePrefix("Bearer ")?.let { tokens[it] }
                    ?: throw Failure("Nicht angemeldet", 401)
                val host = ex.requestHeaders.getFirst("Host")
                when (endpoint) {
                    "get_emails.php" -> emails(account, query, "http://$host/app_api/")
                    "send_email.php" -> sendEmail(account, fields, files["attachment"])
                    "get_recipients.php" -> account.recipients
                    "add_recipient.php" -> saveRecipient(account, fields, null)
                    "update_recipient.php" -> saveRecipient(account, fields, fields["id"]?.toLongOrNull()
                        ?: throw Failure("Empfänger-ID fehlt"))
                    "get_signature.php" -> account.signature
                    "save_signature.php" -> {
                        account.signature = SIGNATURE_FIELDS.associateWith { f ->
                            val v = fields[f] ?: throw Failure("Feld $f fehlt")
                            if (f.startsWith("include")) v.toInt() else v
                        }
                        true
                    }
                    "set_imap_credentials.php" -> {
                        val user = fields["imapUser"].orEmpty()
                        val pass = fields["imapPass"].orEmpty()
                        if (user.isBlank() || pass.isBlank()) throw Failure("IMAP-Benutzer und Passwort fehlen")
                        account.imapUser = user
                        account.imapPass = pass
                        true
                    }
                    "set_gmail_auth_code.php" -> {
                        account.gmailAuthCode = fields["serverAuthCode"]?.takeIf { it.isNotBlank() }
                            ?: throw Failure("Auth-Code fehlt")
                        true
                    }
                    "disconnect_gmail.php" -> {
                        account.gmailAuthCode = null
                        true
                    }
                    "translate.php" -> translate(fields)
                    else -> {
                        send(ex, 404, "text/plain", "unknown endpoint $endpoint".toByteArray())
                        return
                    }
                }
            }
        } catch (f: Failure) {
            reply(ex, mapOf("success" to false, "data" to null, "error" to f.message), f.status)
            return
        }
        reply(ex, mapOf("success" to true, "data" to data, "error" to null))
    }

    private fun login(fields: Map<String, String>): String {
        val account = accounts[fields["email"].orEmpty().lowercase()]
        if (account == null || account.password != fields["password"]) {
            throw Failure("E-Mail oder Passwort falsch")
        }
        return UUID.randomUUID().toString().also { tokens[it] = account }
    }

    /** Refuses a provider that the account has not set up; the stand-in's own mailbox is "imap". */
    private fun checkProvider(account: Account, provider: String?) {
        when (provider) {
            "imap" -> {}
            "gmail" -> if (account.gmailAuthCode == null) throw Failure("Gmail ist nicht verbunden")
            else -> throw Failure("Unbekannter Provider: $provider")
        }
    }

    private fun emails(account: Account, query: Map<String, String>, base: String): List<Map<String, Any?>> {
        val provider = query["provider"]
        checkProvider(account, provider)
        val includeSent = query["includeSent"] == "1"
        return account.mails
            .filter { it.provider == provider && (includeSent || !it.fromMe) }
            .sortedByDescending { it.timestamp }
            .map { m ->
                val toNames = m.toEmails.joinToString(", ") { accounts[it.lowercase()]?.name ?: it }
                val upload = m.attachmentKey?.let { uploads[it] }
                val url = m.attachmentKey?.let { "${base}attachment.php?key=$it" }
                val isImage = upload?.mime?.startsWith("image/") == true
                mapOf(
                    "id" to m.id,
                    "text" to "${m.subject} - ${m.text}",
                    "fromMe" to m.fromMe,
                    "timestamp" to m.timestamp,
                    "attachments" to listOfNotNull(upload?.let {
                        mapOf(
                            "box" to if (m.fromMe) "Sent" else "INBOX",
                            "uid" to m.id,
                            "part" to "2",
                            "filename" to it.filename,
                            "mime" to it.mime,
                            "size" to it.bytes.size.toLong(),
                            "isImage" to isImage,
                            "previewUrl" to if (isImage) url else null,
                            "downloadUrl" to url
                        )
                    }),
                    "provider" to m.provider,
                    "displayName" to if (m.fromMe) toNames else m.fromName,
                    "messageId" to m.messageId,
                    "inReplyTo" to m.inReplyTo,
                    "fromEmail" to m.fromEmail,
                    "fromName" to m.fromName,
                    "toEmail" to m.toEmails.joinToString(", "),
                    "toName" to toNames
                )
            }
    }

    private fun sendEmail(account: Account, fields: Map<String, String>, file: Upload?): Nothing? {
        val provider = fields["provider"]
        checkProvider(account, provider)
        val toEmails = fields["to"].orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        if (toEmails.isEmpty()) throw Failure("Kein Empfänger")
        val text = fields["text"].orEmpty()
        if (text.isBlank()) throw Failure("Kein Text")
        val key = file?.let { UUID.randomUUID().toString().also { k -> uploads[k] = it } }
        val messageId = "<${UUID.randomUUID()}@mpm.stub>"
        val now = Instant.now().toEpochMilli()
        fun copy(fromMe: Boolean, provider: String) = Mail(
            nextId++, messageId, provider, fromMe, account.email, account.name, toEmails,
            fields["subject"].orEmpty(), text, now, fields["inReplyTo"], key
        )
        account.mails += copy(true, provider!!)
        toEmails.mapNotNull { accounts[it.lowercase()] }.distinct().forEach { it.mails += copy(false, "imap") }
        return null
    }

    private fun saveRecipient(account: Account, fields: Map<String, String>, id: Long?): Map<String, Any> {
        val email = fields["email"].orEmpty().trim()
        if (email.isEmpty()) throw Failure("E-Mail fehlt")
        val existing = id?.let { i -> account.recipients.firstOrNull { it["id"] == i } ?: throw Failure("Empfänger $i nicht gefunden") }
        val recipient = existing ?: mutableMapOf<String, Any>("id" to nextId++).also { account.recipients += it }
        RECIPIENT_FIELDS.forEach { f ->
            val v = fields[f]
            recipient[f] = when {
                f.startsWith("include") -> v?.toIntOrNull() ?: if (f == "includeName") 1 else 0
                else -> v ?: ""
            }
        }
        return recipient
    }

    private fun translate(fields: Map<String, String>): Map<String, String> {
        val target = fields["targetLang"].orEmpty()
        if (target.isBlank() || target == "NONE") throw Failure("Keine Zielsprache")
        return mapOf(
            "detectedLang" to fields["sourceLang"].orEmpty().ifBlank { "AUTO" },
            "translatedText" to "[$target] ${fields["text"].orEmpty()}"
        )
    }

    private fun reply(ex: HttpExchange, envelope: Map<String, Any?>, status: Int = 200) =
        send(ex, status, "application/json; charset=utf-8", gson.toJson(envelope).toByteArray())

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun parseForm(s: String): Map<String, String> = s.split('&').filter { it.isNotEmpty() }.associate {
        val (k, v) = (it.split('=', limit = 2) + "")
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    /** Text parts as fields, parts with a filename as uploads. */
    private fun parseMultipart(type: String, body: ByteArray): Pair<Map<String, String>, Map<String, Upload>> {
        val boundary = ("--" + type.substringAfter("boundary=").trim('"')).toByteArray()
        val fields = mutableMapOf<String, String>()
        val files = mutableMapOf<String, Upload>()
        var start = indexOf(body, boundary, 0)
        while (start >= 0) {
            val partStart = start + boundary.size + 2 // past the boundary's CRLF
            val end = indexOf(body, boundary, partStart)
            if (end < 0) break
            val part = body.copyOfRange(partStart, end - 2) // without the CRLF before the boundary
            val split = indexOf(part, "\r\n\r\n".toByteArray(), 0)
            val headers = String(part, 0, split, Charsets.UTF_8)
            val content = part.copyOfRange(split + 4, part.size)
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1).orEmpty()
            val filename = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            if (filename != null) {
                val mime = Regex("(?i)Content-Type:\\s*(\\S+)").find(headers)?.groupValues?.get(1)
                    ?: "application/octet-stream"
                files[name] = Upload(filename, mime, content)
            } else {
                fields[name] = String(content, Charsets.UTF_8)
            }
            start = end
        }
        return fields to files
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    companion object {
        private val SIGNATURE_FIELDS = listOf(
            "personId", "passportId", "nationality", "insuranceNumber", "socialSecurity", "driversLicense",
            "birthday", "phone", "street", "houseNr", "zip", "note",
            "includePersonId", "includePassportId", "includeNationality", "includeInsuranceNumber",
            "includeSocialSecurity", "includeDriversLicense", "includeBirthday", "includePhone",
            "includeAddress", "includeNote"
        )
        private val RECIPIENT_FIELDS = listOf(
            "email", "firstName", "lastName", "personId", "passportId", "nationality", "insuranceNumber",
            "socialSecurity", "driversLicense", "birthday", "street", "houseNr", "zip", "note",
            "includeName", "includePersonId", "includePassportId", "includeNationality",
            "includeInsuranceNumber", "includeSocialSecurity", "includeDriversLicense", "includeBirthday",
            "includeAddress", "includeNote"
        )
    }
}
