/*
 * Models one chat message with its text, direction flag and timestamp. Attachments default to an
 * empty list, and the provider, message ID and sender and recipient fields default to null.
 */
package com.talderia.app.data

data class ChatMessage(
    val id: Long,
    val text: String,
    val fromMe: Boolean,
    val timestamp: Long,
    val attachments: List<Attachment> = emptyList(),
    val provider: String? = null,
    val displayName: String? = null,
    val messageId: String? = null,
    val fromEmail: String? = null,
    val fromName: String? = null,
    val toEmail: String? = null,
    val toName: String? = null
)
