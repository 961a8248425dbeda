/*
 * Gson maps each JSON entry onto these properties, so the html key fills webViewData, and
 * travel_tips nests more entries of the same type, forming a tree.
 */
package com.belneza.withinearthuser.models.travelTips

import com.google.gson.annotations.SerializedName

data class EmergencyNumber(@SerializedName("id") val id : String,
                           @SerializedName("html") val webViewData: String,
                           @SerializedName("title") val title : String,
                           @SerializedName("name") val name : String ,
                           @SerializedName("translation") val translation: List<TranslationItem>? = null ,
                           @SerializedName("description") val description : String,
                           @SerializedName("contacts") val contacts : List<String>,
                           @SerializedName("travel_tips")val travelTips: ArrayList<EmergencyNumber>)
