/*
 * Runs as a Robolectric test that drives the app from its launcher entry. start() builds whatever
 * activity the manifest launches and dumps it through show(). If an email system property is set,
 * it also submits the login form, waits for the activity to finish or for a toast, and builds the
 * next started activity as MainActivity. show() prints what texts() collects from the decor view
 * and renders the window into a PNG. texts() walks the view tree depth-first.
 */
package com.talderia.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The start command (./build.sh start, see README): starts the backend stand-in, then the app in
 * Robolectric as the launcher does, prints the screen's visible texts and writes it to
 * target/start/login.png. With -Dmpm.email=... -Dmpm.password=... it logs in through the form and
 * shows the main screen too (target/start/main.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        println("Backend stand-in: ${TestApp.stub.baseUrl}")
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val login = Robolectric.buildActivity(type, launch).setup().get()
        show(login, "login")

        // Without the email property the run ends after the login screen. A missing password
        // property becomes an empty string.
        val email = System.getProperty("mpm.email") ?: return
        login.findViewById<EditText>(R.id.etEmail).setText(email)
        login.findViewById<EditText>(R.id.etPassword).setText(System.getProperty("mpm.password").orEmpty())
        login.findViewById<Button>(R.id.btnLogin).performClick()
        // Either outcome ends the wait: a finishing activity means the login succeeded, and any
        // toast means it was refused.
        TestApp.waitFor("login") { login.isFinishing || ShadowToast.getTextOfLatestToast() != null }
        if (!login.isFinishing) {
            println("Login refused: ${ShadowToast.getTextOfLatestToast()}")
            return
        }
        // The intent the login activity started is handed to a new MainActivity, as the system
        // would do.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        val header = main.findViewById<TextView>(R.id.tvAccountProvider)
        // The first load is treated as done once the account header has text, or once a toast
        // starting with "Provider" appears.
        TestApp.waitFor("chat") { header.text.isNotEmpty() || ShadowToast.getTextOfLatestToast()?.startsWith("Provider") == true }
        show(main, "main")
    }

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        println("--- ${activity.javaClass.simpleName} ---")
        texts(root).forEach { println(it) }
        // The bitmap takes the decor view's laid-out size, which follows the screen qualifiers in
        // @Config. Native graphics mode makes draw render real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // mkdirs creates target/start under the working directory when it is missing.
        val file = File("target/start/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${file.absolutePath}")
    }

    /** Texts, hints of empty fields, and descriptions of image buttons, in screen order. */
    private fun texts(view: View): List<String> = when {
        // A hidden view drops its whole subtree, so only what is on screen gets listed.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // EditText is checked before TextView because it is a subclass. Fields print in brackets:
        // their text, or their hint when empty.
        view is EditText -> listOf(if (view.text.isEmpty()) "[${view.hint ?: ""}]" else "[${view.text}]")
        view is TextView -> listOfNotNull(view.text.toString().takeIf { it.isNotBlank() })
        else -> listOfNotNull(view.contentDescription?.let { "($it)" })
    }
}
