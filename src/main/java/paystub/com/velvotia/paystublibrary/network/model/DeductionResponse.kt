/*
 * A list of Tax entries plus a total count, able to pass through a Parcel. It extends Item, and
 * the list goes before the count in both directions.
 */
package paystub.com.velvotia.paystublibrary.network.model

import android.os.Parcel
import android.os.Parcelable

class DeductionResponse() : Item(), Parcelable {

    var data: List<Tax>? = null

    var totalCount: Int? = null

    constructor(data: List<Tax>?): this() {
        this.data = data
    }

    constructor(parcel: Parcel) : this() {
        // Tax resolves to its companion creator; a list written as null reads back as null.
        data = parcel.createTypedArrayList(Tax)
        totalCount = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    /**
     * Must keep the same order as the Parcel constructor reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(data)
        parcel.writeValue(totalCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeductionResponse> {
        override fun createFromParcel(parcel: Parcel): DeductionResponse {
            return DeductionResponse(parcel)
        }

        override fun newArray(size: Int): Array<DeductionResponse?> {
            return arrayOfNulls(size)
        }
    }
}
