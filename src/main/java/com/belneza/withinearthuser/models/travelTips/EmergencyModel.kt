/*
 * Groups EmergencyNumber entries under one service id and city id.
 */
package com.belneza.withinearthuser.models.travelTips

data class EmergencyModel(val emergencyNumbers :  ArrayList<EmergencyNumber> ,
                          val serviceId : String , val cityId : String)
