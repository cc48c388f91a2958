/*
 * Screen contract for the paycheck list, adding to the base screen interface a callback that
 * receives the paychecks to display.
 */
package paystub.com.velvotia.paystublibrary.ui.PayList

import paystub.com.velvotia.paystublibrary.base.IBaseInterface
import paystub.com.velvotia.paystublibrary.network.model.PayCheck

interface IPayListInterface : IBaseInterface {
    fun showPayCheckList(list: List<PayCheck>)
}
