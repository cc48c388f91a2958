/*
 * A paycheck adjustment model, filled by Gson from JSON or rebuilt from a Parcel so it can pass
 * between Android components. Every field is nullable. The Parcel constructor reads the fields
 * back in the same order in which writeToParcel writes them. The companion CREATOR is the
 * Parcelable.Creator that Android looks up to rebuild instances.
 */
package paystub.com.velvotia.paystublibrary.network.model

import android.os.Parcel
import android.os.Parcelable

class Adjustment() : Parcelable {

    var checkAdjustmentId: Long? = null

    var adjustmentId: Long? = null

    var adjustment: String? = null

    var adjustmentAmountWithheld: Double? = null

    var adjustmentAmountWithheldYtd: Double? = null

    /**
     * Sets only the name and the amount; both ids and the year-to-date amount stay null.
     */
    constructor(adjustment: String?, adjustmentAmountWithheld: Double?): this() {
        this.adjustment = adjustment
        this.adjustmentAmountWithheld = adjustmentAmountWithheld
    }

    /**
     * Must read in the same order in which writeToParcel writes; any mismatch would shift values
     * into the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        // readValue returns null for a value that was written as null, so the safe cast keeps null
        // fields null.
        checkAdjustmentId = parcel.readValue(Long::class.java.classLoader) as? Long
        adjustmentId = parcel.readValue(Long::class.java.classLoader) as? Long
        adjustment = parcel.readString()
        adjustmentAmountWithheld = parcel.readValue(Double::class.java.classLoader) as? Double
        adjustmentAmountWithheldYtd = parcel.readValue(Double::class.java.classLoader) as? Double
    }

    /**
     * writeValue records type information with each value, so nulls survive the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(checkAdjustmentId)
        parcel.writeValue(adjustmentId)
        parcel.writeString(adjustment)
        parcel.writeValue(adjustmentAmountWithheld)
        parcel.writeValue(adjustmentAmountWithheldYtd)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android finds it, and so that a caller can pass Adjustment itself as
     * the creator.
     */
    companion object CREATOR : Parcelable.Creator<Adjustment> {
        override fun createFromParcel(parcel: Parcel): Adjustment {
            return Adjustment(parcel)
        }

        override fun newArray(size: Int): Array<Adjustment?> {
            return arrayOfNulls(size)
        }
    }
}
