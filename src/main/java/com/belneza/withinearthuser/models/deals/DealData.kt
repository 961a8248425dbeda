/*
 * Holds one deal, hotel or vendor record as parsed by Gson from JSON keys, and carries it between
 * Android components as a Parcelable. The same class nests inside itself through hotel, vendor and
 * the deals list, so a single record can hold a tree of records. The parcel constructor and
 * writeToParcel must handle fields in exactly the same order and with the same types. CREATOR
 * rebuilds instances through the parcel constructor.
 */
package com.belneza.withinearthuser.models.deals

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DealData(
        @SerializedName("id") val id: String,
        @SerializedName("hotel_id") val hotelId: String,
        @SerializedName("hotel") var hotel: DealData?,
        @SerializedName("name") var name: String = "",
        @SerializedName("lat") val latitude: String,
        @SerializedName("lng") val longitude: String,
        @SerializedName("expire_at") val expireAt: String,
        @SerializedName("title") val title: String,
        @SerializedName("discount") val dealDiscount: String,
        @SerializedName("description") val dealDesc: String,
        @SerializedName("image") val image: String,
        val isOpen: Boolean = true,
        @SerializedName("open_weekday") val openDay: Int = 0,
        @SerializedName("close_weekday") val closeDay: Int = 0,
        @SerializedName("open_time") val openTime: String,
        @SerializedName("close_time") val closeTime: String,
        @SerializedName("speciality_title") val specialityTitle: String = "ghg",
        @SerializedName("speciality_description") val specialityDescription: String,
        @SerializedName("phone") val contactNumber: String,
        @SerializedName("notes") val notes: String,
        @SerializedName("duration") val duration: Int,
        @SerializedName("pricing") val pricing: List<Pricing>?,
        @SerializedName("deals") var deals: MutableList<DealData>? = mutableListOf(),
        @SerializedName("vendor") var vendor: DealData? = null,
        @SerializedName("translation") val translation: List<Translation>?,
        @SerializedName("average_cost") val averageCost: String,
        @SerializedName("cmf_no") val hotelCmfNo: String
):Parcelable {
    // Reads fields back in the order writeToParcel writes them, so adding or reordering a field
    // means changing both places. Null strings become "", so the non-null String properties stay
    // non-null. Nested hotel and vendor records are read recursively with this class's loader.
    constructor(source: Parcel) : this(
            source.readString()?:"",
            source.readString()?:"",
            source.readParcelable<DealData>(DealData::class.java.classLoader),
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            1 == source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readInt(),
            source.createTypedArrayList(Pricing.CREATOR),
            source.createTypedArrayList(CREATOR),
            source.readParcelable<DealData>(DealData::class.java.classLoader),
            source.createTypedArrayList(Translation.CREATOR),
            source.readString()?:"",
        source.readString()?:"") {
    }

    // The sequence is: 11 strings (with hotel third as a nested parcelable), isOpen, two weekday
    // ints, six strings, duration, three lists with vendor between them, then two strings.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(hotelId)
        // Writing null here is read back as a null hotel by readParcelable.
        writeParcelable(hotel, 0)
        writeString(name)
        writeString(latitude)
        writeString(longitude)
        writeString(expireAt)
        writeString(title)
        writeString(dealDiscount)
        writeString(dealDesc)
        writeString(image)
        // Parcel has no plain boolean call, so isOpen is stored as 1 or 0.
        writeInt((if (isOpen) 1 else 0))
        writeInt(openDay)
        writeInt(closeDay)
        writeString(openTime)
        writeString(closeTime)
        writeString(specialityTitle)
        writeString(specialityDescription)
        writeString(contactNumber)
        writeString(notes)
        writeInt(duration)
        writeTypedList(pricing)
        writeTypedList(deals)
        writeParcelable(vendor,0)
        writeTypedList(translation)
        writeString(averageCost)
        writeString(hotelCmfNo)
    }

    // Returns 0 because no field holds a file descriptor.
    override fun describeContents() = 0

    companion object {
        /**
         * An empty deal, for code that fills in a few fields itself.
         */
        fun newInstance() = DealData("", "", null, latitude = "", longitude = "", expireAt = "", title = "",
                dealDiscount = "", dealDesc = "", image = "", openTime = "", closeTime = "",
                specialityDescription = "", contactNumber = "", notes = "", duration = 0, pricing = null,
                translation = null, averageCost = "", hotelCmfNo = "")

        @JvmField
        val CREATOR: Parcelable.Creator<DealData> = object : Parcelable.Creator<DealData> {
            override fun createFromParcel(source: Parcel): DealData = DealData(source)
            // Fills the new array with nulls, and the parcel framework stores the created items in
            // it.
            override fun newArray(size: Int): Array<DealData?> = arrayOfNulls(size)
        }
    }

}
