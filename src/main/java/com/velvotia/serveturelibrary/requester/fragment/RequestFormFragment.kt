/*
 * Shows a service-request form as a recycler of attribute rows backed by an
 * AttributeCollectionController, with a job-template spinner and a submit button that checks the
 * form and sends it. The host activity must implement IMainScreen, and the controller is handed in
 * through newInstance before the fragment attaches. While attached, the fragment listens to the
 * controller, so attribute changes refresh both the list and the spinner. Submitting runs three
 * checks in order: required attributes, date rules for the current whenAttribute mode, and a
 * confirmation when repeat_session is above one. It then either schedules a job through an Rx call
 * (mode 3) or enqueues a Retrofit submission followed by a details fetch, with numberOfRepeats
 * carrying the repeat count from submitRequest to the dialog callbacks.
 */
package com.velvotia.serveturelibrary.requester.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.ListChoice
import com.velvotia.serveturelibrary.model.ServerModelRequest
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute
import com.velvotia.serveturelibrary.model.response.SendServiceRequestResponse
import com.velvotia.serveturelibrary.requester.adapter.OverviewFragmentAdapter
import com.velvotia.serveturelibrary.requester.controller.AttributeCollectionController
import com.velvotia.serveturelibrary.requester.screen.IMainScreen
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.ColorUtil
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.UserAuth
import com.velvotia.serveturelibrary.util.ViewUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import org.joda.time.DateTime
import org.joda.time.DateTimeFieldType
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as its own dialog listener for the repeat confirmation, its own change listener for the
 * controller's attributes and its own selection listener for the template spinner.
 */
class RequestFormFragment : Fragment(), ViewUtil.DialogChoiceListener,
    AttributeCollectionController.AttributesChangedListener, AdapterView.OnItemSelectedListener {


    /**
     * Created in onAttach and disposed in onDetach. A disposed CompositeDisposable disposes
     * anything added to it afterwards, so each attach needs a fresh instance for the scheduleJob
     * subscription to run.
     */
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * Assigned only in newInstance. While it is null, the ?.let blocks skip adapter setup,
     * validation and submission, and requiredResolvedAttributesPresent returns false.
     */
    private var attributeCollectionController: AttributeCollectionController? = null

    /**
     * Taken from the context in onAttach and cleared in onDetach. Every callback reaches it
     * through ?., so loading-bar and navigation calls do nothing once the fragment has detached.
     */
    var screen: IMainScreen? = null

    var instanceTag: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Returns the layout that holds the recycler, the template spinner and the submit button,
        // all looked up later by id.
        return inflater.inflate(R.layout.request_interpreter_overview_recycler, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a layout manager the RecyclerView lays out no rows, so one is set before
        // setupFormAdapter attaches the adapter.
        requireView().findViewById<RecyclerView>(R.id.request_interpreter_overview_recycler)?.layoutManager =
            LinearLayoutManager(context)

        // Needs the inflated view, which is why it runs here. It builds the adapter the first time
        // and otherwise reloads the existing one.
        setupFormAdapter()

        val headerColor = ColorUtil.getPrimaryColor()
        requireView().findViewById<Button>(R.id.ri_overview_submit)
            .setBackgroundColor(headerColor)

        // Each tap runs the full check-and-send sequence in submitRequest.
        requireView().findViewById<Button>(R.id.ri_overview_submit)
            ?.setOnClickListener {
                submitRequest()
            }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        compositeDisposable = CompositeDisposable()
        // A host that does not implement IMainScreen fails at once with a RuntimeException instead
        // of failing later when screen is used.
        if (context is IMainScreen) {
            screen = context
        } else {
            throw RuntimeException(context.toString() + " must implement IMainScreen")
        }
        // newInstance sets the controller before attach, so the listener is registered here;
        // onDetach removes it, giving one registration per attach.
        attributeCollectionController?.addAttributesChangedListener(this)
    }

    /**
     * Runs before super while view is still set, so the adapter's disposables can be cleared
     * before the view goes away.
     */
    override fun onDestroyView() {
        (view?.findViewById<RecyclerView>(R.id.request_interpreter_overview_recycler)?.adapter as? OverviewFragmentAdapter)?.clearDisposables()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Cuts any scheduleJob subscription still running, so its consumers never run against a
        // detached fragment.
        compositeDisposable?.dispose()

        screen = null

        attributeCollectionController?.removeAttributesChangedListener(this)
    }

    /**
     * The controller can notify while no view exists, for example between onDestroyView and
     * onDetach. The guard keeps requireView from throwing.
     */
    override fun onAttributesChanged() {
        if (view == null) return
        reloadAdapter()
        setupSpinner()
    }

    /**
     * A recreated view has a new RecyclerView with no adapter, so that case gets a fresh
     * OverviewFragmentAdapter; if the adapter is already there its data is only reloaded. Both
     * paths end by refreshing the spinner.
     */
    private fun setupFormAdapter() {
        attributeCollectionController?.let { controller ->
            if (requireView().findViewById<RecyclerView>(R.id.request_interpreter_overview_recycler)?.adapter == null) {
                requireView().findViewById<RecyclerView>(R.id.request_interpreter_overview_recycler)?.adapter =
                    OverviewFragmentAdapter(controller, context)
                setupSpinner()
            } else {
                reloadAdapter()
                setupSpinner()
            }
        }
    }

    /**
     * Shows the spinner only when whenAttribute is 3; a null controller maps to -1 and hides it.
     * The adapter is built once from jobTemplates, and after that only the selection is synced.
     */
    private fun setupSpinner() {
        requireView().findViewById<Spinner>(R.id.spinner_job_templates)
            ?.visibility =
            if ((attributeCollectionController?.whenAttribute ?: -1) == 3) View.VISIBLE else View.GONE

        if (requireView().findViewById<Spinner>(R.id.spinner_job_templates)?.adapter == null) {
            attributeCollectionController?.let { controller ->
                controller.jobTemplates?.let {
                    // Spinner position i shows jobTemplates[i], and onItemSelected depends on this
                    // alignment when it indexes back into the list.
                    val spinnerArray = it.map { config -> config.name }
                    // With no context the adapter stays null and the spinner shows no entries.
                    val spinnerArrayAdapter = context?.let { context ->
                        ArrayAdapter(
                            context,
                            android.R.layout.simple_spinner_item, spinnerArray
                        ).apply {
                            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        }
                    }

                    requireView().findViewById<Spinner>(R.id.spinner_job_templates)?.adapter =
                        spinnerArrayAdapter
                    requireView().findViewById<Spinner>(R.id.spinner_job_templates)
                        ?.onItemSelectedListener = this
                }
            }
        }

        // indexOf gives -1 when the selected template is not in the list, and that case falls back
        // to position 0. For example, with templates [A, B, C], a selected B gives 1 and a
        // selected D gives 0.
        val spinnerSelectionIndex =
            attributeCollectionController?.jobTemplates?.indexOf(attributeCollectionController?.selectedJobTemplate)
                ?: 0

        requireView().findViewById<Spinner>(R.id.spinner_job_templates)
            ?.setSelection(if (spinnerSelectionIndex != -1) spinnerSelectionIndex else 0)
    }

    /**
     * Writes the chosen template back to the controller by using the spinner position as an index
     * into jobTemplates.
     */
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        attributeCollectionController?.selectedJobTemplate =
            attributeCollectionController?.jobTemplates?.get(position)
    }

    /**
     * Leaves selectedJobTemplate as it was.
     */
    override fun onNothingSelected(p0: AdapterView<*>?) {

    }

    /**
     * The notify is posted to the recycler's queue rather than run at once, because RecyclerView
     * rejects change notifications while it is computing a layout. The view is looked up again
     * when the posted block runs.
     */
    private fun reloadAdapter() {
        requireView().findViewById<RecyclerView>(R.id.request_interpreter_overview_recycler)?.post {
            (requireView().findViewById<RecyclerView>(R.id.request_interpreter_overview_recycler)?.adapter as? OverviewFragmentAdapter)?.notifyAttributesDataChanged()
        }
    }

    /**
     * Walks requiredAttributes, skipping ids in ignoreIds and attributes not shown for the current
     * whenAttribute. At the first attribute with no entry or with null resolvedData, it shows a
     * dialog naming that attribute and returns false, so only the first gap is reported. An empty
     * required list gives true.
     */
    private fun requiredResolvedAttributesPresent(ignoreIds: List<Int>): Boolean {
        attributeCollectionController?.let { controller ->

            val attributes = controller.requiredAttributes


            val populatedResolvedAttributes = controller.resolvedAttributes

            for (attr in attributes) {

                if (ignoreIds.contains(attr.attributeId)) {
                    continue
                }

                if (!attr.isShown(
                        controller.whenAttribute
                    )
                ) {
                    continue
                }


                if (!populatedResolvedAttributes.containsKey(attr.attributeId) || populatedResolvedAttributes[attr.attributeId]?.resolvedData == null) {
                    ViewUtil.showMessageDialog(context, attr.displayName + " is empty!")
                    return false
                }
            }
            return true
        }
        return false
    }

    private fun submitRequest() {
        attributeCollectionController?.let { controller ->
            val attributes = controller.requiredAttributes

            val populatedResolvedAttributes = controller.resolvedAttributes

            // check for datetime before current time
            if (requiredResolvedAttributesPresent(listOf(-7))) {
                // Date rules depend on the mode: mode 1 checks date_time attributes, mode 3 checks
                // the ids -4 and -3, and any other mode goes straight to the repeat check.
                when (controller.whenAttribute) {
                    1 -> {
                        // Every required attribute named date_time whose value is a Calendar must
                        // not be earlier than the moment of the check. A missing or non-Calendar
                        // value passes.
                        for (attr in attributes) {
                            if (attr.name == "date_time") {
                                val resolved =
                                    populatedResolvedAttributes[attr.attributeId]
                                val firstDateTime = resolved?.resolvedData as? Calendar

                                if (firstDateTime != null) {
                                    val first: DateTime = DateTime(firstDateTime)
                                    if (first.isBefore(DateTime())) {
                                        ViewUtil.showMessageDialog(
                                            context,
                                            LanguageManager.getInstance()
                                                .getString(R.string.first_date_time_in_past)
                                        )
                                        return
                                    }
                                }
                            }
                        }
                    }
                    // The -4 and -3 branches run only when an attribute with that id is among the
                    // required ones. The values they compare are then read from the resolved map
                    // by fixed ids, whichever attribute triggered the branch.
                    3 -> {
                        for (attr in attributes) {
                            when (attr.attributeId) {
                                -4 -> {
                                    // Reads -6, not -4. The -4 attribute only triggers the check,
                                    // and -6 decides whether the same-day rule applies.
                                    val resolved =
                                        populatedResolvedAttributes[-6]
                                    val firstDateTime = resolved?.resolvedData as? Calendar

                                    if (firstDateTime != null) {
                                        val first: DateTime = DateTime(firstDateTime)
                                        // Only the year and day of year are compared, then only the time of
                                        // day for the finish, so the finish (-4) must be strictly
                                        // later than now when the start (-6) is on today's day
                                        // number.
                                        if (first.get(DateTimeFieldType.year()) == DateTime()
                                                .get(DateTimeFieldType.year()) &&
                                            first.get(DateTimeFieldType.dayOfYear()) == DateTime()
                                                .get(DateTimeFieldType.dayOfYear())
                                        ) {
                                            // Only the time of day is compared. For example, at
                                            // 14:00 with -6 dated today, a finish of 13:30
                                            // (48600000 ms of day) is at or below 50400000 and is
                                            // rejected, while 14:30 passes. An equal time is also
                                            // rejected.
                                            val finish =
                                                populatedResolvedAttributes[-4]
                                            val finishBy = finish?.resolvedData as? Calendar
                                            if (finishBy != null) {
                                                val finish2: DateTime = DateTime(finishBy)
                                                if (finish2.get(DateTimeFieldType.millisOfDay()) <= DateTime()
                                                        .get(DateTimeFieldType.millisOfDay())
                                                ) {
                                                    ViewUtil.showMessageDialog(
                                                        context,
                                                        LanguageManager.getInstance()
                                                            .getString(R.string.first_date_time_in_past)
                                                    )
                                                    return
                                                }
                                            }
                                        }
                                    }
                                }
                                -3 -> {
                                    // Elements of the -3 list that are not ListChoice are dropped
                                    // by filterIsInstance, and only selected choices count.
                                    val days = populatedResolvedAttributes[-3]?.resolvedData as? ArrayList<*>
                                    val startDate = populatedResolvedAttributes[-6]?.resolvedData as? Calendar
                                    val endDate = populatedResolvedAttributes[-2]?.resolvedData as? Calendar

                                    // If any of the three values is missing or of another type,
                                    // the weekday check is skipped.
                                    if (days != null && startDate != null && endDate != null) {
                                        val selectedDayIds = days.filterIsInstance<ListChoice>()
                                            .filter { it.isSelected }
                                            .map { it.id }
                                        val start = DateTime(startDate)
                                        val end = DateTime(endDate)
                                        // a range of up to one week must contain at least one selected weekday
                                        if (!start.plusWeeks(1).isBefore(end)) {
                                            val rangeDays = ArrayList<Int>()
                                            var dateIncrement = DateTime(start)
                                            // Each step keeps start's time of day while end is
                                            // compared as a full instant. For example, from Mon
                                            // 09:00 to Wed 08:00 the loop collects Mon and Tue,
                                            // but Wed 09:00 is after the end and is left out.
                                            while (!dateIncrement.isAfter(end)) {
                                                rangeDays.add(dateIncrement.get(DateTimeFieldType.dayOfWeek()))
                                                dateIncrement = dateIncrement.plusDays(1)
                                            }
                                            // Joda's Sunday (7) is mapped to 0
                                            val rangeDayIds = rangeDays.map { if (it == 7) 0 else it }
                                            // For example, a range giving ids {1, 2} with only
                                            // Thursday (4) selected has an empty intersection, so
                                            // the user is told there is no valid date.
                                            if (rangeDayIds.intersect(selectedDayIds).isEmpty()) {
                                                ViewUtil.showMessageDialog(
                                                    context,
                                                    LanguageManager.getInstance()
                                                        .getString(R.string.no_valid_date)
                                                )
                                                return
                                            }
                                        }
                                    }
                                }


                            }
                        }
                    }
                }
                // Scans all resolved attributes, not only the required ones, and matches
                // repeat_session without regard to case. Its value is taken as the repeat count.
                for (ra in populatedResolvedAttributes.values) {
                    val attr = ra.attribute
                    if ("repeat_session".equals(
                            attr.name,
                            ignoreCase = true
                        )
                    ) {
                        numberOfRepeats = ra.resolvedData as Int

                        // A count above one defers sending to the confirmation dialog: onOkClicked
                        // sends that many requests, and onCancelClicked resets the attribute to 1.
                        if (numberOfRepeats > 1) {
                            val msg =
                                "Please acknowledge that you want " + numberOfRepeats + " number of this request type for the same conditions including" +
                                        " date and time, duration, skills etc."
                            ViewUtil.showConfirmationMessage(
                                null,
                                msg,
                                LanguageManager.getInstance().getString(R.string.alert_popup_confirm2),
                                LanguageManager.getInstance().getString(R.string.alert_popup_no),
                                this,
                                context,
                                false
                            )

                        }
                    }
                }
                // 0 means no repeat_session value was read, since the field starts at 0. In that
                // case, and for a count of 1, the request is sent at once.
                if (numberOfRepeats == 0 || numberOfRepeats == 1) {
                    callSubmitRequestAPI()
                }


            }
        }
    }

    /**
     * Shared between submitRequest, which writes it, and onOkClicked, which reads it as the number
     * of sends.
     */
    private var numberOfRepeats = 0

    /**
     * Each call builds a new body from the controller's current state. Mode 3 goes through the Rx
     * scheduleJob call, and every other mode goes through a Retrofit submitServiceRequest followed
     * by getRequestDetails.
     */
    private fun callSubmitRequestAPI() {
        screen?.showLoadingBar()
        if (attributeCollectionController?.whenAttribute == 3) {
            val submitRequestBody = attributeCollectionController!!.createServiceRequestSubmission()

            // subscribeOn moves the network call to the io scheduler, and observeOn brings results
            // back to the main thread, where dialogs and the screen can be touched. Adding the
            // subscription to the container lets onDetach cancel it.
            compositeDisposable?.add(
                Server.getInstance().scheduleJob(
                    UserAuth.getAuthToken(activity), submitRequestBody
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        Consumer { scheduleJobsResponse ->
                            screen?.hideLoadingBar()
                            // On success the user sees a dialog whose OK button leads to the jobs
                            // report. On failure the server's message is shown.
                            if (scheduleJobsResponse.success) {
                                Log.d(TAG, scheduleJobsResponse.message.toString())

                                val alertDialogBuilder = AlertDialog.Builder(context!!)
                                alertDialogBuilder.setMessage(
                                    LanguageManager.getInstance()
                                        .getString(R.string.schedule_job_success)
                                )
                                alertDialogBuilder.setPositiveButton("OK") { dialog, _ ->
                                    dialog.dismiss()
                                    screen?.moveToJobsReport()
                                }

                                alertDialogBuilder.create().show()
                            } else {
                                ViewUtil.showBasicAlertDialog(
                                    screen?.getContext(),
                                    "",
                                    scheduleJobsResponse.message,
                                    "Ok",
                                    null,
                                    null
                                )
                            }

                        },

                        Consumer { throwable ->
                            screen?.hideLoadingBar()
                            // On error the loading bar is hidden and the error is shown to the user.
                            throwable.printStackTrace()
                            ViewUtil.showBasicAlertDialog(
                                screen?.getContext(),
                                "",
                                throwable.localizedMessage,
                                "Ok",
                                null,
                                null
                            )
                        }
                    ))
        } else {
            val submitRequestBody = attributeCollectionController!!.createServiceRequestSubmission()

            val requestTaskCall = Server.getInstance().submitServiceRequest(
                UserAuth.getAuthToken(activity), submitRequestBody
            )
            // Retrofit on Android delivers these callbacks on the main thread, so they can show
            // toasts and dialogs directly.
            requestTaskCall.enqueue(object : Callback<SendServiceRequestResponse?> {
                override fun onResponse(
                    call: Call<SendServiceRequestResponse?>,
                    response: Response<SendServiceRequestResponse?>
                ) {
                    if (response.isSuccessful) {
                        val sendServiceRequestResponse = response.body()!!
                        // There are two levels of success: the HTTP status, then the isSuccess
                        // flag in the body. A false flag shows the server message as a toast and
                        // hides the loading bar.
                        if (sendServiceRequestResponse.isSuccess) {
                            val successMessage = sendServiceRequestResponse.message

                            val params = HashMap<String?, Any?>()
                            // The details lookup is keyed by the requestId from the submit
                            // response.
                            params["request_id"] = sendServiceRequestResponse.requestId

                            // A form that has left its activity has nothing to show the request on.
                            val host = activity ?: return
                            Server.getInstance().getRequestDetails(
                                UserAuth.getAuthToken(host), params
                            ).enqueue(object : Callback<ServerModelRequest?> {
                                override fun onResponse(
                                    call: Call<ServerModelRequest?>,
                                    response: Response<ServerModelRequest?>
                                ) {
                                    // The loading bar is hidden only here and in the failure
                                    // callbacks, so it stays up across both the submit and the
                                    // details request.
                                    screen?.hideLoadingBar()
                                    if (response.isSuccessful && response.body() != null) {
                                        val serverModelRequest = response.body()
                                        val request = serverModelRequest!!.createRequest()

                                        // The created request is posted before the dialog is
                                        // built, so it is posted even when the activity is gone
                                        // and the next line returns.
                                        screen?.postRequestCreatedEvent(request)

                                        val alertDialogBuilder = AlertDialog.Builder(activity ?: return)
                                        alertDialogBuilder.setMessage(successMessage)
                                        // Navigation is on dismiss, so leaving the dialog by OK,
                                        // back or outside touch all move to the jobs report and
                                        // open the details. The details go first: moving to the
                                        // report pops this form, which detaches it and clears screen.
                                        alertDialogBuilder.setOnDismissListener {
                                            screen?.startRequesterJobDetails(request)
                                            screen?.moveToJobsReport()
                                        }

                                        // The button only dismisses; navigation happens in the
                                        // dismiss listener above.
                                        alertDialogBuilder.setPositiveButton("OK") { dialog, _ ->
                                            dialog.dismiss()
                                        }

                                        alertDialogBuilder.create().show()
                                    }
                                }

                                override fun onFailure(
                                    call: Call<ServerModelRequest?>,
                                    t: Throwable
                                ) {
                                    screen?.hideLoadingBar()
                                }
                            })
                        } else {
                            Toast.makeText(
                                activity,
                                sendServiceRequestResponse.message,
                                Toast.LENGTH_LONG
                            ).show()
                            screen?.hideLoadingBar()
                        }
                    }
                }

                // A network failure shows its message only while screen still supplies a context.
                override fun onFailure(call: Call<SendServiceRequestResponse?>, t: Throwable) {
                    screen?.hideLoadingBar()
                    screen?.getContext()?.let {
                        ViewUtil.showBasicAlertDialog(
                            it,
                            "",
                            t.localizedMessage,
                            "Ok",
                            null,
                            null
                        )
                    }
                }
            })
        }
    }

    /**
     * Sends numberOfRepeats separate submissions, each with its own body and callbacks. For
     * example, a count of 3 makes three callSubmitRequestAPI calls one after another.
     */
    override fun onOkClicked() {
        // handler the ok button
        for (i in 0 until numberOfRepeats) callSubmitRequestAPI()
    }

    /**
     * Finds the attribute named repeat_session, sets its value to 1 and stores it back in the
     * controller. Nothing is sent here, so the next submit finds a count of 1 and sends once.
     */
    override fun onCancelClicked() {
        // handle the cancel button
        var repeatSession: ResolvedAttribute<*>? = null // grab that extracted attribute
        attributeCollectionController?.let { controller ->
            val resolved = controller.resolvedAttributes
            if (resolved != null) {
                for (ra in resolved.values) {
                    if (ra.attribute.name == "repeat_session") {
                        repeatSession = ra
                        break
                    }
                }
            }
        }
        // set the repeat attribute 'resolved data' to 1 so that only one request is placed
        if (repeatSession != null) {
            // A star-projected ResolvedAttribute cannot accept writes, so it is cast to
            // ResolvedAttribute<Any?> before 1 is assigned.
            @Suppress("UNCHECKED_CAST")
            (repeatSession as ResolvedAttribute<Any?>).resolvedData = 1
            // Puts the changed attribute back under its own attributeId.
            attributeCollectionController!!.putResolvedAttribute(
                (repeatSession as ResolvedAttribute<Any?>).attribute.attributeId,
                repeatSession
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The controller handles the result first; the adapter is then notified directly, not
        // through the posted reloadAdapter.
        attributeCollectionController?.onActivityResult(requestCode, resultCode, data)

        (requireView().findViewById<RecyclerView>(R.id.request_interpreter_overview_recycler)?.adapter as? OverviewFragmentAdapter)?.notifyAttributesDataChanged()
    }

    companion object {
        /**
         * Tag used for the log line on a successful scheduleJob.
         */
        val TAG = RequestFormFragment::class.java.simpleName

        /**
         * Sets the controller and tag as plain fields on the new instance, not through arguments.
         * Fragments built any other way have a null controller.
         */
        fun newInstance(
            controller: AttributeCollectionController?,
            instanceTag: Int = 0
        ): RequestFormFragment {
            val frag = RequestFormFragment()
            frag.instanceTag = instanceTag
            frag.attributeCollectionController = controller
            return frag
        }
    }
}
