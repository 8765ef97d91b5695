/*
 * Holds one compile-time string constant, a web client ID for Google authentication.
 */
package com.talderia.app.auth

object GoogleAuthConfig {
    const val WEB_CLIENT_ID: String =
        "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"
}
