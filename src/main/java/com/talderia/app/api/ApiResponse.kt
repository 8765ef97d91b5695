/*
 * Generic reply envelope with a success flag and an optional payload or error text.
 */
package com.talderia.app.api

data class ApiResponse<T>(
    val success: Boolean,
    val data: T?,
    val error: String?
)
