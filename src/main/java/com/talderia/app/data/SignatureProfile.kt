/*
 * Holds personal identity and contact fields, each paired with an Int flag, and renders the
 * selected ones as a plain-text block. buildSignature walks the fields in a fixed order. It adds a
 * German-labelled line only when the flag equals exactly 1 and the value is not blank, so 0 or any
 * other number leaves the field out.
 */
package com.talderia.app.data

data class SignatureProfile(
    val personId: String = "",
    val passportId: String = "",
    val nationality: String = "",
    val insuranceNumber: String = "",
    val socialSecurity: String = "",
    val driversLicense: String = "",
    val birthday: String = "",
    val phone: String = "",
    val street: String = "",
    val houseNr: String = "",
    val zip: String = "",
    val note: String = "",
    val includePersonId: Int = 0,
    val includePassportId: Int = 0,
    val includeNationality: Int = 0,
    val includeInsuranceNumber: Int = 0,
    val includeSocialSecurity: Int = 0,
    val includeDriversLicense: Int = 0,
    val includeBirthday: Int = 0,
    val includePhone: Int = 0,
    val includeAddress: Int = 0,
    val includeNote: Int = 0,
) {
    fun buildSignature(): String {
        val lines = mutableListOf<String>()

        if (includePersonId == 1 && personId.isNotBlank()) {
            lines += "Personalausweis: $personId"
        }
        if (includePassportId == 1 && passportId.isNotBlank()) {
            lines += "Reisepass: $passportId"
        }
        if (includeNationality == 1 && nationality.isNotBlank()) {
            lines += "Nationalität: $nationality"
        }
        if (includeInsuranceNumber == 1 && insuranceNumber.isNotBlank()) {
            lines += "Versicherung: $insuranceNumber"
        }
        if (includeSocialSecurity == 1 && socialSecurity.isNotBlank()) {
            lines += "Sozialversicherung: $socialSecurity"
        }
        if (includeDriversLicense == 1 && driversLicense.isNotBlank()) {
            lines += "Führerschein: $driversLicense"
        }
        if (includeBirthday == 1 && birthday.isNotBlank()) {
            lines += "Geburtstag: $birthday"
        }
        if (includePhone == 1 && phone.isNotBlank()) {
            lines += "Telefon: $phone"
        }
        // Street, house number and zip share one flag, and the line is written if any of them has
        // text. For example, only zip "12345" builds " , 12345", which the outer trim turns into
        // "Adresse: , 12345".
        if (includeAddress == 1 && listOf(street, houseNr, zip).any { it.isNotBlank() }) {
            val addressLine = "${street.trim()} ${houseNr.trim()}, ${zip.trim()}".trim()
            if (addressLine.isNotBlank()) {
                lines += "Adresse: $addressLine"
            }
        }
        // The note goes in trimmed and without a label, so it always follows the labelled lines.
        if (includeNote == 1 && note.isNotBlank()) {
            lines += note.trim()
        }

        // Returns an empty string when no flag selects a non-blank value.
        return lines.joinToString("\n")
    }
}
