/*
 * Lists the two mail backends, each carrying a lowercase string in apiValue.
 */
package com.talderia.app.data

enum class MailProvider(val apiValue: String) {
    IMAP("imap"),
    GMAIL("gmail")
}
