/*
 * Displays a worker's profile that WorkerProfilePresenter fetches, with this activity acting as
 * its WorkerProfileScreen. onCreate reads a "worker_id" extra and asks the presenter for the
 * profile only when that id is non-zero. The presenter answers through loadWorkerDetails, which
 * receives the UserProfile and a list of dynamic fields, and through
 * setProfileDynamicFieldManager, which feeds the embedded DynamicFieldFragment. loadWorkerDetails
 * fills the text views and takes the login and vetting labels from the selected choice of named
 * single-list fields. It also wires the close, phone and email buttons.
 */
package com.velvotia.serveturelibrary.requester.activity

import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.accessories.FrameworkBaseActivity
import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField
import com.velvotia.serveturelibrary.model.UserProfile
import com.velvotia.serveturelibrary.requester.presenter.WorkerProfilePresenter
import com.velvotia.serveturelibrary.requester.screen.WorkerProfileScreen
import com.velvotia.serveturelibrary.util.ColorUtil
import com.velvotia.serveturelibrary.util.loadUrl
import de.hdodenhof.circleimageview.CircleImageView
import me.zhanghai.android.materialratingbar.MaterialRatingBar

class WorkerProfileActivity : FrameworkBaseActivity(), WorkerProfileScreen {

    private lateinit var presenter: WorkerProfilePresenter
    /**
     * Nullable because findFragmentById returns null when the layout has no such fragment, so
     * every use goes through a safe call.
     */
    private var profileDynamicFragment: DynamicFieldFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_profile)

        presenter = WorkerProfilePresenter(this, this)
        profileDynamicFragment = supportFragmentManager.findFragmentById(R.id.profile_dynamic_fragment) as DynamicFieldFragment?

        findViewById<NestedScrollView>(R.id.sv_main)?.setBackgroundColor(ColorUtil.getPrimaryColor())
        findViewById<ImageButton>(R.id.iv_phone)?.setColorFilter(ColorUtil.getPrimaryColor())
        findViewById<ImageButton>(R.id.iv_email)?.setColorFilter(ColorUtil.getPrimaryColor())

        val intent = intent ?: return
        // Defaults to 0 when the extra is absent, and then no request is made and the views keep
        // their layout contents.
        val workerId = intent.getIntExtra("worker_id", 0)
        if (workerId != 0) {
            showLoadingBar()
            presenter.getWorkerProfile(workerId)
        }
    }

    override fun loadWorkerDetails(workerDetails: UserProfile?, dynamicFieldList: ArrayList<DynamicField>) {
        hideLoadingBar()

        findViewById<TextView>(R.id.tv_worker_name).text = "${workerDetails?.firstName} ${workerDetails?.lastName}"
        findViewById<TextView>(R.id.tv_email).text = workerDetails?.emailAddress
        findViewById<TextView>(R.id.tv_phone_number).text = workerDetails?.phone
        findViewById<TextView>(R.id.tv_location).text =
                "${workerDetails?.addressLine1} ${workerDetails?.city}, ${workerDetails?.state} ${workerDetails?.zipCode}"
        // The field named "login_status" supplies the text; getStatus turns it into the name of
        // its selected choice.
        findViewById<TextView>(R.id.tv_status).text = getStatus(dynamicFieldList.firstOrNull { it.name == "login_status" })

        // The pair holds the label and a color resource. A null pair, or a null color, leaves the
        // current text color unchanged.
        val vettedStatus = getVettedStatus(dynamicFieldList.firstOrNull { it.name == "provider_vetting_status" })
        findViewById<TextView>(R.id.tv_vetted).text = vettedStatus?.first
        vettedStatus?.second?.let { res ->
            findViewById<TextView>(R.id.tv_vetted).setTextColor(ContextCompat.getColor(context, res))
        }


        if (workerDetails != null) {
            // A count of 12 shows "(12 reviews)", while 0 shows the no-reviews string. Both are
            // skipped when the profile is null.
            if (workerDetails.ratingCount != 0) {
                findViewById<TextView>(R.id.tv_no_reviews).text = "(${workerDetails.ratingCount} reviews)"
            } else {
                findViewById<TextView>(R.id.tv_no_reviews).text = getString(R.string.worker_profile_no_reviews_yet)
            }
        }

        if (workerDetails != null)
            findViewById<MaterialRatingBar>(R.id.rating_verify).rating = workerDetails.averageRating.toFloat()

        // Indicator mode makes the bar display-only, so the user cannot change the shown rating.
        findViewById<MaterialRatingBar>(R.id.rating_verify).setIsIndicator(true)
        findViewById<CircleImageView>(R.id.iv_worker_image).loadUrl(workerDetails?.profilePhotoUrl, R.drawable.ic_missing_photo)

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        // The button does nothing when the profile or its phone is null; the email button below
        // does the same for the address.
        findViewById<ImageButton>(R.id.iv_phone).setOnClickListener {
            workerDetails?.phone?.let { call(it) }
        }

        findViewById<ImageButton>(R.id.iv_email).setOnClickListener {
            workerDetails?.emailAddress?.let { sendEmail(it, "") }
        }
    }

    /**
     * A missing field, or one that is not a single-list field, gives an empty label in
     * primary_green. For a single-list field, the id of the first selected choice is mapped by
     * getVettedStatusColor, and a field with nothing selected passes null.
     */
    private fun getVettedStatus(dynamicField: DynamicField?): Pair<String, Int>? {
        return if (dynamicField is SingleListDynamicField) {
            val selectedItem = dynamicField.choiceList?.firstOrNull { it.isSelected }
            getVettedStatusColor(selectedItem?.getId())
        } else {
            Pair("", R.color.primary_green)
        }
    }

    /**
     * Ids 100, 101 and 102 give "Unvetted" in status_red. Ids 0, 1 and 2, null and any other id
     * give "Vetted" in primary_green, so 101 maps to Unvetted red and 5 maps to Vetted green.
     */
    private fun getVettedStatusColor(choiceId: Int?): Pair<String, Int> {
        return when {
            choiceId == 0 -> Pair("Vetted", R.color.primary_green)
            choiceId == 1 -> Pair("Vetted", R.color.primary_green)
            choiceId == 2 -> Pair("Vetted", R.color.primary_green)
            choiceId == 100 -> Pair("Unvetted", R.color.status_red)
            choiceId == 101 -> Pair("Unvetted", R.color.status_red)
            choiceId == 102 -> Pair("Unvetted", R.color.status_red)
            else -> Pair("Vetted", R.color.primary_green)
        }
    }

    /**
     * A missing field, or one that is not a single-list field, gives an empty string. A
     * single-list field with no selected choice gives null, which leaves the status view empty.
     */
    private fun getStatus(dynamicField: DynamicField?): CharSequence? {
        return if (dynamicField is SingleListDynamicField) {
            val selectedItem = dynamicField.choiceList?.firstOrNull { it.isSelected }
            selectedItem?.name
        } else {
            ""
        }
    }

    override fun setProfileDynamicFieldManager(dynamicFieldManager: DynamicFieldManager) {
        // The margins are set before the manager is handed over, and both calls are skipped when
        // the fragment is absent.
        profileDynamicFragment?.setMargins(8, 8)
        profileDynamicFragment?.setDynamicFieldManager(dynamicFieldManager)
    }

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun showLoadingBar() {
    }

    override fun hideLoadingBar() {
    }
}
