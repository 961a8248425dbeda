/*
 * Holds one hotel booking of the itinerary and moves it between screens as a Parcelable. Dates,
 * stars and texts stay strings as the JSON sends them, while nights and rooms are nullable Ints.
 * The Parcel constructor and writeToParcel list the eleven fields in the same order and must be
 * kept in step.
 */
package com.belneza.withinearthuser.models.itinerary

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One entry of hotel_services in the itinerary. The fields it shares with HotelService use the
 * same JSON keys.
 */
data class Hotel(
    @SerializedName("id") val id: String? = null,
    @SerializedName("check_in_date") val checkInDay: String? = null,
    @SerializedName("check_out_date") val checkoutDay: String? = null,
    @SerializedName("hotel_name") val name: String? = null,
    @SerializedName("stars") val stars: String? = null,
    @SerializedName("address") val address: String? = null,
    @SerializedName("guest_name") val guestName: String? = null,
    @SerializedName("hotel_night") val hotel_night: Int? = null,
    @SerializedName("room_count") val rooms: Int? = null,
    @SerializedName("client_remark") val clientRemark: String? = null,
    @SerializedName("cmf_no") val confirmationNumber: String? = null
) : Parcelable {
    /**
     * The eighth and ninth values are hotel_night and rooms; they use readValue with a cast to
     * Int? because writeValue boxes them, so a missing count stays null instead of becoming 0.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString()
    )

    /**
     * This order is the contract for the constructor above: id, check-in, check-out, name, stars,
     * address, guest, nights, rooms, remark, confirmation number. A new field must go in at the
     * same position on both sides.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(checkInDay)
        writeString(checkoutDay)
        writeString(name)
        writeString(stars)
        writeString(address)
        writeString(guestName)
        // writeValue writes a type tag before the value, which is how null and 0 remain distinct.
        writeValue(hotel_night)
        writeValue(rooms)
        writeString(clientRemark)
        writeString(confirmationNumber)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Hotel> = object : Parcelable.Creator<Hotel> {
            override fun createFromParcel(source: Parcel): Hotel = Hotel(source)
            override fun newArray(size: Int): Array<Hotel?> = arrayOfNulls(size)
        }
    }
}
