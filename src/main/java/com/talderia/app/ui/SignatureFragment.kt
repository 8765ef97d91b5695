/*
 * Shows a form of personal details in which each value has a checkbox that marks it for inclusion.
 * It loads the stored profile once through ApiClient.api.getSignature and copies it into the form,
 * then sends the whole form back through saveSignature when the button is tapped. onViewCreated
 * must assign every lateinit view before bind or saveSignature runs, because both read or write
 * all of them. Each value travels as a string, and each checkbox travels as an Int flag: 1 for
 * checked, 0 for unchecked. Results and errors are reported only as short toasts.
 */
package com.talderia.app.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.talderia.app.R
import com.talderia.app.api.ApiClient
import com.talderia.app.data.SignatureProfile
import kotlinx.coroutines.launch

/**
 * The layout is passed to the Fragment constructor, so the view is inflated for it and
 * onViewCreated only has to look up the child views.
 */
class SignatureFragment : Fragment(R.layout.fragment_signature) {

    // -------------------- Views --------------------

    // Felder
    private lateinit var cbPersonId: CheckBox
    /**
     * Each CheckBox pairs with the EditText below it and becomes that value's include flag. All of
     * them are lateinit, so touching one before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var etPersonId: EditText

    private lateinit var cbPassportId: CheckBox
    private lateinit var etPassportId: EditText

    private lateinit var cbNationality: CheckBox
    private lateinit var etNationality: EditText

    private lateinit var cbInsurance: CheckBox
    private lateinit var etInsurance: EditText

    private lateinit var cbSocial: CheckBox
    private lateinit var etSocial: EditText

    private lateinit var cbDrivers: CheckBox
    private lateinit var etDrivers: EditText

    private lateinit var cbBirthday: CheckBox
    private lateinit var etBirthday: EditText

    private lateinit var cbPhone: CheckBox
    private lateinit var etPhone: EditText

    private lateinit var cbAddress: CheckBox
    /**
     * One checkbox, cbAddress, covers all three address inputs: street, house number and zip.
     */
    private lateinit var etStreet: EditText
    private lateinit var etHouseNr: EditText
    private lateinit var etZip: EditText

    private lateinit var cbNote: CheckBox
    private lateinit var etNote: EditText

    private lateinit var btnSave: Button

    /**
     * This flag lives on the fragment instance rather than on the view. When onViewCreated runs
     * again for the same instance, the newly found views are not refilled from the server.
     */
    private var loadedOnce = false

    // -------------------- Lifecycle --------------------

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        etPersonId = view.findViewById(R.id.etPersonId)
        etPassportId = view.findViewById(R.id.etPassportId)
        etNationality = view.findViewById(R.id.etNationality)
        etInsurance = view.findViewById(R.id.etInsurance)
        etSocial = view.findViewById(R.id.etSocial)
        etDrivers = view.findViewById(R.id.etDrivers)
        etBirthday = view.findViewById(R.id.etBirthday)
        etPhone = view.findViewById(R.id.etPhone)
        etStreet = view.findViewById(R.id.etStreet)
        etHouseNr = view.findViewById(R.id.etHouseNr)
        etZip = view.findViewById(R.id.etZip)
        etNote = view.findViewById(R.id.etNote)

        cbPersonId = view.findViewById(R.id.cbPersonId)
        cbPassportId = view.findViewById(R.id.cbPassportId)
        cbNationality = view.findViewById(R.id.cbNationality)
        cbInsurance = view.findViewById(R.id.cbInsurance)
        cbSocial = view.findViewById(R.id.cbSocial)
        cbDrivers = view.findViewById(R.id.cbDrivers)
        cbBirthday = view.findViewById(R.id.cbBirthday)
        cbPhone = view.findViewById(R.id.cbPhone)
        cbAddress = view.findViewById(R.id.cbAddress)
        cbNote = view.findViewById(R.id.cbNote)

        btnSave = view.findViewById(R.id.btnSave)

        // The listener is set only after every view is assigned, because saveSignature reads all
        // of them.
        btnSave.setOnClickListener { saveSignature() }

        if (!loadedOnce) {
            loadedOnce = true
            loadSignature()
        }
    }

    // -------------------- Load --------------------

    private fun loadSignature() {
        // lifecycleScope runs on the main dispatcher, so bind and toast can touch views once the
        // suspending call returns.
        lifecycleScope.launch {
            try {
                val resp = ApiClient.api.getSignature()
                val p = resp.data
                // Both conditions must hold. A response that reports success but has null data
                // goes to the error branch, and it falls back to the fixed text when resp.error is
                // also null.
                if (resp.success && p != null) {
                    bind(p)
                } else {
                    toast(resp.error ?: "Signatur konnte nicht geladen werden")
                }
            } catch (e: Exception) {
                // Any Exception from the call lands here, including network and response-parsing
                // failures, and the user sees one generic message.
                e.printStackTrace()
                toast("Netzwerkfehler (Signatur laden)")
            }
        }
    }

    /**
     * Copies each string into its EditText. Each checkbox is checked only when its flag is exactly
     * 1, so a flag of 0, 2 or -1 leaves it unchecked.
     */
    private fun bind(p: SignatureProfile) {
        etPersonId.setText(p.personId)
        etPassportId.setText(p.passportId)
        etNationality.setText(p.nationality)
        etInsurance.setText(p.insuranceNumber)
        etSocial.setText(p.socialSecurity)
        etDrivers.setText(p.driversLicense)
        etBirthday.setText(p.birthday)
        etPhone.setText(p.phone)
        etStreet.setText(p.street)
        etHouseNr.setText(p.houseNr)
        etZip.setText(p.zip)
        etNote.setText(p.note)

        cbPersonId.isChecked = p.includePersonId == 1
        cbPassportId.isChecked = p.includePassportId == 1
        cbNationality.isChecked = p.includeNationality == 1
        cbInsurance.isChecked = p.includeInsuranceNumber == 1
        cbSocial.isChecked = p.includeSocialSecurity == 1
        cbDrivers.isChecked = p.includeDriversLicense == 1
        cbBirthday.isChecked = p.includeBirthday == 1
        cbPhone.isChecked = p.includePhone == 1
        cbAddress.isChecked = p.includeAddress == 1
        cbNote.isChecked = p.includeNote == 1
    }

    // -------------------- Save --------------------

    private fun saveSignature() {
        // A null Editable becomes an empty string, and surrounding whitespace is dropped before
        // the value is checked or sent. For example, "  123 " becomes "123".
        val personId = etPersonId.text?.toString()?.trim().orEmpty()
        val passportId = etPassportId.text?.toString()?.trim().orEmpty()
        val nationality = etNationality.text?.toString()?.trim().orEmpty()
        val insuranceNumber = etInsurance.text?.toString()?.trim().orEmpty()
        val socialSecurity = etSocial.text?.toString()?.trim().orEmpty()
        val driversLicense = etDrivers.text?.toString()?.trim().orEmpty()
        val birthday = etBirthday.text?.toString()?.trim().orEmpty()
        val phone = etPhone.text?.toString()?.trim().orEmpty()
        val street = etStreet.text?.toString()?.trim().orEmpty()
        val houseNr = etHouseNr.text?.toString()?.trim().orEmpty()
        val zip = etZip.text?.toString()?.trim().orEmpty()
        // The note is not trimmed, so its spaces and line breaks are sent as typed. isBlank still
        // flags a note that holds only whitespace.
        val note = etNote.text?.toString().orEmpty()

        // The 1/0 encoding matches the == 1 test in bind, so a saved profile reloads with the same
        // boxes checked.
        val inPersonId = if (cbPersonId.isChecked) 1 else 0
        val inPassportId = if (cbPassportId.isChecked) 1 else 0
        val inNationality = if (cbNationality.isChecked) 1 else 0
        val inInsurance = if (cbInsurance.isChecked) 1 else 0
        val inSocial = if (cbSocial.isChecked) 1 else 0
        val inDrivers = if (cbDrivers.isChecked) 1 else 0
        val inBirthday = if (cbBirthday.isChecked) 1 else 0
        val inPhone = if (cbPhone.isChecked) 1 else 0
        val inAddress = if (cbAddress.isChecked) 1 else 0
        val inNote = if (cbNote.isChecked) 1 else 0

        // Mini-Warnungen (nicht blockierend)
        val warnings = mutableListOf<String>()
        // A warning is raised only when a box is checked and its value is blank. An unchecked
        // empty field never produces a warning.
        if (inPersonId == 1 && personId.isBlank()) warnings.add("Personalausweis ist leer")
        if (inPassportId == 1 && passportId.isBlank()) warnings.add("Reisepass ist leer")
        if (inNationality == 1 && nationality.isBlank()) warnings.add("Nationalität ist leer")
        if (inInsurance == 1 && insuranceNumber.isBlank()) warnings.add("Versicherung ist leer")
        if (inSocial == 1 && socialSecurity.isBlank()) warnings.add("Sozialversicherung ist leer")
        if (inDrivers == 1 && driversLicense.isBlank()) warnings.add("Führerschein ist leer")
        if (inBirthday == 1 && birthday.isBlank()) warnings.add("Geburtstag ist leer")
        if (inPhone == 1 && phone.isBlank()) warnings.add("Telefon ist leer")
        // The address warns only when street, house number and zip are all blank. "Hauptstr" with
        // an empty zip raises no warning.
        if (inAddress == 1 && listOf(street, houseNr, zip).all { it.isBlank() }) warnings.add("Adresse ist leer")
        if (inNote == 1 && note.isBlank()) warnings.add("Notiz ist leer")

        // Warnings do not stop the save. For example, the toast "Hinweis: Telefon ist leer, Notiz
        // ist leer" is shown and the request still goes out.
        if (warnings.isNotEmpty()) {
            toast("Hinweis: " + warnings.joinToString(", "))
        }

        // Every value is sent whether its box is checked or not. An unchecked field's text is
        // still stored, with flag 0.
        lifecycleScope.launch {
            try {
                val resp = ApiClient.api.saveSignature(
                    personId = personId,
                    passportId = passportId,
                    nationality = nationality,
                    insuranceNumber = insuranceNumber,
                    socialSecurity = socialSecurity,
                    driversLicense = driversLicense,
                    birthday = birthday,
                    phone = phone,
                    street = street,
                    houseNr = houseNr,
                    zip = zip,
                    note = note,
                    includePersonId = inPersonId,
                    includePassportId = inPassportId,
                    includeNationality = inNationality,
                    includeInsuranceNumber = inInsurance,
                    includeSocialSecurity = inSocial,
                    includeDriversLicense = inDrivers,
                    includeBirthday = inBirthday,
                    includePhone = inPhone,
                    includeAddress = inAddress,
                    includeNote = inNote
                )

                // Only the success flag is checked here; the response data is not read back into
                // the form.
                if (resp.success) {
                    toast("Signatur gespeichert")
                } else {
                    toast(resp.error ?: "Fehler beim Speichern")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // As with loading, any Exception ends in one generic toast, and the form keeps
                // what the user typed.
                toast("Netzwerkfehler (Signatur speichern)")
            }
        }
    }

    private fun toast(msg: String) {
        // requireContext throws IllegalStateException if the fragment is not attached, so this
        // must only run while the fragment is attached.
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
    }
}
