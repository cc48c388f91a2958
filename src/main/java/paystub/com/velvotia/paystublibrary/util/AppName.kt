/*
 * Maps each app to its style resource; three of the four share WorkN.
 */
package paystub.com.velvotia.paystublibrary.util

import paystub.com.velvotia.paystublibrary.R

enum class AppName(val style: Int) {
    WORKN(R.style.WorkN),
    HD(R.style.HD),
    STAFFMARK(R.style.WorkN),
    SPINDLE(R.style.WorkN),
}
