/*
 * Pairs the language code reported for the input with its translated text.
 */
package com.talderia.app.data

data class TranslateResult(
    val detectedLang: String,
    val translatedText: String
)
