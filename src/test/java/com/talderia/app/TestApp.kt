package com.talderia.app

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.talderia.backend.StubBackend
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Shared test steps: the backend stand-in (started once per test JVM, with ApiClient pointed at
 * it), calls to it as another client would make them, and a user's steps on the app.
 */
object TestApp {
    /**
     * The server starts on first use and sets mpm.baseUrl only then. A test that opens the app
     * before touching stub would find the property unset.
     */
    val stub: StubBackend by lazy {
        StubBackend(File("stubs/backend/accounts.tsv")).start()
            .also { System.setProperty("mpm.baseUrl", it.baseUrl) }
    }
    private val http = OkHttpClient()

    /** Calls an endpoint as another client of the backend would (GET without a body); returns the envelope. */
    fun call(endpoint: String, token: String?, body: RequestBody? = null): JsonObject {
        // baseUrl already ends in "/app_api/", so endpoint is a bare file name like "login.php".
        val req = Request.Builder().url(stub.baseUrl + endpoint)
        if (body != null) req.post(body)
        if (token != null) req.header("Authorization", "Bearer $token")
        // Parsing throws on a non-JSON reply, such as the stub's plain-text 404 or 500. A 401
        // still comes back as a JSON envelope.
        return http.newCall(req.build()).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    fun form(vararg fields: Pair<String, String>): RequestBody =
        FormBody.Builder().apply { fields.forEach { (k, v) -> add(k, v) } }.build()

    /**
     * When the login fails, data is JSON null and asString throws, so a wrong password fails the
     * test here.
     */
    fun token(email: String, password: String): String =
        call("login.php", null, form("email" to email, "password" to password))["data"].asString

    /** Keeps a token for the account where LoginActivity keeps it, as after a login. */
    fun signIn(email: String = "mama@mpm.example", password: String = "mama-2024"): String =
        token(email, password).also {
            // commit() rather than apply(), so the write is finished before an activity is built
            // right after.
            RuntimeEnvironment.getApplication().getSharedPreferences("mpm_auth", Context.MODE_PRIVATE)
                .edit().putString("token", it).commit()
        }

    /**
     * file is (file name, MIME type, bytes). It is sent as a part with a file name, which the stub
     * stores as an upload.
     */
    fun sendMail(token: String, to: String, text: String, file: Triple<String, String, ByteArray>? = null, provider: String = "imap") {
        val plain = "text/plain".toMediaType()
        // FORM sets multipart/form-data, the content type the stub checks before parsing parts.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("to", null, to.toRequestBody(plain))
            .addFormDataPart("subject", null, "Gruß".toRequestBody(plain))
            .addFormDataPart("text", null, text.toRequestBody(plain))
            .addFormDataPart("provider", null, provider.toRequestBody(plain))
        file?.let { (name, mime, bytes) -> body.addFormDataPart("attachment", name, bytes.toRequestBody(mime.toMediaType())) }
        check(call("send_email.php", token, body.build())["success"].asBoolean)
    }

    /**
     * Order matters: tests compare flag values position by position against this list.
     */
    val SIGNATURE_FLAGS = listOf("includePersonId", "includePassportId", "includeNationality", "includeInsuranceNumber",
        "includeSocialSecurity", "includeDriversLicense", "includeBirthday", "includePhone", "includeAddress", "includeNote")

    /** Saves a signature profile: the given fields, the others empty or 0. */
    fun saveSignature(token: String, vararg values: Pair<String, String>) {
        val given = values.toMap()
        // Every field is sent, because the stub backend rejects a save that lacks any of them
        // ("Feld … fehlt").
        val fields = listOf("personId", "passportId", "nationality", "insuranceNumber", "socialSecurity", "driversLicense",
            "birthday", "phone", "street", "houseNr", "zip", "note").map { it to (given[it] ?: "") } +
            SIGNATURE_FLAGS.map { it to (given[it] ?: "0") }
        check(call("save_signature.php", token, form(*fields.toTypedArray()))["success"].asBoolean)
    }

    /** Runs the main looper until the condition holds, while the app's HTTP calls come back. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // Wall-clock deadline of 10 s. The condition is tested first, so one that already holds
        // returns at once.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what (last toast: ${ShadowToast.getTextOfLatestToast()})" }
            // This advances the paused main looper by 10 ms and runs what falls due, such as
            // callbacks posted by the app's HTTP calls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // The backend and the HTTP calls run on real threads, which need real time to answer.
            Thread.sleep(10)
        }
    }

    /** MainActivity, shown, with the tab at this index selected; returns that tab's fragment. */
    fun openTab(index: Int): Pair<MainActivity, Fragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        // !! throws if no fragment carries the tag "f<index>" once the looper is idle.
        return activity to activity.supportFragmentManager.findFragmentByTag("f$index")!!
    }

    /** The row at this position, scrolled into view as a user would. */
    fun RecyclerView.row(position: Int): View {
        var holder: RecyclerView.ViewHolder? = null
        waitFor("row $position") {
            holder = findViewHolderForAdapterPosition(position)
            // A row off screen has no holder until the list scrolls to it and lays it out.
            if (holder == null) scrollToPosition(position) // again, should the app have scrolled away meanwhile
            holder != null
        }
        return holder!!.itemView
    }

    /** A finger put on the view, moved by (dx, dy) in steps, and lifted; then the animations run. */
    fun Activity.drag(view: View, dx: Float, dy: Float) {
        // Window coordinates, the same frame the activity's dispatchTouchEvent works in.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // The finger starts a quarter into the view. For example, a view at (100, 200) sized
        // 400×80 gives (200, 220).
        val x = at[0] + view.width / 4f
        val y = at[1] + view.height / 4f
        val down = SystemClock.uptimeMillis()
        // Steps are 16 ms apart and each moves a tenth of (dx, dy), so step 10 ends at (x + dx, y
        // + dy). All events share one down time, so they form a single gesture.
        fun send(action: Int, step: Int) = MotionEvent.obtain(down, down + step * 16L, action, x + dx * step / 10, y + dy * step / 10, 0)
            .also { dispatchTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN, 0)
        for (step in 1..10) send(MotionEvent.ACTION_MOVE, step)
        send(MotionEvent.ACTION_UP, 10)
        // Two seconds of looper time let any settle or swipe animation finish before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }
}
