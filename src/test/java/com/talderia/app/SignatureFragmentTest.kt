/*
 * Checks the signature tab end to end against the backend. A profile saved over HTTP must appear
 * in the tab's fields and boxes. After the user edits, ticks boxes and saves, the profile read
 * back over HTTP must hold the new values and flags.
 */
package com.talderia.app

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignatureFragmentTest {

    @Test
    fun loadsTheProfileAndSavesEveryFieldWithAWarningForACheckedEmptyOne() {
        val lena = TestApp.signIn("lena@mpm.example", "lena-2024")
        TestApp.saveSignature(lena, "personId" to "L01X", "nationality" to "deutsch", "birthday" to "01.05.2010",
            "street" to "Hauptstr.", "houseNr" to "5", "zip" to "10115", "includePersonId" to "1", "includeAddress" to "1")

        // Tab index 2 is taken as the signature tab; requireView throws if its fragment has no
        // view yet.
        val view = TestApp.openTab(2).second.requireView()
        fun field(id: Int) = view.findViewById<EditText>(id)
        fun box(id: Int) = view.findViewById<CheckBox>(id)
        // The fragment fills its fields only after its own HTTP call returns, so the test waits
        // for the person ID before checking the other fields.
        TestApp.waitFor("profile") { field(R.id.etPersonId).text.toString() == "L01X" }
        assertEquals("Hauptstr.", field(R.id.etStreet).text.toString())
        assertTrue(box(R.id.cbPersonId).isChecked && box(R.id.cbAddress).isChecked && !box(R.id.cbBirthday).isChecked)

        field(R.id.etPhone).setText("030 1234")
        box(R.id.cbPhone).isChecked = true
        box(R.id.cbNote).isChecked = true
        view.findViewById<View>(R.id.btnSave).performClick()
        TestApp.waitFor("saved") { ShadowToast.getTextOfLatestToast() == "Signatur gespeichert" }
        // The note box is ticked while the note is empty, which gives a warning toast, but the
        // save still goes through.
        assertTrue(ShadowToast.showedToast("Hinweis: Notiz ist leer"))

        val profile = TestApp.call("get_signature.php", lena)["data"].asJsonObject
        assertEquals("030 1234", profile["phone"].asString)
        assertEquals("01.05.2010", profile["birthday"].asString)
        // Flags follow SIGNATURE_FLAGS order: personId 1 and address 1 come from the earlier save,
        // phone 1 and note 1 from the boxes ticked here, and birthday stays 0 although its value
        // was kept.
        assertEquals(listOf(1, 0, 0, 0, 0, 0, 0, 1, 1, 1), TestApp.SIGNATURE_FLAGS.map { profile[it].asInt })
    }
}
