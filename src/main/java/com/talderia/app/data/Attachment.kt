/*
 * Describes one mail attachment, located by box, uid and part, with its MIME metadata, size and
 * URLs for preview or download.
 */
package com.talderia.app.data

data class Attachment(
    val box: String,
    val uid: Long,
    val part: String,
    val filename: String,
    val mime: String,
    val size: Long,
    val isImage: Boolean,
    val previewUrl: String?,
    val downloadUrl: String
)
