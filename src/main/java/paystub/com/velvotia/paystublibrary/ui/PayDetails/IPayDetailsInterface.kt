/*
 * A screen contract that adds showing a PayCheck's details to the base screen callbacks.
 */
package paystub.com.velvotia.paystublibrary.ui.PayDetails

import paystub.com.velvotia.paystublibrary.base.IBaseInterface
import paystub.com.velvotia.paystublibrary.network.model.PayCheck

interface IPayDetailsInterface : IBaseInterface {

    fun showPayDetails(payCheck: PayCheck)
}
