/*
 * Holds one vehicle choice of a deal, parsed by Gson and passed between screens as a Parcelable.
 */
package com.belneza.withinearthuser.models.deals

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * isSelected is declared in the body, so the generated equals, hashCode and copy ignore it.
 */
data class Vehicle(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("name") val name: String? = null
) : Parcelable {
    /**
     * Client-side selection in the pricing list; it has no JSON key and is not parcelled.
     */
    var isSelected: Boolean = false

    /**
     * id goes through readValue and a cast to Int? because writeValue stores it boxed, which keeps
     * a null id null; isSelected is not parcelled, so a restored Vehicle starts unselected.
     */
    constructor(source: Parcel) : this(source.readValue(Int::class.java.classLoader) as Int?, source.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(id)
        writeString(name)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Vehicle> = object : Parcelable.Creator<Vehicle> {
            override fun createFromParcel(source: Parcel): Vehicle = Vehicle(source)
            override fun newArray(size: Int): Array<Vehicle?> = arrayOfNulls(size)
        }
    }
}
