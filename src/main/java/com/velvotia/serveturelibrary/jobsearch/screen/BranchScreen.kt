package com.velvotia.serveturelibrary.jobsearch.screen

import com.velvotia.serveturelibrary.jobsearch.model.BranchLocation
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSBranch

interface BranchScreen {
    fun showLoading()
    fun hideLoading()
    fun showMessage(message: String)
    fun showZipCodeDialog()
    fun loadBranchList(branchList: ArrayList<RGSBranch>, locations: ArrayList<BranchLocation>)
}
