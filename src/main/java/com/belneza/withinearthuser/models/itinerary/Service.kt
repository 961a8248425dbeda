/*
 * Holds one ground service of an itinerary day, parsed by Gson and passed between screens as a
 * Parcelable. Nullable numbers go through writeValue and readValue, and strings through
 * writeString and readString, in one fixed order of twelve fields.
 */
package com.belneza.withinearthuser.models.itinerary

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * pickupTime is "hh:mm AM", date is yyyy-MM-dd, timeOffset is like "+05:30" and tripDuration is
 * in minutes.
 */
data class Service(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("pickup_lat") val pickup_lat: Double? = null,
    @SerializedName("pickup_lng") val pickup_lng: Double? = null,
    @SerializedName("ground_service_type") val serviceType: String? = null,
    @SerializedName("ground_service_name") val serviceName: String? = null,
    @SerializedName("ground_service_name_ar") val serviceNameAr: String? = null,
    @SerializedName("pickup_zone_name") val pickUpZone: String? = null,
    @SerializedName("dropoff_zone_name") val dropOffZone: String? = null,
    @SerializedName("pickup_time") val pickupTime: String? = null,
    @SerializedName("estimate_time") val tripDuration: Long? = null,
    @SerializedName("ground_service_date") val date: String? = null,
    @SerializedName("time_offset") val timeOffset: String? = null
) : Parcelable {
    /**
     * Reads in writeToParcel's order. Each readValue result is cast to the boxed type writeValue
     * stored: Int for id, Double for both pickup coordinates, Long for tripDuration. If the types
     * or positions drift apart, the cast throws a ClassCastException while the object is being
     * restored.
     */
    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readString(),
        source.readString()
    )

    /**
     * Both serviceName and serviceNameAr are parcelled. A field added to the class must be written
     * here and read in the constructor at the same index.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(id)
        writeValue(pickup_lat)
        writeValue(pickup_lng)
        writeString(serviceType)
        writeString(serviceName)
        writeString(serviceNameAr)
        writeString(pickUpZone)
        writeString(dropOffZone)
        writeString(pickupTime)
        // tripDuration is written as a boxed Long, so it must stay a Long on both sides; reading
        // it back as an Int would fail the cast.
        writeValue(tripDuration)
        writeString(date)
        writeString(timeOffset)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Service> = object : Parcelable.Creator<Service> {
            override fun createFromParcel(source: Parcel): Service = Service(source)
            override fun newArray(size: Int): Array<Service?> = arrayOfNulls(size)
        }
    }
}
