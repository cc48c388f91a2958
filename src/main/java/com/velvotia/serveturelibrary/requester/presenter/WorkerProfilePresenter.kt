package com.velvotia.serveturelibrary.requester.presenter

import android.content.Context

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.MultiListDynamicField
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.TextDynamicField
import com.velvotia.serveturelibrary.model.UserProfile
import com.velvotia.serveturelibrary.requester.screen.WorkerProfileScreen
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.UserAuth

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Presenter for the worker profile screen. It loads one user's profile and gives the screen the
 * dynamic fields that are worth showing.
 */
class WorkerProfilePresenter(screen: WorkerProfileScreen, val context: Context) : Presenter<WorkerProfileScreen, Any>(screen, null) {
    private var subscriptions = CompositeDisposable()

    private var userProfile: UserProfile? = null

    /**
     * clear() disposes pending requests so a late response doesn't reach a detached screen. Unlike
     * dispose(), it leaves the container usable for later loads.
     */
    public override fun detachScreen() {
        super.detachScreen()
        subscriptions.clear()
    }

    fun getWorkerProfile(userId: Int) {
        // The request runs on the IO scheduler, and results come back on the main thread because
        // the screen callbacks touch views. Failures are logged and shown to the screen as a
        // message.
        val subscription = Server.getInstance().getProfileInfoRx(UserAuth.getAuthToken(context), hashMapOf("user_id" to userId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        val userProfileResponse = response.body()
                        userProfile = UserProfile.createFromProfileInfoResponse(userProfileResponse!!)


                        val professionalDynamicFields = userProfile?.professionalDynamicFields

                        // The manager gets only the filtered fields, while loadWorkerDetails below
                        // receives the full list.
                        screen?.setProfileDynamicFieldManager(filterDynamicWidgets(ArrayList(professionalDynamicFields!!)))
                        screen?.loadWorkerDetails(userProfile, ArrayList(professionalDynamicFields!!))
                    } else {
                        // This branch handles a response that is not successful. The screen shows
                        // the HTTP status message.
                        screen?.showMessage(response.message())
                    }
                }, { throwable ->
                    throwable.printStackTrace()
                    screen?.showMessage(throwable.localizedMessage ?: throwable.toString())
                })

        subscriptions.add(subscription)
    }

    /**
     * Rules: a field with isDisplay false is always dropped. A text field is kept if its text is
     * non-empty, and a single-list field if it has choices and is filled. A multi-list field is
     * kept if it has choices. Any other field type is dropped.
     */
    private fun filterDynamicWidgets(dynamicFields: ArrayList<DynamicField>): DynamicFieldManager {
        //collect into dynamicFields2 those that we want to display
        val dynamicFields2 = ArrayList<DynamicField>()
        //we want to display those fields which have choices or are filled in
        for (field in dynamicFields) {
            if (!field.isDisplay) {
                continue
            }
            if (field is TextDynamicField) {
                if (field.text.isNotEmpty()) {
                    dynamicFields2.add(field)
                }
            } else if (field is SingleListDynamicField) {
                if (field.choiceList.isNotEmpty() && field.isFilled) {
                    dynamicFields2.add(field)
                }
            } else if (field is MultiListDynamicField) {
                if (field.choiceList.isNotEmpty()) {
                    dynamicFields2.add(field)
                }
            }
        }

        val imageDynamicFields = (dynamicFields2.filter { it.name == "image_test" })

        return object : DynamicFieldManager(
                context,
                dynamicFields2,
                false,
                R.layout.dynamic_barrel_text,
                R.layout.dynamic_barrel_text,
                R.layout.dynamic_barrel_text) {
            override fun filterDynamicFields(): Array<String> {
                return arrayOf("biography")
            }
        }
    }
}
