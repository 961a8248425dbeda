/*
 * Holds an itinerary's hotel and transfer lists, filled from JSON by Gson and made Parcelable so
 * the whole object can travel between Android components in one piece.
 */
package com.belneza.withinearthuser.models.itinerary

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Itinerary (

	@SerializedName("hotel_services") val hotelList : ArrayList<Hotel>? = null,
	@SerializedName("transfer_services") val transfer_services : ArrayList<TransferService>? = null
) :Parcelable{
    /**
     * Reads the two lists back in the same order writeToParcel wrote them; swapping either order
     * would misread the parcel.
     */
    constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(Hotel.CREATOR),
            parcel.createTypedArrayList(TransferService.CREATOR)) {
    }

    /**
     * A null list is written as a marker and comes back as null rather than as an empty list.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(hotelList)
        parcel.writeTypedList(transfer_services)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Itinerary> {
        override fun createFromParcel(parcel: Parcel): Itinerary {
            return Itinerary(parcel)
        }

        override fun newArray(size: Int): Array<Itinerary?> {
            return arrayOfNulls(size)
        }
    }
}
