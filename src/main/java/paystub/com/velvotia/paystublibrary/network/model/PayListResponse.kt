package paystub.com.velvotia.paystublibrary.network.model

data class PayListResponse(var data: List<PayCheck>? = null)
