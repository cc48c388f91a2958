/*
 * Loads pay checks for a pay-list screen and hands them to the attached IPayListInterface. setData
 * stores the employee id, base URL and auth token in the DataManager singleton and builds the
 * service for the current app, then calls refresh, which picks one of two loaders by
 * DataManager.instance.currentApp. Both loaders go through executeCall, which runs the request on
 * the IO scheduler and delivers the result or error on the Android main thread. Results that
 * arrive while no screen is attached are dropped, so attachScreen must come first.
 * showPaychecksFromPrismResponse builds pay checks from already-fetched map data without any
 * request.
 */
package paystub.com.velvotia.paystublibrary.ui.PayList

import android.util.Base64
import com.velvotia.serveturelibrary.server.StandInHost
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.nio.charset.Charset
import org.joda.time.DateTime
import paystub.com.velvotia.paystublibrary.network.Server
import paystub.com.velvotia.paystublibrary.network.model.Adjustment
import paystub.com.velvotia.paystublibrary.network.model.AdjustmentResponse
import paystub.com.velvotia.paystublibrary.network.model.DeductionResponse
import paystub.com.velvotia.paystublibrary.network.model.PayCheck
import paystub.com.velvotia.paystublibrary.network.model.PayListResponse
import paystub.com.velvotia.paystublibrary.network.model.Tax
import paystub.com.velvotia.paystublibrary.network.model.TaxResponse
import paystub.com.velvotia.paystublibrary.network.model.sm.EmployerPaidBenefit
import paystub.com.velvotia.paystublibrary.network.model.sm.SMPayAndHours
import paystub.com.velvotia.paystublibrary.util.AppName
import paystub.com.velvotia.paystublibrary.util.DataManager

class PayListPresenter {
    /**
     * Every UI call goes through a safe call, so nothing is shown while this is null.
     */
    var screen: IPayListInterface? = null
    /**
     * Passed as the week count to getSMPayAndHours, and reset to 8 on every STAFFMARK refresh.
     */
    private var numberOfWeeks = PAGE_SIZE_NUMBER_OF_WEEKS
    private var noDataNextPageTries = NO_DATA_NEXT_PAGE_TRIES

    fun attachScreen(screen: IPayListInterface) {
        this.screen = screen
    }

    /**
     * STAFFMARK resets its paging state before fetching; every other app fetches the plain list.
     */
    fun refresh() {
        when (DataManager.instance.currentApp) {
            AppName.STAFFMARK -> run {
                numberOfWeeks = PAGE_SIZE_NUMBER_OF_WEEKS
                noDataNextPageTries = NO_DATA_NEXT_PAGE_TRIES
                getSMPayCheck()
            }
            else -> getPayCheckList()
        }
    }

    /**
     * With no employee id no request is made and the screen gets hideLoading then showError; a
     * null or empty data list shows the no-data state instead.
     */
    private fun getPayCheckList() {
        val employeeId = DataManager.instance.employeeId
        if (employeeId != null) {
            executeCall(Server.instance.getPaychecks(employeeId), onSuccess = fun(result: PayListResponse) {
                if (result.data != null && !result.data!!.isEmpty()) {
                    screen?.showPayCheckList(result.data!!)
                } else {
                    screen?.showNoDataAvailable()
                }
            })
        } else {
            screen?.hideLoading()
            screen?.showError()
        }
    }

    /**
     * The employee id must parse as a Long, so a null or non-numeric id such as "abc" takes the
     * error path without a request.
     */
    private fun getSMPayCheck() {
        val employeeId: String? = DataManager.instance.employeeId
        val id = employeeId?.toLongOrNull()
        if (id == null) {
            screen?.hideLoading()
            screen?.showError()
            return
        }
        // Maps each returned record to a PayCheck; a null result leaves payChecks null.
        executeCall(Server.instance.getSMPayAndHours(id, numberOfWeeks), onSuccess = fun(result: SMPayAndHours?) {
            val payChecks = result?.map {
                val checkNumberToInt = it.CheckNumber.toIntOrNull()
                val grossAmount = it.CurrentTotalGross
                var netPayAmount   = it.CurrentNetPay
                val employeePaidBenefits = it.EmployerPaidBenefits
                // Stays null when the benefits list is null, while an empty list gives 0.0;
                // amounts add up, e.g. 10.5 and 4.5 give 15.0. A null entry or null CurrentAmount
                // throws through the !! operator.
                var deductionAmount: Double? = null
                if (employeePaidBenefits != null) {
                    deductionAmount = 0.0
                    for (employeePaidBenefit: EmployerPaidBenefit? in employeePaidBenefits) {
                        deductionAmount = deductionAmount!! + employeePaidBenefit?.CurrentAmount!!
                    }
                }

                val taxes = it.Taxes
                // Same rule as the deduction sum: null list gives null, empty list gives 0.0, a
                // null entry or amount throws.
                var taxAmount: Double? = null
                if (taxes != null) {
                    taxAmount = 0.0
                    for (t in taxes) {
                        taxAmount = taxAmount?.plus(t?.CurrentAmount!!)
                    }
                }
                val benefits = it.Earnings

                // Sums CurrentHours of the earnings rather than amounts, e.g. 40.0 and 8.0 give
                // 48.0; this is passed as the sixth PayCheck argument.
                var benefitsAmount: Double? = null
                if (benefits != null) {
                    benefitsAmount = 0.0
                    for (t in benefits) {
                        benefitsAmount = (benefitsAmount?.plus(t?.CurrentHours!!))
                    }
                }
                val checkDate =  it.CheckDate
                // The check date string is used both as the check date and, parsed by Joda, as the
                // pay period date; a string Joda cannot parse throws IllegalArgumentException.
                val payPeriodDate = DateTime.parse(it.CheckDate)

                val adjustmentResponse = AdjustmentResponse(it.EmployerPaidBenefits?.map {
                    Adjustment(it?.Description,it?.CurrentAmount)
                })

                val taxResponse = TaxResponse(it.Taxes?.map {
                    Tax(it?.CurrentAmount,it?.Description)
                })

                // Left empty here; employer-paid benefits appear as adjustments instead.
                val deductionResponse = DeductionResponse()

                PayCheck(checkNumberToInt,grossAmount,deductionAmount,netPayAmount,taxAmount,benefitsAmount,checkDate,payPeriodDate,adjustmentResponse,taxResponse,deductionResponse,null)

            }
            if (payChecks == null || payChecks.isEmpty()) {
                screen?.showNoDataAvailable()
            } else {
                // Show at most SM_PAY_CHECK_COUNT pay checks
                val endIndex = if (payChecks.size < SM_PAY_CHECK_COUNT) {
                    payChecks.size
                } else {
                    SM_PAY_CHECK_COUNT
                }
                // With 6 pay checks endIndex is 4 and the first four are shown; with 3 all three
                // are shown. subList returns a view of payChecks.
                screen?.showPayCheckList(payChecks.subList(0, endIndex))
            }
        })
    }

    /**
     * A null call does nothing, so any loading indicator stays up. On success onSuccess runs
     * before hideLoading; on error loading is hidden and the error shown if a screen is attached,
     * and the stack trace is printed either way.
     */
    fun <T> executeCall(call: Observable<T>?, onSuccess: (T) -> Unit) {
        call?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : Consumer<T> {
                    override fun accept(t: T) {
                        screen?.let {
                            onSuccess(t)
                            it.hideLoading()
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        screen?.let {
                            it.hideLoading()
                            it.showError()
                        }
                        t?.printStackTrace()
                    }
                })
    }

    /**
     * Service creation must run before refresh, since both loaders call into Server.instance.
     */
    fun setData(employeeId: String?, token: String?, baseUrl: String?, accountSID: String?) {
        DataManager.instance.employeeId = employeeId
        when (DataManager.instance.currentApp) {
            AppName.STAFFMARK -> {
                // STAFFMARK takes baseUrl and token as given.
                DataManager.instance.baseURL = baseUrl
                DataManager.instance.authToken = token
                Server.instance.createSMService()
            }
            else -> {
                // Here baseUrl is a bare host that is wrapped into an https URL together with
                // "paystub".
                DataManager.instance.baseURL = StandInHost.url("https://$baseUrl/", "paystub")
                // Auth token is "accountSID:token", Base64 encoded
                val token = "$accountSID:$token"
                val data = token.toByteArray(Charset.defaultCharset())
                val base64 = Base64.encodeToString(data, Base64.NO_WRAP)
                DataManager.instance.authToken = base64
                Server.instance.createService()
            }
        }
        refresh()

    }

    fun loadNextPage() {}

    /**
     * Each map needs the keys hours, pay_period_start_date, pay_period_end_date, check_number, pay
     * and adjustments; a missing key or wrong type throws from the casts. pay holds gross, net and
     * benefits at positions 0, 1 and 2, and adjustments holds taxes at position 0 and optional
     * deductions at position 1.
     */
    fun showPaychecksFromPrismResponse(payAndHoursList: List<HashMap<String, Any>>) {

        val allPayChecks = arrayListOf<PayCheck>()
        for(payAndHours in payAndHoursList){
            val hours = payAndHours["hours"] as Double
            val payStartPeriodDate = payAndHours["pay_period_start_date"] as String
            val payEndPeriodDate = payAndHours["pay_period_end_date"] as String
            val checkNumber = payAndHours["check_number"] as String
            val pay = payAndHours["pay"] as ArrayList<LinkedHashMap<String,Any>>
            val grossAmount = (pay[0] as LinkedHashMap<String,Double>)["value"]
            val netAmount = (pay[1] as LinkedHashMap<String,Double>)["value"]
            val benefitsAmount = (pay[2] as LinkedHashMap<String,Double>)["value"]
            val adjustments = payAndHours["adjustments"] as ArrayList<LinkedHashMap<String,Any>>

            val taxes = (adjustments[0]["value"]) as List<LinkedHashMap<String,Any>>
            var totalTaxAmount : Double = 0.0
            val taxList = arrayListOf<Tax>()
            val taxResponse = TaxResponse()
            // Each entry's value is stored as both the taxable and the withheld amount, and its
            // name as the jurisdiction.
            for (tax in taxes){
                val taxAmount = tax["name"] as String
                val taxAmountValue = tax["value"] as Double
                totalTaxAmount += taxAmountValue
                val taxItem = Tax()
                taxItem.taxableAmount = taxAmountValue
                taxItem.taxAmountWithheld = taxAmountValue
                taxItem.taxJurisdiction = taxAmount

                taxList.add(taxItem)

            }
            taxResponse.data = taxList
            taxResponse.totalCount = taxList.size

            val deductionResponse = DeductionResponse()
            // If there is no second adjustment or its shape differs, the exception is swallowed
            // and deductionResponse stays empty. Deduction values are also added to
            // totalTaxAmount, so taxes of 100.0 plus deductions of 20.0 give 120.0.
            try {
                val deductions = (adjustments[1]["value"]) as List<LinkedHashMap<String, Any>>

                val deductionsList = arrayListOf<Tax>()
                for (tax in deductions) {
                    val taxAmount = tax["name"] as String
                    val taxAmountValue = tax["value"] as Double
                    totalTaxAmount += taxAmountValue
                    val taxItem = Tax()
                    taxItem.taxableAmount = taxAmountValue
                    taxItem.taxAmountWithheld = taxAmountValue
                    taxItem.taxJurisdiction = taxAmount

                    deductionsList.add(taxItem)

                }
                deductionResponse.data = deductionsList
                deductionResponse.totalCount = deductionsList.size
            }catch (e : Exception){}

            // check_number must be a numeric string or toInt throws NumberFormatException.
            // benefitsAmount goes third, netAmount fourth and hours sixth; the end date is the
            // date string and the pay period date is always the current time minus 14 days.
            val payCheck = PayCheck(checkNumber.toInt(),
            grossAmount,
            benefitsAmount,
            netAmount,
            totalTaxAmount,
            hours,
            payEndPeriodDate,
            DateTime().minusDays(14),
            null,
            taxResponse,
            deductionResponse,
            "")
            allPayChecks.add(payCheck)

        }

        // An empty input list reaches the no-data state.
        if(allPayChecks.isNotEmpty()){
            screen?.showPayCheckList(allPayChecks)
        }else{
            screen?.showNoDataAvailable()
        }

    }


    /**
     * 8 weeks per SM request, at most 4 SM pay checks shown.
     */
    companion object {
        private  const val NO_DATA_NEXT_PAGE_TRIES = 3
        private const val PAGE_SIZE_NUMBER_OF_WEEKS = 8
        private const val SM_PAY_CHECK_COUNT = 4
    }
}
