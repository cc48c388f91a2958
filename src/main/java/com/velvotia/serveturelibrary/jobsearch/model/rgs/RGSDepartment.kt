/*
 * Carries a department brand code that Gson fills and that can pass between Android components as
 * a Parcelable. The parcel constructor must read fields in the order writeToParcel writes them.
 */
package com.velvotia.serveturelibrary.jobsearch.model.rgs

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class RGSDepartment() : Parcelable {

    @SerializedName("BrandCode") var brandCode: String? =null

    /**
     * This reads the single string that writeToParcel writes. Adding a field means changing both
     * methods in the same order.
     */
    constructor(parcel: Parcel) : this() {
        brandCode = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(brandCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a field named CREATOR to rebuild instances, hence the companion's name.
     */
    companion object CREATOR : Parcelable.Creator<RGSDepartment> {
        override fun createFromParcel(parcel: Parcel): RGSDepartment {
            return RGSDepartment(parcel)
        }

        override fun newArray(size: Int): Array<RGSDepartment?> {
            return arrayOfNulls(size)
        }

    }
}
