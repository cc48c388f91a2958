/*
 * A list of adjustments plus a total count, able to pass through a Parcel. It extends Item, and it
 * writes and reads the list before the count.
 */
package paystub.com.velvotia.paystublibrary.network.model

import android.os.Parcel
import android.os.Parcelable

class AdjustmentResponse() : Item(), Parcelable {

    var data: List<Adjustment>? = null

    var totalCount: Int? = null

    constructor(data: List<Adjustment>?): this() {
        this.data = data
    }

    constructor(parcel: Parcel) : this() {
        // Adjustment resolves to its CREATOR companion; a list written as null comes back null.
        data = parcel.createTypedArrayList(Adjustment)
        totalCount = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    /**
     * The list comes first here, matching the read order in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(data)
        parcel.writeValue(totalCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdjustmentResponse> {
        override fun createFromParcel(parcel: Parcel): AdjustmentResponse {
            return AdjustmentResponse(parcel)
        }

        override fun newArray(size: Int): Array<AdjustmentResponse?> {
            return arrayOfNulls(size)
        }
    }
}
