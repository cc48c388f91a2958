package com.velvotia.serveturelibrary.requester.presenter

import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager
import com.velvotia.serveturelibrary.model.Interpreter
import com.velvotia.serveturelibrary.model.UserProfile
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse
import com.velvotia.serveturelibrary.requester.screen.IProfileScreen
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.UserAuth

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Presenter for the profile screen. It loads a profile, the user's own or another user's, and
 * hands the screen the parsed profile, the raw response and the profile's dynamic fields.
 */
class ProfilePresenter(screen: IProfileScreen) : Presenter<IProfileScreen, Any>(screen, null) {

    /**
     * The interpreter the screen was opened for, if any. Its phone number is filled in from the
     * loaded profile.
     */
    private var interpreter: Interpreter? = null

    fun setInterpreter(interpreter: Interpreter?) {
        this.interpreter = interpreter
    }

    /**
     * A negative user id or request id is left out of the query, so with both negative the
     * signed-in user's own profile is loaded.
     */
    fun getProfileInfo(userId: Int, requestId: Int) {
        val params = HashMap<String, Int>()
        if (userId >= 0) {
            params["user_id"] = userId
        }
        if (requestId >= 0) {
            params["request_id"] = requestId
        }

        screen?.showLoadingBar()
        Server.getInstance().getProfileInfo(UserAuth.getAuthToken(screen.context), params)
                .enqueue(object : Callback<ProfileInfoResponse> {
                    override fun onResponse(call: Call<ProfileInfoResponse>, response: Response<ProfileInfoResponse>) {
                        screen?.hideLoadingBar()
                        val profileInfoResponse = response.body()
                        if (response.isSuccessful && profileInfoResponse != null && screen != null) {
                            val userProfile = UserProfile.createFromProfileInfoResponse(profileInfoResponse)
                            if (!userProfile.phone.isNullOrEmpty()) {
                                interpreter?.setPhoneNumber(userProfile.phone)
                            }
                            screen.setOriginalProfileResponse(profileInfoResponse)
                            screen.setUserProfile(userProfile)
                            screen.setProfileDynamicFieldManager(
                                    DynamicFieldManager(screen.context, userProfile.professionalDynamicFields, false))
                            screen.updateProfileInfo(userProfile)
                        }
                    }

                    override fun onFailure(call: Call<ProfileInfoResponse>, t: Throwable) {
                        screen?.hideLoadingBar()
                        t.printStackTrace()
                    }
                })
    }
}
