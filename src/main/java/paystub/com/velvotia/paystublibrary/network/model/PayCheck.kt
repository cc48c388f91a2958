package paystub.com.velvotia.paystublibrary.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * Built by Gson from JSON and passed between Android components as a Parcelable, so the parcel
 * layout below must stay in step with writeToParcel.
 */
class PayCheck : Item, Parcelable {
    /** The unique identifier of the <paycheck>.  */
    var paycheckId: Long? = null

    /** The check number of the <paycheck>  */
    var checkNumber: Int? = null

    /** The status of the <paycheck>.  */
    var checkStatus: String? = null

    /** The gross pay of the <paycheck>  */
    var grossPay: Double? = null

    /** The total adjustment withheld of the <paycheck>  */
    var totalAdjustmentAmountWithheld: Double? = null

    /** The net pay of the <paycheck>  */
    var netPay: Double? = null

    /** The total employee tax withheld of the <paycheck>  */
    var totalEmployeeTaxAmountWithheld: Double? = null

    /** The total hours of the <paycheck>  */
    var totalHours: Double? = null

    /** The check date of the <paycheck>  */
    @SerializedName(value = "checkDate")
    var checkDateString: String? = null

    /** The employer id of the <paycheck>  */
    var employerId: Int? = null

    /** The employer of the <paycheck>  */
    var employer: String? = null

    /** The adjustments of the <paycheck>   */
    var adjustments: AdjustmentResponse? = null

    /** The taxes of the <paycheck>  */
    var taxes: TaxResponse? = null

    /** The deductions of the <paycheck>   */
    var deductions: DeductionResponse? = null

    /** The description of the <paycheck>   */
    var description: String? = null

    constructor()

    /**
     * paycheckId, checkStatus, employerId and employer are not taken here and stay null.
     */
    constructor(
        checkNumber: Int?,
        grossPay: Double?,
        totalAdjustmentAmountWithheld: Double?,
        netPay: Double?,
        totalEmployeeTaxAmountWithheld: Double?,
        totalHours: Double?,
        checkDateString: String?,
        localCheckDate: DateTime?,
        adjustments: AdjustmentResponse?,
        taxes: TaxResponse?,
        deductions: DeductionResponse?,
        description: String?
    ) {
        this.checkNumber = checkNumber
        this.grossPay = grossPay
        this.totalAdjustmentAmountWithheld = totalAdjustmentAmountWithheld
        this.netPay = netPay
        this.totalEmployeeTaxAmountWithheld = totalEmployeeTaxAmountWithheld
        this.totalHours = totalHours
        this.checkDateString = checkDateString
        this.localCheckDate = localCheckDate
        this.adjustments = adjustments
        this.taxes = taxes
        this.deductions = deductions
        this.description = description
    }

    /** Always parsed from the check date string; the stored value is not read back. */
    var localCheckDate: DateTime? = null
        get() {
            // Any string that DateTime.parse rejects yields null instead of throwing, so callers
            // must handle a missing date.
            if (checkDateString != null) {
                try {
                    return DateTime.parse(checkDateString)
                } catch (e: Exception) {
                }

                return null
            }
            return null
        }

    /**
     * Fields are read in exactly the order writeToParcel writes them; adding, removing or
     * reordering one side shifts every later read. localCheckDate is not written, since its getter
     * rebuilds it from checkDateString.
     */
    constructor(parcel: Parcel) {
        paycheckId = parcel.readValue(Long::class.java.classLoader) as? Long
        checkNumber = parcel.readValue(Int::class.java.classLoader) as? Int
        checkStatus = parcel.readString()
        grossPay = parcel.readValue(Double::class.java.classLoader) as? Double
        totalAdjustmentAmountWithheld = parcel.readValue(Double::class.java.classLoader) as? Double
        netPay = parcel.readValue(Double::class.java.classLoader) as? Double
        totalEmployeeTaxAmountWithheld = parcel.readValue(Double::class.java.classLoader) as? Double
        totalHours = parcel.readValue(Double::class.java.classLoader) as? Double
        checkDateString = parcel.readString()
        employerId = parcel.readValue(Int::class.java.classLoader) as? Int
        employer = parcel.readString()
        adjustments = parcel.readParcelable(AdjustmentResponse::class.java.classLoader)
        taxes = parcel.readParcelable(TaxResponse::class.java.classLoader)
        deductions = parcel.readParcelable(DeductionResponse::class.java.classLoader)
        description = parcel.readString()
    }

    /**
     * writeValue tags each boxed number, so a null survives the round trip and the as? casts read
     * it back as null rather than zero.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(paycheckId)
        parcel.writeValue(checkNumber)
        parcel.writeString(checkStatus)
        parcel.writeValue(grossPay)
        parcel.writeValue(totalAdjustmentAmountWithheld)
        parcel.writeValue(netPay)
        parcel.writeValue(totalEmployeeTaxAmountWithheld)
        parcel.writeValue(totalHours)
        parcel.writeString(checkDateString)
        parcel.writeValue(employerId)
        parcel.writeString(employer)
        parcel.writeParcelable(adjustments, flags)
        parcel.writeParcelable(taxes, flags)
        parcel.writeParcelable(deductions, flags)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through a static field named CREATOR, which naming the companion
     * provides.
     */
    companion object CREATOR : Parcelable.Creator<PayCheck> {
        override fun createFromParcel(parcel: Parcel): PayCheck {
            return PayCheck(parcel)
        }

        override fun newArray(size: Int): Array<PayCheck?> {
            return arrayOfNulls(size)
        }
    }
}
