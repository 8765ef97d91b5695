/*
 * Represents a recipient with a mutable selection flag. It derives a display name from its name
 * fields and builds an optional signature block that contains only the note.
 */
package com.talderia.app.data

data class Recipient(
    val id: Long,
    val email: String,
    val firstName: String = "",
    val lastName: String = "",
    val personId: String = "",
    val note: String = "",
    val includeNote: Int = 0,
    var selected: Boolean = false
) {
    /**
     * Joins the trimmed first and last names and skips blank parts, so (" A ", "") gives "A". If
     * both are blank, it falls back to the email.
     */
    val displayName: String
        get() {
            val full = listOf(firstName.trim(), lastName.trim())
                .filter { it.isNotEmpty() }
                .joinToString(" ")
            return if (full.isEmpty()) email else full
        }

    fun buildSignature(): String {
        val lines = mutableListOf<String>()
        // includeNote works as a flag: only the value 1 adds the note, and a note that is blank
        // after trimming adds nothing.
        if (includeNote == 1) {
            val n = note.trim()
            if (n.isNotEmpty()) {
                lines.add("Notiz:")
                lines.add(n)
            }
        }
        // Returns an empty string when no lines were added. Otherwise it returns "--\n" followed
        // by the lines joined with newlines, for example "--\nNotiz:\nhello".
        if (lines.isEmpty()) return ""
        return buildString {
            append("--\n")
            append(lines.joinToString("\n"))
        }
    }

    private fun addSignatureLine(lines: MutableList<String>, label: String, value: String, include: Int) {
        if (include != 1) return
        val v = value.trim()
        if (v.isNotEmpty()) lines.add("$label: $v")
    }
}
