/*
 * Holds one named category of deals that Gson fills from the id, category_name and deals keys, and
 * makes it Parcelable so it can be passed between Android components. The Parcel constructor and
 * writeToParcel must handle the fields in the same order, because the parcel is read back by
 * position.
 */
package com.belneza.withinearthuser.models.deals

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DealsCategories(
    @SerializedName("id")
    val id: String,
    @SerializedName("category_name")
    val categoryName: String,
    @SerializedName("deals")
    val dealList: ArrayList<DealData>
) : Parcelable {
    /**
     * A missing string or list is replaced with an empty value instead of null, so the non-null
     * properties always hold something.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString() ?: "",
        source.createTypedArrayList(DealData.CREATOR) ?: arrayListOf()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(categoryName)
        writeTypedList(dealList)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DealsCategories> =
            object : Parcelable.Creator<DealsCategories> {
                override fun createFromParcel(source: Parcel): DealsCategories =
                    DealsCategories(source)

                override fun newArray(size: Int): Array<DealsCategories?> = arrayOfNulls(size)
            }
    }
}
