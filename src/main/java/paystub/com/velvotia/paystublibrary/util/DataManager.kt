/*
 * Keeps the current app and session values in one instance shared across callers.
 */
package paystub.com.velvotia.paystublibrary.util

class DataManager {

    /**
     * Reading this before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var currentApp: AppName

    var employeeId: String? = null
    var authToken: String? = null
    var baseURL: String? = null

    companion object {
        @JvmField val instance = DataManager()
        fun getInstance() = instance
    }
}
