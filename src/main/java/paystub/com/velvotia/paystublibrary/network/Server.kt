/*
 * A process-wide singleton that gives callers one entry point to both Retrofit services.
 * createService and createSMService build the two services; each must run before any method that
 * uses its service. The methods pass their arguments straight through and return the services'
 * Observables unchanged.
 */
package paystub.com.velvotia.paystublibrary.network

import io.reactivex.Observable
import paystub.com.velvotia.paystublibrary.network.model.DeliveryCodeResponse
import paystub.com.velvotia.paystublibrary.network.model.PayCheck
import paystub.com.velvotia.paystublibrary.network.model.PayListResponse
import paystub.com.velvotia.paystublibrary.network.model.PayrollSetup
import paystub.com.velvotia.paystublibrary.network.model.sm.SMPayAndHours
import paystub.com.velvotia.paystublibrary.network.model.sm.SMPayAndHoursParams

class Server {

    /**
     * lateinit: calling a paycheck method before createService throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var apiService: ApiService

    private lateinit var smApiService: SMApiService

    fun createService() {
        apiService = ApiService.Factory.create()
    }

    /**
     * Must run before getSMPayAndHours, for the same lateinit reason.
     */
    fun createSMService() {
        smApiService = SMApiService.create()
    }

    /**
     * toLong throws NumberFormatException if employeeId is not a plain integer, such as "12a";
     * "42" becomes 42L.
     */
    fun getPaychecks(employeeId: String): Observable<PayListResponse> {
        return apiService.getPayCheckList(employeeId.toLong())
    }
    
    fun getPaycheckDetails(employeeId: String, payCheckId: Long): Observable<PayCheck> {
        return apiService.getPayCheckDetails(employeeId.toLong(), payCheckId)
    }

    fun getPayrollSetup(employeeId: Long): Observable<PayrollSetup> {
        return apiService.getPayrollSetup(employeeId)
    }
    
    fun getPaycheckDeliveryCodes(): Observable<DeliveryCodeResponse> {
        return apiService.getPaycheckDeliveryCodes()
    }

    /**
     * Wraps both values in the request body that the endpoint expects.
     */
    fun getSMPayAndHours(eRecruitId: Long, numberOfWeeks: Int): Observable<SMPayAndHours>  {
        return smApiService.getSMPayAnyHours(SMPayAndHoursParams(eRecruitId, numberOfWeeks))
    }

    companion object {
        /**
         * Created eagerly, and getInstance returns this same object, so created services are
         * shared by every caller.
         */
        @JvmField val instance = Server()
        fun getInstance() = instance
    }
}
