package paystub.com.velvotia.paystublibrary.network.model

/**
 * An employee's payroll setup; nothing in the app reads its fields yet.
 */
class PayrollSetup
