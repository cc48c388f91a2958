/*
 * Bundles a search outcome: success flag, message, cities, job items and categories.
 */
package com.velvotia.serveturelibrary.jobsearch.model.rgs

import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHCategory
import com.velvotia.serveturelibrary.model.City

class RGSResult {
    var message: String? = null
    var success: Boolean = false
    var cities: ArrayList<City?>? = null
    /**
     * This holds any BaseJobSearchItem subtype, not only RGS jobs.
     */
    var searchList : ArrayList<BaseJobSearchItem>? = null
    var categories : ArrayList<BHCategory>? = null
}
