/*
 * Wraps a job search item with a map position so the Maps utility clusterer can place and group
 * it, with id, name and distance carried alongside.
 */
package com.velvotia.serveturelibrary.jobsearch.model

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

class ExternalJobLocation(
    var latLng: LatLng,
    var name: String,
    var jobId: Long,
    var distance: Int?,
    var item: BaseJobSearchItem
) : ClusterItem {
    override fun getPosition(): LatLng {
        return latLng
    }

    // Map markers show no title or snippet.
    override fun getTitle(): String? = null

    override fun getSnippet(): String? = null
}
