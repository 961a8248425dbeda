/*
 * Holds the login response that Gson fills through the SerializedName keys. Every field is
 * nullable with a null default, so a key missing from the JSON leaves its field null; contact
 * comes from the contact_no key.
 */
package com.belneza.withinearthuser.models

import com.belneza.withinearthuser.models.home.Home
import com.google.gson.annotations.SerializedName

data class Login(
        @SerializedName("home") val home: Home? = null,
        @SerializedName("api_token") val apiToken: String? = null,
        @SerializedName("file_number") val fileNumber: String? = null,
        @SerializedName("is_package") val isPackage: Int? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("first_name") val firstName: String? = null,
        @SerializedName("last_name") val lastName: String? = null,
        @SerializedName("contact_no") val contact: String? = null
)
