/*
 * RxJava error consumer that only prints the stack trace, with no recovery.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import io.reactivex.functions.Consumer

internal object TWJobsErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
