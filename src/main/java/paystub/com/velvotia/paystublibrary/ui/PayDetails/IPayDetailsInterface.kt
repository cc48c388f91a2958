package paystub.com.serveture.paystublibrary.ui.PayDetails

import paystub.com.serveture.paystublibrary.base.IBaseInterface
import paystub.com.serveture.paystublibrary.network.model.PayCheck

interface IPayDetailsInterface : IBaseInterface {

    /**
     * Receives the pay check whose details the screen should list.
     */
    fun showPayDetails(payCheck: PayCheck)
}
