/*
 * Holds an image and title pair and makes it Parcelable so Android can pass it between components.
 */
package com.belneza.withinearthuser.models.home

import android.os.Parcel
import android.os.Parcelable

data class Place(val  image :String,val title:String):Parcelable{
    /**
     * Reads the image and then the title, the same order writeToParcel writes them; a null string
     * throws at !!.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(image)
        writeString(title)

    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Place> = object : Parcelable.Creator<Place> {
            override fun createFromParcel(source: Parcel): Place = Place(source)
            override fun newArray(size: Int): Array<Place?> = arrayOfNulls(size)
        }
    }

}
