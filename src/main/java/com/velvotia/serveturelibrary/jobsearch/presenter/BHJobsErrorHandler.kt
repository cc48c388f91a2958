/*
 * RxJava error consumer that only prints the throwable's stack trace.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import io.reactivex.functions.Consumer

internal object BHJobsErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
