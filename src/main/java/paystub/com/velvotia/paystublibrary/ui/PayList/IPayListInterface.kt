package paystub.com.serveture.paystublibrary.ui.PayList

import paystub.com.serveture.paystublibrary.base.IBaseInterface
import paystub.com.serveture.paystublibrary.network.model.PayCheck

interface IPayListInterface : IBaseInterface {
    /**
     * The list passed replaces everything shown; an empty list clears the screen.
     */
    fun showPayCheckList(list: List<PayCheck>)
}
