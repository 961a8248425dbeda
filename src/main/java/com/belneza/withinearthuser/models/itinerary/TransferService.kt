package com.belneza.withinearthuser.models.itinerary

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One day of the itinerary (date is yyyy-MM-dd) with that day's services. Not to be confused with
 * TranferService, the service master record.
 */
data class TransferService(
    @SerializedName("date") val date: String? = null,
    @SerializedName("service") val service: ArrayList<Service>? = null
) : Parcelable {
    constructor(source: Parcel) : this(source.readString(), source.createTypedArrayList(Service.CREATOR))

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(date)
        writeTypedList(service)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransferService> = object : Parcelable.Creator<TransferService> {
            override fun createFromParcel(source: Parcel): TransferService = TransferService(source)
            override fun newArray(size: Int): Array<TransferService?> = arrayOfNulls(size)
        }
    }
}
