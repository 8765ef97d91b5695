/*
 * Keeps three user settings in a private SharedPreferences file: the source and target language
 * codes as plain strings, and a MailProvider saved as its apiValue. Nothing is cached. Each getter
 * reads from preferences with a fallback, and each setter writes at once through the androidx edit
 * block.
 */
package com.talderia.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

class SettingsStore(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    var sourceLang: String
        get() = prefs.getString(KEY_SOURCE_LANG, "AUTO") ?: "AUTO"
        set(code) = prefs.edit { putString(KEY_SOURCE_LANG, code) }

    var targetLang: String
        get() = prefs.getString(KEY_TARGET_LANG, "NONE") ?: "NONE"
        set(code) = prefs.edit { putString(KEY_TARGET_LANG, code) }

    var mailProvider: MailProvider
        get() {
            val raw = prefs.getString(KEY_MAIL_PROVIDER, MailProvider.IMAP.apiValue)
                ?: MailProvider.IMAP.apiValue
            // Matching is done by apiValue, not by enum name. A stored string that no entry
            // matches resolves to IMAP instead of throwing.
            return MailProvider.entries.firstOrNull { it.apiValue == raw } ?: MailProvider.IMAP
        }
        set(provider) = prefs.edit { putString(KEY_MAIL_PROVIDER, provider.apiValue) }

    companion object {
        private const val PREFS_NAME = "mpm_settings"
        private const val KEY_SOURCE_LANG = "source_lang"
        private const val KEY_TARGET_LANG = "target_lang"
        private const val KEY_MAIL_PROVIDER = "mail_provider"
    }
}
