/*
 * Groups EmergencyNumber travel tips under one service id and city id.
 */
package com.belneza.withinearthuser.models.travelTips

data class TravelTipsModel(val travelTips :  ArrayList<EmergencyNumber> ,
                          val serviceId : String , val cityId : String)
