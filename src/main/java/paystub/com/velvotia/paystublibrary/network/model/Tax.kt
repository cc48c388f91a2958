package paystub.com.velvotia.paystublibrary.network.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One entry of a TaxResponse list; its fields are written and read in the same fixed order.
 */
class Tax : Parcelable {

    /** The unique identifier of the <Tax>.  */
    var checkTaxId: Long? = null

    /** The taxable amount of the <Tax>.  */
    var taxableAmount: Double? = null

    /** The tax amount withheld of the <Tax>.  */
    var taxAmountWithheld: Double? = null

    /** The tax jurisdiction gross amount of the <Tax>.  */
    var taxJurisdictionGrossAmount: Double? = null

    /** The tax jurisdiction gross amount ytd of the <Tax>.  */
    var taxJurisdictionGrossAmountYtd: Double? = null

    /** The taxable amount ytd of the <Tax>.  */
    var taxableAmountYtd: Double? = null

    /** The tax amount withheld ytd of the <Tax>.  */
    var taxAmountWithheldYtd: Double? = null

    /** The tax jurisdiction id of the <Tax>.  */
    var taxJurisdictionId: Long? = null

    /** The tax jurisdiction of the <Tax>.  */
    var taxJurisdiction: String? = null

    /** The allowances of the <Tax>.  */
    var allowances: Double? = null

    /** The additional allowances of the <Tax>.  */
    var additionalAllowances: Double? = null

    constructor()

    /**
     * Only the withheld amount and jurisdiction are set; ids, YTD totals and allowances stay null.
     */
    constructor(
        taxAmountWithheld: Double?,
        taxJurisdiction: String?
    ) {
        this.taxAmountWithheld = taxAmountWithheld
        this.taxJurisdiction = taxJurisdiction
    }

    /**
     * Must mirror writeToParcel field for field; one mismatch misreads every following value.
     */
    constructor(parcel: Parcel) {
        checkTaxId = parcel.readValue(Long::class.java.classLoader) as? Long
        taxableAmount = parcel.readValue(Double::class.java.classLoader) as? Double
        taxAmountWithheld = parcel.readValue(Double::class.java.classLoader) as? Double
        taxJurisdictionGrossAmount = parcel.readValue(Double::class.java.classLoader) as? Double
        taxJurisdictionGrossAmountYtd = parcel.readValue(Double::class.java.classLoader) as? Double
        taxableAmountYtd = parcel.readValue(Double::class.java.classLoader) as? Double
        taxAmountWithheldYtd = parcel.readValue(Double::class.java.classLoader) as? Double
        taxJurisdictionId = parcel.readValue(Long::class.java.classLoader) as? Long
        taxJurisdiction = parcel.readString()
        allowances = parcel.readValue(Double::class.java.classLoader) as? Double
        additionalAllowances = parcel.readValue(Double::class.java.classLoader) as? Double
    }

    /**
     * Nullable numbers use writeValue rather than writeDouble or writeLong so that null stays
     * distinct from zero.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(checkTaxId)
        parcel.writeValue(taxableAmount)
        parcel.writeValue(taxAmountWithheld)
        parcel.writeValue(taxJurisdictionGrossAmount)
        parcel.writeValue(taxJurisdictionGrossAmountYtd)
        parcel.writeValue(taxableAmountYtd)
        parcel.writeValue(taxAmountWithheldYtd)
        parcel.writeValue(taxJurisdictionId)
        parcel.writeString(taxJurisdiction)
        parcel.writeValue(allowances)
        parcel.writeValue(additionalAllowances)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The static CREATOR field is how Android rebuilds a Tax; TaxResponse also passes this
     * companion to createTypedArrayList.
     */
    companion object CREATOR : Parcelable.Creator<Tax> {
        override fun createFromParcel(parcel: Parcel): Tax {
            return Tax(parcel)
        }

        override fun newArray(size: Int): Array<Tax?> {
            return arrayOfNulls(size)
        }
    }
}
