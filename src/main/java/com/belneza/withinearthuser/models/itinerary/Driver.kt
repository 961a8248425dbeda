/*
 * Holds a person assigned to a transfer and moves it between screens as a Parcelable; all five
 * fields are strings, written and read in one fixed order.
 */
package com.belneza.withinearthuser.models.itinerary

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A driver or rep; the keys are those of DriverDetails.
 */
data class Driver(
    @SerializedName("id") val id: String? = null,
    @SerializedName("first_name") val first_name: String? = null,
    @SerializedName("last_name") val last_name: String? = null,
    @SerializedName("image") val image: String? = null,
    @SerializedName("contact_number") val contact_number: String? = null
) : Parcelable {
    /**
     * Reads id, first_name, last_name, image and contact_number in the order writeToParcel writes
     * them; reordering either side puts values into the wrong fields.
     */
    constructor(source: Parcel) : this(source.readString(), source.readString(), source.readString(),
        source.readString(), source.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(first_name)
        writeString(last_name)
        writeString(image)
        writeString(contact_number)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Driver> = object : Parcelable.Creator<Driver> {
            // Android finds this through CREATOR, which @JvmField exposes as a static field as the
            // Parcelable contract requires.
            override fun createFromParcel(source: Parcel): Driver = Driver(source)
            override fun newArray(size: Int): Array<Driver?> = arrayOfNulls(size)
        }
    }
}
