/*
 * Holds one job search result in private backing fields. Reads go through open properties and
 * getters that subclasses can override, and writes go through setters, many of which ignore null
 * and keep the existing value. The item crosses component boundaries as a Parcelable:
 * writeToParcel and the Parcel constructor move the same fields in the same order, and CREATOR
 * rebuilds it. copy reads through the overridable getters to produce a plain BaseJobSearchItem.
 * The AvailableListItem overrides return fixed defaults, except getRequest, which carries the job
 * order id.
 */
package com.velvotia.serveturelibrary.jobsearch.model

import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.maps.model.LatLng
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHCategory
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSDepartment
import com.velvotia.serveturelibrary.model.AvailableListItem
import com.velvotia.serveturelibrary.model.Request

/**
 * Open so subclasses can supply values through overridden properties; the no-argument constructor
 * leaves every field null or 0.
 */
open class BaseJobSearchItem() : Parcelable, AvailableListItem {

    private var baseOrderId: Long? = null
    private var baseJobOrderId: Long = 0
    private var baseMunicipality: String? = null
    private var baseRegion: String? = null
    // Keeps only the part before the first "-"
    private var basePostalCode: String? = null
        set(value) {
            // For "12345-6789" this stores "12345"; a value with no "-" is kept whole, and null
            // stays null. The setter also runs on the assignments in the Parcel constructor and in
            // copy.
            field = value?.split("-")?.get(0)
        }
    private var baseDateOrderTaken: String? = null
    private var baseStartDate: String? = null
    private var baseJobTitle: String? = null
    private var baseJobDescription: String? = null
    private var baseCategoryList: ArrayList<BHCategory>? = null
    private var baseCategory: String? = null
    private var basePayRate: Double? = null
    private var baseOrderType: String? = null
    private var baseJobOrderType: String? = null
    private var basePayFrequency: String? = null
    private var baseBranchName: String? = null
    private var basejobAddress: ExternalJobsAddress? = null
    private var baseSkills: ArrayList<String>? = null
    /**
     * Non-null, with 0 as the default; SearchAdapter shows 0 as "-".
     */
    private var baseDistance: Int = 0;
    /**
     * Public, unlike the other fields, so callers can assign it directly and skip the null check
     * in setLatLong.
     */
    var baseLatLng: LatLng? = null
    private var baseJobBoardUrl: String? = null
    private var baseLocationString: String? = null
    private var baseJobSubmissionId: Long = 0
    private var baseBrandCode: String? = null
    private var basePrimaryOwnerId: Int? = null
    private var baseCandidateId: Long = 0
    private var baseDepartment: RGSDepartment? = null

    /**
     * Reads must follow the order and types of writeToParcel exactly; one mismatch shifts every
     * later field. Nullable Long, Double and Int values go through readValue, which can restore
     * null, while non-null ids use readLong and readInt.
     */
    constructor(parcel: Parcel) : this() {
        baseOrderId = parcel.readValue(Long::class.java.classLoader) as? Long
        baseJobOrderId = parcel.readLong()
        baseMunicipality = parcel.readString()
        baseRegion = parcel.readString()
        baseDateOrderTaken = parcel.readString()
        baseStartDate = parcel.readString()
        baseJobTitle = parcel.readString()
        baseJobDescription = parcel.readString()
        baseCategory = parcel.readString()
        basePayRate = parcel.readValue(Double::class.java.classLoader) as? Double
        baseOrderType = parcel.readString()
        baseJobOrderType = parcel.readString()
        basePayFrequency = parcel.readString()
        baseBranchName = parcel.readString()
        baseDistance = parcel.readInt()
        baseLatLng = parcel.readParcelable(LatLng::class.java.classLoader)
        baseJobBoardUrl = parcel.readString()
        baseLocationString = parcel.readString()
        baseJobSubmissionId = parcel.readLong()
        baseBrandCode = parcel.readString()
        basePrimaryOwnerId = parcel.readValue(Int::class.java.classLoader) as? Int
        baseCandidateId = parcel.readLong()
        baseDepartment = parcel.readParcelable(com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSDepartment::class.java.classLoader)
        basePostalCode = parcel.readString()
    }

    open val orderId: Long? get() {
        return baseOrderId
    }

    fun setOrderId(baseId: Long?) {
        baseOrderId = baseId
    }

    open val jobOrderId: Long? get() {
        return baseJobOrderId
    }

    open val municipality: String? get() {
        return baseMunicipality
    }

    /**
     * Null is ignored and the previous value is kept, so this setter cannot clear the field.
     * setStartDate, setJobTitle and setPrimaryOwnerId, by contrast, do store null.
     */
    fun setMunicipality(bhMunicipality: String?) {
        if (bhMunicipality != null)
            this.baseMunicipality = bhMunicipality
    }

    open val region: String? get() {
        return baseRegion
    }

    fun setRegion(bhRegion: String?) {
        if (bhRegion != null) {
            baseRegion = bhRegion
        }
    }

    open val postalCode: String? get() {
        return basePostalCode
    }

    fun setPostalCode(postalCode: String?) {
        if (postalCode != null) {
            basePostalCode = postalCode
        }
    }

    open val dateOrTake: String? get() {
        return baseDateOrderTaken
    }

    open val startDate: String? get() {
        return baseStartDate
    }

    open fun setStartDate(startDate: String?) {
        baseStartDate = startDate
    }

    open val jobTitle: String? get() {
        return baseJobTitle
    }

    open fun setJobTitle(jobTitle: String?) {
        baseJobTitle = jobTitle
    }

    open val jobDescription: String? get() {
        return baseJobDescription
    }

    open val category: String? get() {
        return baseCategory
    }

    open val payRate: Double? get() {
        return basePayRate
    }

    open fun setPayRate(payRate: Double?) {
        if (payRate != null)
            basePayRate = payRate
    }

    open val Categories: ArrayList<BHCategory>? get() {
        return baseCategoryList
    }

    fun setLocation(location: String?) {
        baseLocationString = location
    }

    open fun getLocationString(): String? {
        return baseLocationString
    }

    /**
     * Declared nullable for subclasses; the base value is never null and defaults to 0.
     */
    open val distance: Int? get() {
        return baseDistance
    }

    open fun setDistance(distance: Int?) {
        if (distance != null)
            baseDistance = distance
    }

    fun setDescription(jobDescription : String?) {
        if (jobDescription != null)
            baseJobDescription = jobDescription
    }

    open val latLong: LatLng? get() {
        return baseLatLng
    }

    fun setLatLong(latLng: LatLng?) {
        if (latLng != null)
            baseLatLng = latLng
    }

    open fun getJobSubmissionId(): Long {
        return baseJobSubmissionId
    }

    open fun setJobSubmissionId(jobSubmissionId: Long) {
        baseJobSubmissionId = jobSubmissionId
    }

    open val brandCode: String? get() {
        return baseBrandCode
    }

    fun setBrandCode(brandCode: String?) {
        if (brandCode != null) {
            baseBrandCode = brandCode
        }
    }

    open val primaryOwnerId: Int? get() {
        return basePrimaryOwnerId
    }

    open fun setPrimaryOwnerId(primaryOwnerId: Int?) {
        basePrimaryOwnerId = primaryOwnerId
    }

    open fun getCandidateId(): Long? {
        return baseCandidateId
    }

    open val RGSDepartment: RGSDepartment? get() {
        return baseDepartment
    }

    fun setRGSDepartment(department: RGSDepartment?) {
        baseDepartment = department
    }

    /**
     * These AvailableListItem overrides return fixed values: position (0, 0), ids and expiry 0,
     * and isJob true; appendRequest does nothing.
     */
    override fun getWhenType(): Int {
        return 0
    }

    override fun getPosition(): LatLng {
        return LatLng(0.0, 0.0)
    }

    override fun getJobId(): Int = 0

    override fun getJobInstanceId(): Int = 0

    override fun getTimeTilExpires(): Long = 0

    override fun isJob(): Boolean = true

    override fun appendRequest(request: Request?) {}

    /**
     * Only jobOrderId is filled in. toInt keeps the low 32 bits of the Long, so an id above
     * Int.MAX_VALUE comes out as a different number.
     */
    override fun getRequest(): Request {
        val request = Request()
        request.jobOrderId = baseJobOrderId.toInt()
        return request
    }

    /**
     * Reads through the open getters, so values from a subclass's overridden properties land in
     * the backing fields of a plain BaseJobSearchItem. The category list, skills, address, LatLng
     * and department are shared by reference, not duplicated.
     */
    fun copy(): BaseJobSearchItem {
        val jobItem = BaseJobSearchItem()
        jobItem.setOrderId(orderId)
        jobItem.baseMunicipality = municipality
        jobItem.baseRegion = region
        // Passes through the postal code setter again; a value that is already trimmed stays the
        // same.
        jobItem.basePostalCode = postalCode
        jobItem.baseDateOrderTaken = dateOrTake
        jobItem.setStartDate(startDate)
        jobItem.setJobTitle(jobTitle)
        jobItem.baseJobDescription = jobDescription
        jobItem.baseCategory = category
        jobItem.baseCategoryList = Categories
        jobItem.basePayRate = payRate
        jobItem.baseOrderType = baseOrderType
        jobItem.baseJobOrderType = baseJobOrderType
        jobItem.basePayFrequency = basePayFrequency
        jobItem.baseBranchName = baseBranchName
        jobItem.basejobAddress = basejobAddress
        jobItem.baseSkills = baseSkills
        // setDistance and setLatLong skip null, so a null from an overriding getter leaves the new
        // item's defaults of 0 and null.
        jobItem.setDistance(distance)
        jobItem.setLatLong(latLong)
        jobItem.baseJobBoardUrl = baseJobBoardUrl
        jobItem.baseLocationString = getLocationString()
        jobItem.baseBrandCode = brandCode
        jobItem.basePrimaryOwnerId = primaryOwnerId
        // The elvis operator falls back to 0 for an override that returns null, because the
        // backing field is non-null.
        jobItem.baseCandidateId = getCandidateId() ?: 0
        jobItem.baseDepartment = RGSDepartment
        return jobItem
    }

    /**
     * This field order is the format shared with the Parcel constructor; a field added here must
     * be read at the same place there. writeValue tags the type, so nullable numbers can come back
     * as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(baseOrderId)
        parcel.writeLong(baseJobOrderId)
        parcel.writeString(baseMunicipality)
        parcel.writeString(baseRegion)
        parcel.writeString(baseDateOrderTaken)
        parcel.writeString(baseStartDate)
        parcel.writeString(baseJobTitle)
        parcel.writeString(baseJobDescription)
        parcel.writeString(baseCategory)
        parcel.writeValue(basePayRate)
        parcel.writeString(baseOrderType)
        parcel.writeString(baseJobOrderType)
        parcel.writeString(basePayFrequency)
        parcel.writeString(baseBranchName)
        parcel.writeInt(baseDistance)
        parcel.writeParcelable(baseLatLng, flags)
        parcel.writeString(baseJobBoardUrl)
        parcel.writeString(baseLocationString)
        parcel.writeLong(baseJobSubmissionId)
        parcel.writeString(baseBrandCode)
        parcel.writeValue(basePrimaryOwnerId)
        parcel.writeLong(baseCandidateId)
        parcel.writeParcelable(baseDepartment, flags)
        parcel.writeString(basePostalCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the companion shows up as the static CREATOR field that Parcelable lookup
     * needs; newArray only allocates null slots.
     */
    companion object CREATOR : Parcelable.Creator<BaseJobSearchItem> {
        override fun createFromParcel(parcel: Parcel): BaseJobSearchItem {
            return BaseJobSearchItem(parcel)
        }

        override fun newArray(size: Int): Array<BaseJobSearchItem?> {
            return arrayOfNulls(size)
        }
    }
}
