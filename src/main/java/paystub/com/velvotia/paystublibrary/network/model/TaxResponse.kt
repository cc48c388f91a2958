/*
 * Holds a list of Tax entries with an optional total count and carries both through an Android
 * Parcel; the parcel constructor must read the list first and the count second, the same order
 * writeToParcel writes them.
 */
package paystub.com.velvotia.paystublibrary.network.model

import android.os.Parcel
import android.os.Parcelable

class TaxResponse : Item, Parcelable {
    var data: List<Tax>? = null

    var totalCount: Int? = null

    constructor() {}

    constructor(data: List<Tax>?) {
        this.data = data
    }

    constructor(parcel: Parcel) {
        // Tax's CREATOR companion rebuilds each entry of the list.
        data = parcel.createTypedArrayList(Tax)
        totalCount = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(data)
        parcel.writeValue(totalCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TaxResponse> {
        override fun createFromParcel(parcel: Parcel): TaxResponse {
            return TaxResponse(parcel)
        }

        override fun newArray(size: Int): Array<TaxResponse?> {
            return arrayOfNulls(size)
        }
    }
}
