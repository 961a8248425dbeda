/*
 * Gson maps travel_tips and imp_contacts onto two lists, both holding EmergencyNumber entries.
 */
package com.belneza.withinearthuser.models.travelTips

import com.google.gson.annotations.SerializedName

data class TravelTips(@SerializedName("travel_tips") val travelAdvice: ArrayList<EmergencyNumber>,
                      @SerializedName("imp_contacts")val emergencyNumbers : ArrayList<EmergencyNumber>)
