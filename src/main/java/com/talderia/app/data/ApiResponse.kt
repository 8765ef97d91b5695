/*
 * A generic result wrapper that pairs a success flag with an optional typed payload and an
 * optional error message.
 */
package com.talderia.app.data

data class ApiResponse<T>(
    val success: Boolean,
    val data: T?,
    val error: String?
)
