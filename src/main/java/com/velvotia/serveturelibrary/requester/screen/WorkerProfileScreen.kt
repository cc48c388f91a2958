package com.velvotia.serveturelibrary.requester.screen

import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField
import com.velvotia.serveturelibrary.model.UserProfile

/**
 * View contract for WorkerProfilePresenter.
 */
interface WorkerProfileScreen {
    fun loadWorkerDetails(workerDetails: UserProfile?, dynamicFieldList: ArrayList<DynamicField>)

    fun setProfileDynamicFieldManager(dynamicFieldManager: DynamicFieldManager)

    fun showMessage(message: String)
}
