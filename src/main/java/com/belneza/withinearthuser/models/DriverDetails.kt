/*
 * Gson maps a driver's JSON record onto this data class through the SerializedName keys, so JSON
 * names differ from the Kotlin names.
 */
package com.belneza.withinearthuser.models

import com.google.gson.annotations.SerializedName

/**
 * Coordinates arrive as strings under "lat" and "lng", and the "vehicle_number" value goes into
 * licence.
 */
data class DriverDetails(
        @SerializedName("id")
        var driverId: String,
        @SerializedName("first_name")
        var firstName: String,
        @SerializedName("last_name")
        var lastName: String,
        @SerializedName("image")
        var image: String,
        @SerializedName("vehicle_number")
        var licence: String,
        @SerializedName("contact_number")
        var contactNumber: String,
        @SerializedName("vehicle_name")
        var vehicleName: String,
        @SerializedName("lat")
        var latitude: String,
        @SerializedName("lng")
        var longitude: String

)
