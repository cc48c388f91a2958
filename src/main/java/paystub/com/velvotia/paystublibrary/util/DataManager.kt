package paystub.com.serveture.paystublibrary.util

class DataManager {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var currentApp: AppName

    var employeeId: String? = null
    var authToken: String? = null
    var baseURL: String? = null

    companion object {
        val instance = DataManager()
    }
}
