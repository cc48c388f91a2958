package paystub.com.velvotia.paystublibrary.network.model.sm;

// Synthetic class
public class Earning_$$ExternalSynthetic0 {}
