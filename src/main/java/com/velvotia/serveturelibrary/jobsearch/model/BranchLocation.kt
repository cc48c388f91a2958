package com.velvotia.serveturelibrary.jobsearch.model

import com.google.android.gms.maps.model.LatLng
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSBranch

/**
 * A branch with its map position.
 */
data class BranchLocation(
    val latLng: LatLng,
    val branch: RGSBranch
)
