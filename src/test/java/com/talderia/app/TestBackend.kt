package com.talderia.app

import android.content.Context
import android.os.Looper
import com.google.gson.JsonParser
import com.talderia.backend.StubBackend
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The stand-in backend, started once per test JVM; ApiClient is pointed at it. */
object TestBackend {
    val stub: StubBackend by lazy {
        StubBackend(File("stubs/backend/accounts.tsv")).start()
            .also { System.setProperty("mpm.baseUrl", it.baseUrl) }
    }
    private val http = OkHttpClient()

    /** POSTs to an endpoint as another client of the backend would; returns the envelope. */
    fun post(endpoint: String, token: String?, body: RequestBody): com.google.gson.JsonObject {
        val req = Request.Builder().url(stub.baseUrl + endpoint).post(body)
        if (token != null) req.header("Authorization", "Bearer $token")
        return http.newCall(req.build()).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    fun token(email: String, password: String): String =
        post("login.php", null, FormBody.Builder().add("email", email).add("password", password).build())["data"].asString

    /** Keeps a token for the account where LoginActivity keeps it, as after a login. */
    fun signIn(email: String = "mama@mpm.example", password: String = "mama-2024"): String =
        token(email, password).also {
            RuntimeEnvironment.getApplication().getSharedPreferences("mpm_auth", Context.MODE_PRIVATE)
                .edit().putString("token", it).commit()
        }

    fun sendMail(token: String, to: String, text: String, provider: String = "imap", file: Pair<String, ByteArray>? = null) {
        val plain = "text/plain".toMediaType()
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("to", null, to.toRequestBody(plain))
            .addFormDataPart("subject", null, "Gruß".toRequestBody(plain))
            .addFormDataPart("text", null, text.toRequestBody(plain))
            .addFormDataPart("provider", null, provider.toRequestBody(plain))
        file?.let { (name, bytes) -> body.addFormDataPart("attachment", name, bytes.toRequestBody("image/png".toMediaType())) }
        check(post("send_email.php", token, body.build())["success"].asBoolean)
    }

    /** Runs the main looper until the condition holds, while the app's HTTP calls come back. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
