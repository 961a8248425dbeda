/*
 * Holds a deal's localized texts and makes them Parcelable. The Parcel constructor reads eight
 * strings in the order writeToParcel writes them, so the two must change together: moving or
 * adding a field on only one side shifts every later value into the wrong property.
 */
package com.belneza.withinearthuser.models.deals

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Translation(
    @SerializedName("title") val title: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("discount") val discount: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("notes") val notes: String? = null,
    @SerializedName("html") val html: String? = null,
    @SerializedName("html_data") val htmlData: String? = null,
    @SerializedName("category_name") val categoryName: String? = null
) : Parcelable {
    /**
     * Arguments are positional: the first readString fills title and the eighth fills
     * categoryName.
     */
    constructor(source: Parcel) : this(source.readString(), source.readString(), source.readString(),
        source.readString(), source.readString(), source.readString(), source.readString(), source.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeString(name)
        writeString(discount)
        writeString(description)
        writeString(notes)
        writeString(html)
        writeString(htmlData)
        writeString(categoryName)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Translation> = object : Parcelable.Creator<Translation> {
            override fun createFromParcel(source: Parcel): Translation = Translation(source)
            override fun newArray(size: Int): Array<Translation?> = arrayOfNulls(size)
        }
    }
}
