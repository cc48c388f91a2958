/*
 * RxJava error consumer that prints the throwable's stack trace and nothing else.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import io.reactivex.functions.Consumer

internal object GeocodingErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
