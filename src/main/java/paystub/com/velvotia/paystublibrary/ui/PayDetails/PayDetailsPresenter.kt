/*
 * Keeps one paycheck for a details screen and, unless the current app is STAFFMARK or SPINDLE,
 * fetches its full details from the server on an io thread and hands them to the screen on the
 * main thread. setPayCheck must run before getDetails, because the fetch reads the stored
 * paycheck's id and check number through non-null assertions. Subscriptions go into a composite
 * that detachScreen clears, and results arriving with no screen attached change nothing.
 */
package paystub.com.velvotia.paystublibrary.ui.PayDetails

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import paystub.com.velvotia.paystublibrary.network.Server
import paystub.com.velvotia.paystublibrary.network.model.PayCheck
import paystub.com.velvotia.paystublibrary.util.AppName
import paystub.com.velvotia.paystublibrary.util.DataManager

class PayDetailsPresenter {

    private var payCheck: PayCheck? = null
    var screen: IPayDetailsInterface? = null
    private val disposables = CompositeDisposable()

    fun attachScreen(screen: IPayDetailsInterface) {
        this.screen = screen
    }

    fun detachScreen() {
        disposables.clear()
        screen = null
    }

    fun getDetails() {
        when (DataManager.getInstance().currentApp) {
            // For these two apps no request is made: the screen only stops its loading indicator
            // and keeps what setPayCheck showed.
            AppName.STAFFMARK -> screen?.hideLoading()
            AppName.SPINDLE -> screen?.hideLoading()
            else -> getPayCheckInfo()
        }
    }


    fun setPayCheck(payCheck: PayCheck) {
        this.payCheck = payCheck
        screen?.showPayDetails(payCheck)
    }

    private fun getPayCheckInfo() {
        val paycheckDetails = Server.getInstance()
                .getPaycheckDetails(DataManager.getInstance().employeeId!!,
                        payCheck!!.paycheckId!!)

        val observables: MutableList<Observable<out Any>?> = mutableListOf()
        observables.add(paycheckDetails?.subscribeOn(Schedulers.io()))

        // Zipping a one-element list just wraps the single response in an array, which is why the
        // success handler reads it[0].
        val observable1 = Observable.zip(observables, Function<Array<Any?>, Array<Any?>> { objects -> objects })

        disposables.add(observable1.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    screen?.apply {
                        hideLoading()
                        val checkNumber = payCheck!!.checkNumber
                        // The reference comes from the previously stored paycheck, so check number
                        // 1042 gives "Ref #1042". It is written onto the fetched paycheck before
                        // that paycheck replaces the stored one.
                        val description = "Ref #$checkNumber"
                        (it[0] as PayCheck).description = description
                        payCheck = it[0] as PayCheck
                        showPayDetails(it[0] as PayCheck)
                    }
                }, Consumer {
                    screen?.apply {
                        hideLoading()
                        // On failure the stored paycheck is left unchanged.
                        showError()
                    }
                    it.printStackTrace()
                }))
    }

}
