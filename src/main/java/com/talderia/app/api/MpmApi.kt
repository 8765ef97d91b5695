/*
 * Declares the backend endpoints as Retrofit suspend functions, each relative to ApiClient's base
 * URL and each returning an ApiResponse envelope whose payload type varies by call. Form-encoded
 * POSTs send each @Field as a form pair, GETs send @Query parameters, and sending mail uses
 * multipart parts. No signature declares authorization, since ApiClient's interceptor adds the
 * bearer token. Parameters with defaults, such as translateText's sourceLang "AUTO", are sent even
 * when the caller leaves them out.
 */
package com.talderia.app.api

import com.talderia.app.data.ApiResponse
import com.talderia.app.data.ChatMessage
import com.talderia.app.data.Recipient
import com.talderia.app.data.SignatureProfile
import com.talderia.app.data.TranslateResult
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * In getEmails, the defaulted includeSent comes before the required provider, so Kotlin callers
 * who take the default must name the argument, as in getEmails(provider = p).
 */
interface MpmApi {

    // === Auth ===
    @FormUrlEncoded
    @POST("login.php")
    suspend fun login(
        @Field("email") email: String,
        @Field("password") password: String
    ): ApiResponse<String>

    // === E-Mails ===
    @GET("get_emails.php")
    suspend fun getEmails(
        @Query("includeSent") includeSent: Int = 1,
        @Query("provider") provider: String
    ): ApiResponse<List<ChatMessage>>

    /**
     * Attachment and inReplyTo are optional; each is left out of the body when null.
     */
    @Multipart
    @POST("send_email.php")
    suspend fun sendEmailMultipart(
        @Part("to") to: RequestBody,
        @Part("subject") subject: RequestBody,
        @Part("text") text: RequestBody,
        @Part("provider") provider: RequestBody,
        @Part("inReplyTo") inReplyTo: RequestBody? = null,
        @Part attachment: MultipartBody.Part? = null
    ): ApiResponse<Unit>

    // === Empfänger ===
    @GET("get_recipients.php")
    suspend fun getRecipients(): ApiResponse<List<Recipient>>

    /**
     * Posts only the email to the same add_recipient.php that addRecipientFull uses, so the server
     * receives none of the name or include fields.
     */
    @FormUrlEncoded
    @POST("add_recipient.php")
    suspend fun addRecipient(@Field("email") email: String): ApiResponse<Recipient>

    @FormUrlEncoded
    @POST("add_recipient.php")
    suspend fun addRecipientFull(
        @Field("email") email: String,
        @Field("firstName") firstName: String,
        @Field("lastName") lastName: String,

        @Field("personId") personId: String? = null,
        @Field("passportId") passportId: String? = null,
        @Field("nationality") nationality: String? = null,
        @Field("insuranceNumber") insuranceNumber: String? = null,
        @Field("socialSecurity") socialSecurity: String? = null,
        @Field("driversLicense") driversLicense: String? = null,
        @Field("birthday") birthday: String? = null,

        @Field("street") street: String? = null,
        @Field("houseNr") houseNr: String? = null,
        @Field("zip") zip: String? = null,

        @Field("note") note: String? = null,

        @Field("includeName") includeName: Int = 1,
        @Field("includePersonId") includePersonId: Int = 0,
        @Field("includePassportId") includePassportId: Int = 0,
        @Field("includeNationality") includeNationality: Int = 0,
        @Field("includeInsuranceNumber") includeInsuranceNumber: Int = 0,
        @Field("includeSocialSecurity") includeSocialSecurity: Int = 0,
        @Field("includeDriversLicense") includeDriversLicense: Int = 0,
        @Field("includeBirthday") includeBirthday: Int = 0,
        @Field("includeAddress") includeAddress: Int = 0,
        @Field("includeNote") includeNote: Int = 0
    ): ApiResponse<Recipient>

    /**
     * Takes the same fields as addRecipientFull plus id. Every include flag is sent on each call,
     * so a caller who passes only the changed fields still sends includeName=1 and 0 for every
     * other flag.
     */
    @FormUrlEncoded
    @POST("update_recipient.php")
    suspend fun updateRecipient(
        @Field("id") id: Long,
        @Field("email") email: String,
        @Field("firstName") firstName: String,
        @Field("lastName") lastName: String,

        @Field("personId") personId: String? = null,
        @Field("passportId") passportId: String? = null,
        @Field("nationality") nationality: String? = null,
        @Field("insuranceNumber") insuranceNumber: String? = null,
        @Field("socialSecurity") socialSecurity: String? = null,
        @Field("driversLicense") driversLicense: String? = null,
        @Field("birthday") birthday: String? = null,

        @Field("street") street: String? = null,
        @Field("houseNr") houseNr: String? = null,
        @Field("zip") zip: String? = null,

        @Field("note") note: String? = null,

        @Field("includeName") includeName: Int = 1,
        @Field("includePersonId") includePersonId: Int = 0,
        @Field("includePassportId") includePassportId: Int = 0,
        @Field("includeNationality") includeNationality: Int = 0,
        @Field("includeInsuranceNumber") includeInsuranceNumber: Int = 0,
        @Field("includeSocialSecurity") includeSocialSecurity: Int = 0,
        @Field("includeDriversLicense") includeDriversLicense: Int = 0,
        @Field("includeBirthday") includeBirthday: Int = 0,
        @Field("includeAddress") includeAddress: Int = 0,
        @Field("includeNote") includeNote: Int = 0
    ): ApiResponse<Recipient>

    // === Signatur ===
    @GET("get_signature.php")
    suspend fun getSignature(): ApiResponse<SignatureProfile>

    /**
     * Has no defaults and no nullable fields, so each call sends all twelve strings and ten flags,
     * including phone and includePhone, which the recipient calls lack. An empty string is still
     * sent as an empty form value rather than left out.
     */
    @FormUrlEncoded
    @POST("save_signature.php")
    suspend fun saveSignature(
        @Field("personId") personId: String,
        @Field("passportId") passportId: String,
        @Field("nationality") nationality: String,
        @Field("insuranceNumber") insuranceNumber: String,
        @Field("socialSecurity") socialSecurity: String,
        @Field("driversLicense") driversLicense: String,
        @Field("birthday") birthday: String,
        @Field("phone") phone: String,
        @Field("street") street: String,
        @Field("houseNr") houseNr: String,
        @Field("zip") zip: String,
        @Field("note") note: String,

        @Field("includePersonId") includePersonId: Int,
        @Field("includePassportId") includePassportId: Int,
        @Field("includeNationality") includeNationality: Int,
        @Field("includeInsuranceNumber") includeInsuranceNumber: Int,
        @Field("includeSocialSecurity") includeSocialSecurity: Int,
        @Field("includeDriversLicense") includeDriversLicense: Int,
        @Field("includeBirthday") includeBirthday: Int,
        @Field("includePhone") includePhone: Int,
        @Field("includeAddress") includeAddress: Int,
        @Field("includeNote") includeNote: Int
    ): ApiResponse<Boolean>

    // === IMAP Credentials set ===
    @FormUrlEncoded
    @POST("set_imap_credentials.php")
    suspend fun setImapCredentials(
        @Field("imapUser") imapUser: String,
        @Field("imapPass") imapPass: String
    ): ApiResponse<Boolean>

    // === Gmail Auth-Code ===
    @FormUrlEncoded
    @POST("set_gmail_auth_code.php")
    suspend fun setGmailAuthCode(
        @Field("serverAuthCode") serverAuthCode: String
    ): ApiResponse<Boolean>

    // === Übersetzung ===
    @FormUrlEncoded
    @POST("translate.php")
    suspend fun translateText(
        @Field("text") text: String,
        @Field("targetLang") targetLang: String,
        @Field("sourceLang") sourceLang: String = "AUTO"
    ): ApiResponse<TranslateResult>

    // === Gmail-Verbindung trennen ===
    @POST("disconnect_gmail.php")
    suspend fun disconnectGmail(): ApiResponse<Boolean>
}
