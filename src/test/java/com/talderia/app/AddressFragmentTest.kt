/*
 * Robolectric tests for the address tab, run against the backend TestApp talks to. Form wraps the
 * tab's view: it reads the names shown in the recipient list and fills and saves the email,
 * first-name and last-name fields. recipients() fetches the same account's list straight from the
 * backend, so each change made on screen can be checked against what is stored.
 */
package com.talderia.app

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talderia.app.TestApp.row
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddressFragmentTest {

    private class Form(val view: View) {
        val list: RecyclerView = view.findViewById(R.id.rvAddressList)
        fun field(id: Int): EditText = view.findViewById(id)
        /**
         * Reads tvName for every adapter position in order. Callers use lastIndexOf on the result,
         * so a repeated name resolves to the last matching row.
         */
        fun names() = (0 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(R.id.tvName).text.toString() }
        fun fill(email: String, first: String, last: String) {
            field(R.id.etEmail).setText(email)
            field(R.id.etFirstName).setText(first)
            field(R.id.etLastName).setText(last)
        }
        fun save() = view.findViewById<View>(R.id.btnSave).performClick()
    }

    private fun recipients(token: String) =
        TestApp.call("get_recipients.php", token)["data"].asJsonArray.map { it.asJsonObject }

    @Test
    fun listsAddsAndUpdatesRecipients() {
        val papa = TestApp.signIn("papa@mpm.example", "papa-2024")
        TestApp.call("add_recipient.php", papa, TestApp.form("email" to "oma@mpm.example", "firstName" to "Olga", "lastName" to "Alt"))
        // Tab 1 is the address list. The wait covers the list loading after the view exists.
        val form = Form(TestApp.openTab(1).second.requireView())
        TestApp.waitFor("list") { "Olga Alt" in form.names() }

        // Tapping a row loads that entry into the form, which the email assertion then checks.
        form.list.row(form.names().lastIndexOf("Olga Alt")).performClick()
        assertEquals("oma@mpm.example", form.field(R.id.etEmail).text.toString())
        form.field(R.id.etLastName).setText("Berg")
        form.field(R.id.etNote).setText("Geburtstag im Mai")
        // Saving a loaded entry updates it instead of adding one. Afterwards the backend holds no
        // entry with that email and the old last name, which the count of 0 checks.
        form.save()
        TestApp.waitFor("update") { "Olga Berg" in form.names() }
        val olga = recipients(papa).last { it["email"].asString == "oma@mpm.example" }
        assertEquals("Geburtstag im Mai", olga["note"].asString)
        assertEquals(0, recipients(papa).count { it["lastName"].asString == "Alt" && it["email"].asString == "oma@mpm.example" })

        // These values are saved as a new recipient and show up as the last entry of the backend
        // list.
        form.fill("tante@mpm.example", "Tina", "Tante")
        form.save()
        TestApp.waitFor("add") { "Tina Tante" in form.names() }
        assertEquals("Tina", recipients(papa).last()["firstName"].asString)
    }

    @Test
    fun newClearsTheFormAndMissingFieldsAreRefused() {
        TestApp.signIn("papa@mpm.example", "papa-2024")
        val form = Form(TestApp.openTab(1).second.requireView())
        // Validation refuses the save with a toast before any request. An empty email is reported
        // first, then an empty first name, each with its own text.
        form.fill("", "Ohne", "Mail")
        form.save()
        assertEquals("E-Mail ist Pflicht", ShadowToast.getTextOfLatestToast())
        form.fill("x@mpm.example", "", "Mail")
        form.save()
        assertEquals("Vorname und Nachname sind Pflicht", ShadowToast.getTextOfLatestToast())

        // The clear button empties all four fields, including the note, and confirms with a toast.
        form.view.findViewById<View>(R.id.btnClear).performClick()
        assertEquals("Neuer Eintrag", ShadowToast.getTextOfLatestToast())
        listOf(R.id.etEmail, R.id.etFirstName, R.id.etLastName, R.id.etNote).forEach { assertEquals("", form.field(it).text.toString()) }
    }
}
