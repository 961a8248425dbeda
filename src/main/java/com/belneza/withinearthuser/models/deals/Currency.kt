/*
 * Carries a deal's currency symbol and makes it Parcelable so it can travel in an Intent or
 * Bundle, with the single string written and read in the same slot.
 */
package com.belneza.withinearthuser.models.deals

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Currency(@SerializedName("symbol") val symbol: String? = null) : Parcelable {
    /**
     * Reads back what writeToParcel wrote; a null symbol written by writeString comes back as null
     * from readString.
     */
    constructor(source: Parcel) : this(source.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(symbol)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Currency> = object : Parcelable.Creator<Currency> {
            override fun createFromParcel(source: Parcel): Currency = Currency(source)
            override fun newArray(size: Int): Array<Currency?> = arrayOfNulls(size)
        }
    }
}
