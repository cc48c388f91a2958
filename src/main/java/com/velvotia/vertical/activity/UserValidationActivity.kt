/*
 * Asks a signed-in user to prove who they are by typing the email address on their profile, or the
 * last name when there is no email, before the app goes on. onCreate reads the user and deep-link
 * extras, starts a presenter login pass with its flag false, keeps the auth token and then signs
 * out. loadData receives the profile, stores the expected answer and shows a masked hint of it.
 * Each press of the apply button runs checkValidation, which compares the typed text exactly,
 * counts wrong tries and, past the limit, locks the button and asks the presenter to disable the
 * user.
 */
package com.velvotia.vertical.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.model.UserProfile
import com.velvotia.serveturelibrary.model.response.UserResponse
import com.velvotia.serveturelibrary.provider.presenter.UserValidationPresenter
import com.velvotia.serveturelibrary.provider.presenter.UserValidationScreen
import com.velvotia.serveturelibrary.util.UserAuth
import com.velvotia.serveturelibrary.util.ViewUtil
import com.velvotia.vertical.R
import com.velvotia.vertical.accessories.BaseActivity
import com.velvotia.vertical.provider.activity.ProviderMainActivity

class UserValidationActivity : BaseActivity(), UserValidationScreen {

    private var presenter: UserValidationPresenter? = null
    var deepLink : String? = null
    var requestId : String? = null
    var userId : Int? = null
    var userResponse : UserResponse? = null

    /**
     * Expected answers, set only in loadData and read by checkValidation; while both are null a
     * button press does nothing and counts no attempt.
     */
    private var correctEmail : String? = null
    private var correctLastName : String? = null

    /**
     * Wrong answers so far; checkValidation allows tries while this is below 11.
     */
    private var numberOfAttempts = 0

    var userToken: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_validation)
        presenter = UserValidationPresenter(this)

        showLoadingBar()
        if (intent.extras != null) {
            // Bundle.getInt returns 0 when the key is missing, so userId is never null once extras
            // exist.
            userId = intent.extras!!.getInt("userId");
            deepLink = intent.extras!!.getString("deepLink");
            requestId = intent.extras!!.getString("requestId");
            userResponse = intent.extras!!.getParcelable("userResponse");
            if (userId != null && userResponse != null) {
                presenter?.loginUser(this, userResponse!!, false)
            }
            // The token is read before signOut clears the session, so disableUser can still send
            // it after a lockout.
            userToken = UserAuth.getAuthToken(this)

            UserAuth.signOut(this)
        }

        findViewById<Button>(R.id.btn_apply).setOnClickListener {
            if(userResponse?.market_place_info != null){
                if (userResponse?.market_place_info?.support_phone != null) {
                    val phoneNumber = userResponse!!.market_place_info!!.support_phone!!

                    // The pattern matches any text holding at least one digit; a number without
                    // digits is replaced by an empty string in the messages.
                    if(phoneNumber.matches(".*\\d+.*".toRegex()))
                        checkValidation(phoneNumber)
                    else
                        checkValidation("")
                } else {
                    checkValidation("")
                }
            } else {
                checkValidation("")
            }

        }
    }


    override fun loadData(userProfile: UserProfile?, marketplaceName: String) {
        if(userProfile != null) {

            correctEmail = userProfile.emailAddress
            correctLastName = userProfile.lastName

            // An email takes precedence; the last name is asked for only when the email is null or
            // empty.
            if (correctEmail != null && correctEmail!!.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_desciption)
                    .text = descriptionText(true, userProfile.emailAddress!!, marketplaceName, userProfile.lastName ?: "")
            }else{
                // The same input field takes the last name, so only its hint changes.
                findViewById<EditText>(R.id.et_email).hint = "Last name"
                if (correctLastName != null && correctLastName!!.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_desciption)
                        .text = descriptionText(false, userProfile.emailAddress ?: "", marketplaceName, userProfile.lastName!!)
                }else{
                    // With neither value on file there is nothing to check against, so validation
                    // is skipped.
                    skipStep()
                }
            }

            hideLoadingBar()
        }
    }

    private fun skipStep() {
        presenter?.startLoginActivity()
    }

    private fun checkValidation(supportPhone: String) {
        // The counter starts at 0, so eleven wrong answers are allowed; the next press, with the
        // counter at 11, goes to the lockout branch.
        if (numberOfAttempts < 11){
            // The let yields null only when correctEmail is null, which sends control to the
            // last-name check below; a non-null but empty email is handled inside this block, so
            // the last name is never checked twice.
            val isPassedEmailCheck = correctEmail?.let {
                if (correctEmail!!.isNotEmpty()) {
                    if (correctEmail!! != findViewById<EditText>(R.id.et_email).text.toString()) {
                        ViewUtil.showMessageDialog(context, "Oh No",
                            String.format(getString(R.string.user_validation_wrong_try),
                                findViewById<EditText>(R.id.et_email).text.toString(), supportPhone));
                        numberOfAttempts++;
                    }
                    else {
                        successFulValidation();
                    }
                } else {
                    // Empty email on file: validate against the last name instead
                    correctLastName?.let {
                        if (correctLastName!!.isNotEmpty()) {
                            if (correctLastName!! != findViewById<EditText>(R.id.et_email).text.toString()) {
                                ViewUtil.showMessageDialog(context, "Oh No",
                                    String.format(
                                        getString(R.string.user_validation_wrong_try),
                                        findViewById<EditText>(R.id.et_email).text.toString(),
                                        supportPhone
                                    )
                                );
                                numberOfAttempts++;
                            } else {
                                successFulValidation();
                            }
                        }
                    }
                }
            }

            // Reached with a null email, e.g. last name "Smith": the field text must equal
            // "Smith".
            if(isPassedEmailCheck == null) {
                correctLastName?.let {
                    if (correctLastName!!.isNotEmpty()) {
                        if (correctLastName!! != findViewById<EditText>(R.id.et_email).text.toString()) {
                            ViewUtil.showMessageDialog(context, "Oh No",
                                String.format(
                                    getString(R.string.user_validation_wrong_try),
                                    findViewById<EditText>(R.id.et_email).text.toString(),
                                    supportPhone
                                )
                            );
                            numberOfAttempts++;
                        } else {
                            successFulValidation();
                        }
                    }
                }
            }
        }else{
            // The button stops responding, and the user is disabled with the token saved in
            // onCreate.
            findViewById<Button>(R.id.btn_apply).isClickable = false
            ViewUtil.showMessageDialog(context, "Oh No",
                String.format(getString(R.string.user_validation_out_of_try),
                    supportPhone));

            userId?.let { presenter?.disableUser(it, userToken) }
        }
    }


    /**
     * Builds the HTML prompt for the masked email or last name; the API 24+ overload takes a mode
     * flag, and older versions use the one-argument form.
     */
    private fun descriptionText(isEmail:Boolean, email: String, marketplaceName: String, lastName: String): Spanned {
        val text: String
        if (isEmail) {
            text = "Welcome to " + marketplaceName + ". Please validate your identity before continuing. We have the following email on file: <br/>" + "<b>" + createHiddenEmail(
                email
            ) + "</b>" + ".<br/> Please type out your full email address and press continue."
        } else {
            text = "Welcome to " + marketplaceName + ". Please validate your identity before continuing. We have the following last name on file: <br/>" + "<b>" + createHiddenLastName(
                lastName
            ) + "</b>.<br/> Please type out your last name and press continue."
        }
        val result: Spanned
        result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(text)
        }
        return result
    }

    private fun createHiddenEmail(email: String): String {
        var hiddenEmail = ""
        if (email.length > 2) {
            hiddenEmail = email.substring(0, 2)
            hiddenEmail += ".....";
            hiddenEmail += email.substring(email.indexOf('@'), email.length);
        }
        return hiddenEmail
    }

    /**
     * "Smith" gives "Sm....."; a name of two characters or fewer gives an empty string, so the
     * bold part of the prompt is blank.
     */
    private fun createHiddenLastName(lastName: String): String {
        var hiddenLastName = ""
        if (lastName.length > 2) {
            hiddenLastName = lastName.substring(0, 2)
            hiddenLastName += ".....";
        }
        return hiddenLastName
    }

    private fun successFulValidation() {
        findViewById<TextView>(R.id.tv_warning).setText("");
        Toast.makeText(this, "Confirmed. Thank you", Toast.LENGTH_LONG).show();
        // The flag is stored before the second login pass, which runs with its flag true.
        UserAuth.setValidation(this, true)
        if (userId != null && userResponse != null) {
            presenter?.loginUser(this, userResponse!!, true)
        }
    }

    override fun disabled() {
        Toast.makeText(this, "You are disabled", Toast.LENGTH_LONG).show();
    }

    override fun startJobDetailsActivity(request: Request) {
        TODO("not implemented")
    }

    override fun showProviderActivity() {
        val newIntent = Intent(this, ProviderMainActivity::class.java)
        // Clearing the task removes this screen from the back stack, so it cannot be returned to.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(newIntent)
    }

    override fun showMessage(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    // Back navigation is blocked while the user has to validate
    override fun onBackPressed() {
    }
}
