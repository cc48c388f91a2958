package paystub.com.velvotia.paystublibrary.network.model

/**
 * The pay-check delivery codes; nothing in the app reads its fields yet.
 */
class DeliveryCodeResponse
