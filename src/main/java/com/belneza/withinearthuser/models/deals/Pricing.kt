/*
 * Describes one price option for a deal that Gson fills from snake_case JSON keys, with every
 * field optional. It nests Currency and Vehicle parcelables. writeToParcel writes the ten fields
 * in a fixed order, and the Parcel constructor must read them back in that same order.
 */
package com.belneza.withinearthuser.models.deals

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Pricing(

    @SerializedName("min_pax")
    val minPax: Int? = null,
    @SerializedName("price")
    val price: String? = null,
    @SerializedName("max_pax")
    val maxPax: Int? = null,
    @SerializedName("today_activity_id")
    val todayActivityId: Int? = null,
    @SerializedName("is_sharing")
    val isSharing: Int? = null,
    @SerializedName("currency")
    val currency: Currency? = null,
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("vehicle_id")
    val vehicleId: Int? = null,
    @SerializedName("currency_id")
    val currencyId: Int? = null,
    @SerializedName("vehicle")
    val vehicle: Vehicle? = null
) : Parcelable {
    /**
     * Nullable Ints use readValue rather than readInt, so a null written by writeValue comes back
     * as null. The cast to Int? unboxes the boxed Integer.
     */
    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readParcelable<Currency>(Currency::class.java.classLoader),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readParcelable<Vehicle>(Vehicle::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(minPax)
        writeString(price)
        writeValue(maxPax)
        writeValue(todayActivityId)
        writeValue(isSharing)
        // writeParcelable records the class name before the data, or a null marker. This is why
        // the constructor needs a class loader to read it back.
        writeParcelable(currency, 0)
        writeValue(id)
        writeValue(vehicleId)
        writeValue(currencyId)
        writeParcelable(vehicle, 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Pricing> = object : Parcelable.Creator<Pricing> {
            override fun createFromParcel(source: Parcel): Pricing = Pricing(source)
            override fun newArray(size: Int): Array<Pricing?> = arrayOfNulls(size)
        }
    }


}
