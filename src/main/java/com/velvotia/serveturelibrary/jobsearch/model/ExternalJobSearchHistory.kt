/*
 * Stores one past search text with its date, made Parcelable so it can travel in bundles. Fields
 * are written and read in the same order, searchText then date; the parcel constructor asserts
 * both are non-null and throws otherwise.
 */
package com.velvotia.serveturelibrary.jobsearch.model

import android.os.Parcel
import android.os.Parcelable

class ExternalJobSearchHistory(var searchText: String, var date: String) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(searchText)
        parcel.writeString(date)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExternalJobSearchHistory> {
        override fun createFromParcel(parcel: Parcel): ExternalJobSearchHistory {
            return ExternalJobSearchHistory(parcel)
        }

        override fun newArray(size: Int): Array<ExternalJobSearchHistory?> {
            return arrayOfNulls(size)
        }
    }


}
