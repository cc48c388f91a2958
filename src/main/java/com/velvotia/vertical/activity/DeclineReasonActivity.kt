/*
 * Shows a list of decline reasons passed in through the intent, lets the user pick one, and hands
 * the decision back to the caller as an activity result. onCreate reads the "decline_list" and
 * "required" extras, sorts the reasons, fills the adapter and makes this activity the listener of
 * the bottom buttons. onDecline sets the declined flag, and when a reason is required it does so
 * only once the adapter has a selection. Toolbar navigation, the cancel button and decline all end
 * in onBackPressed, which reads that flag to build the result, so the flag must be set before it
 * runs.
 */
package com.velvotia.vertical.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvotia.serveturelibrary.adapter.DeclineReasonAdapter
import com.velvotia.serveturelibrary.model.DeclineReason
import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.provider.view.ProviderJobDetailsBottomButton
import com.velvotia.vertical.R
import com.velvotia.vertical.accessories.BaseActivity
import kotlinx.android.synthetic.main.activity_decline_reason.*
import java.io.Serializable

class DeclineReasonActivity : BaseActivity(), ProviderJobDetailsBottomButton.ButtonsListener {


    /**
     * Replaced in onCreate by the "decline_list" extra when that key is present; otherwise it
     * stays empty and the adapter shows no rows.
     */
    private var declineList : ArrayList<DeclineReason> = ArrayList()
    /**
     * When true, onDecline will not finish until the adapter reports a selected item.
     */
    private var required = false
    /**
     * Picks which result onBackPressed returns; only onDecline sets it to true.
     */
    private var declined = false
    var adapter : DeclineReasonAdapter ? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_decline_reason)

        toolbar.title = "Decline reasons"
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp)
        setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener(){ onBackPressed()}


        val intent = intent
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                if (extras.containsKey("decline_list")) {
                    declineList = extras.getParcelableArrayList("decline_list")!!
                    // Orders the reasons by their reason field before they reach the adapter; a
                    // list of zero or one item is left as is.
                    if(declineList.size > 1) declineList.sortBy { it.reason }
                }
                if (extras.containsKey("required")){
                    required = extras.getBoolean("required")
                }
            }
        }

        declined = false

        adapter  = DeclineReasonAdapter()
        list_decline_reason.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        list_decline_reason.adapter = adapter
        adapter?.setList(declineList)
        // Registering this activity as listener makes the two buttons call onDeclineCanceled and
        // onDecline.
        provider_job_details_bottom_button.setDeclineCancelButtons(this,
        "Decline cancel", "Decline")


    }

    override fun showLoadingBar() {

    }

    override fun hideLoadingBar() {

    }

    override fun onDeclineCanceled() {
        onBackPressed()
    }

    override fun onDecline() {

        if(required){
            if(adapter  != null && adapter?.selectedItem != null){
                declined = true
                onBackPressed()
            }
            else{
                Toast.makeText(this, "You have to pick one", Toast.LENGTH_LONG).show()
            }
        }
        else{
            // With no requirement, declining goes ahead without a selection, so "choice_id" may be
            // null in the result.
            declined = true
            onBackPressed()
        }

    }

    override fun startJobDetailsActivity(request: Request) {
        TODO("not implemented")
    }

    override fun onBackPressed() {
        if(declined){
            val value = Intent()
            value.putExtra("declined", true)
            // The id is read from the first element of the adapter's selected item; with no
            // selection the extra holds null.
            value.putExtra("choice_id", adapter?.selectedItem?.first?.id as Serializable?)

            // Both branches report RESULT_OK, so the caller tells decline from cancel only by the
            // "declined" extra.
            setResult(Activity.RESULT_OK, value)
            finish()
        }
        else{
            val value = Intent()
            value.putExtra("declined", false)
            setResult(Activity.RESULT_OK, value)

            finish()
            super.onBackPressed()
        }

    }

    override fun onJobAcceptClicked() {
        TODO("not implemented")
    }

    override fun onJobDeclinedClicked() {
        TODO("not implemented")
    }

    override fun onCheckInClick() {
        TODO("not implemented")
    }

    override fun onEndJobClick() {
        TODO("not implemented")
    }

    override fun onApplyClick() {
        TODO("not implemented")
    }

    override fun onInterestDeclineClicked() {
        TODO("not implemented")
    }

    override fun onInterestRemoveClicked() {
        TODO("not implemented")
    }

    override fun onExternalJobDeclineClicked() {
        TODO("not implemented")
    }

}
