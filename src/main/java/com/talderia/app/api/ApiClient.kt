/*
 * Holds one shared Retrofit client for MpmApi. Its OkHttp interceptor reads the token from the
 * "mpm_auth" preferences on every request, so a token saved after login applies without rebuilding
 * the client. init must be called before the first request.
 */
package com.talderia.app.api

import android.content.Context
import android.util.Log
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    // The JVM system property mpm.baseUrl points the app at another backend, e.g. a local one.
    private val BASE_URL =
        System.getProperty("mpm.baseUrl", "https://backend.example/app_api/")

    /**
     * If the interceptor runs before init, reading this lateinit property throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context
    fun init(context: Context) {
        // Only the application context is kept, so no activity is held after it is destroyed.
        appContext = context.applicationContext
    }

    /**
     * The client is built once on first access, which Kotlin's lazy synchronizes by default.
     */
    val api: MpmApi by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val sp = appContext.getSharedPreferences("mpm_auth", Context.MODE_PRIVATE)
                val token = sp.getString("token", null)

                // Debug: wenn das NULL hier ist, schickst du nichts!
                Log.d("MPM", "Auth token = ${if (token == null) "NULL" else "***"}")

                // With no token or a blank one, the request goes out unchanged and without an
                // Authorization header.
                val req = if (!token.isNullOrBlank()) {
                    chain.request().newBuilder()
                        .addHeader("Authorization", "Bearer $token")
                        .build()
                } else chain.request()

                chain.proceed(req)
            }
            .build()

        // Relative paths such as "login.php" resolve against the base URL, which Retrofit requires
        // to end in "/".
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(MpmApi::class.java)
    }
}
