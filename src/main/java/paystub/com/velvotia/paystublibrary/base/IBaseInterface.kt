package paystub.com.velvotia.paystublibrary.base

/**
 * What every pay-stub screen shows while it loads, fails or has nothing to list.
 */
interface IBaseInterface {
    fun showLoading()
    fun hideLoading()
    fun showError()
    fun showNoDataAvailable()
}
