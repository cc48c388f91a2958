/*
 * Shows an alert dialog for a push notification's extras on top of whatever the user is doing,
 * then routes the user onward and finishes itself. onCreate parses the notification's request and
 * job-instance ids, compares them with the ids of the screen currently open, and picks either a
 * plain OK dialog or one with actions. createDefaultDialog chooses the buttons from the ids, the
 * requeue flag, the user role and the "action" extra; its buttons start MainActivity on a tab, a
 * job screen, a web view, or post an event-bus tab change. Every dialog clears the "IsDisplay"
 * application flag and finishes the activity when dismissed.
 */
package com.velvotia.vertical.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.provider.ChangeTabEvent;
import com.velvotia.serveturelibrary.provider.activity.FlyoverWebViewActivity;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.vertical.R;
import com.velvotia.vertical.SipApplication;
import com.velvotia.vertical.provider.activity.JobAcceptanceActivity;
import com.velvotia.vertical.provider.activity.ProviderJobDetailsActivity;
import com.velvotia.vertical.requester.activity.MainActivity;

public class PushDialogWrapperActivity extends Activity {

    /**
     * Dialog kinds returned by getNotificationType and switched on in onCreate.
     */
    private final int DEFAULT = 0;
    private final int NO_ACTIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // All later reads assume the launching intent carries extras.
        Bundle bundle = getIntent().getExtras();

        String title = bundle.getString("title");
        String message = bundle.getString("message");
        // getInt and getBoolean return 0 and false when a key is absent.
        int currentJobInstanceId = bundle.getInt("current_job_instance_id");
        int requestId = bundle.getInt("current_request_id");
        boolean requeueFlag = bundle.getBoolean("requeue_flag");
        String action = bundle.getString("action");

        // Stay -1 when the notification's id string is missing or not a number.
        int notificationRequestId = -1;
        int notificationJobInstanceId = -1;

        try{
            // A missing key gives null, and Integer.valueOf then throws; the catch logs it and
            // keeps -1.
            notificationRequestId = Integer.valueOf(bundle.getString("request_id"));
        }
        catch (Exception e){
            Log.e("Error: ", e.getMessage());
        }

        try {
            notificationJobInstanceId = Integer.valueOf(bundle.getString("job_instance"));
        }
        catch (Exception e){
            Log.e("Error: ", e.getMessage());
        }

        // Decides only between the two dialog kinds; the ids and flags are reused below.
        int dialogType = getNotificationType(notificationJobInstanceId, currentJobInstanceId, notificationRequestId, requestId, action);

        switch (dialogType) {
            case DEFAULT:
                createDefaultDialog(title, message, notificationRequestId, notificationJobInstanceId, requeueFlag, bundle);
                break;
            case NO_ACTIONS:
                createNoActionDialog(title, message);
                break;
            default:
                createDefaultDialog(title, message, notificationRequestId, notificationJobInstanceId, requeueFlag, bundle);
                break;
        }
    }

    /**
     * Example: a notification for job instance 17 while the current job instance is 17 and the
     * action is, say, "NEWJOB" returns NO_ACTIONS. A missing current id reads as 0 while an
     * unparsed notification id stays -1, so two absent ids never match.
     */
    private int getNotificationType(int notificationJobInstanceId, int currentJobInstanceId, int notificationRequestId, int currentRequestId, String action) {
        if(action != null &&
                (action.equals("ORDERACCEPTED")
                || action.equals("ORDERREQUEUED")
                || action.equals("SHIFTREQUEUED"))) {
            // There will be an action
            return DEFAULT;
        }
        else if (notificationJobInstanceId == currentJobInstanceId || notificationRequestId == currentRequestId) {
            // The user is on the details page of the requester or provider
            return NO_ACTIONS;
        }

        return DEFAULT;
    }


    /**
     * Three cases: a notification with a positive request or job-instance id gets navigation
     * buttons; a "PARTNERALERT" with a URL gets a web-view button; any other gets a single OK.
     */
    private void createDefaultDialog(String title, String message, int requestId, int jobInstanceId, boolean requeue, Bundle bundle) {

        String notificationAction = bundle.getString("action");
        String actionUrl = bundle.getString("action_url");


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        String positiveButtonTitle = "View";

        // Reached when at least one id parsed to a positive value.
        if(requestId > 0 || jobInstanceId > 0) {
            // Example: request_id absent (-1) and job_instance "55" takes this branch even for a
            // provider. A requeued notification also takes it, but only for a user who is not a
            // provider.
            if ((requeue == true && UserAuth.isProvider(this) == false) || requestId < 0) {
                // For actions outside these five, this branch leaves the dialog with only a Close
                // button.
                if(notificationAction != null){
                    if(notificationAction.equals("ORDERACCEPTED") ||
                            notificationAction.equals("SHIFTSTARTED") ||
                            notificationAction.equals("SHIFTCOMPLETE") ||
                            notificationAction.equals("SHIFTREQUEUED") ||
                            notificationAction.equals("ORDERREQUEUED")) {
                        builder.setPositiveButton(positiveButtonTitle, (dialog, which) -> {
                            if(notificationAction.equals("ORDERACCEPTED")) {
                                showMainTab("ORDERACCEPTED");
                            } else if(notificationAction.equals("SHIFTSTARTED")){
                                showMainTab("SHIFTSTARTED");
                            } else if(notificationAction.equals("SHIFTCOMPLETE")){
                                showMainTab("SHIFTCOMPLETE");
                            } else if(notificationAction.equals("SHIFTREQUEUED")){
                                showMainTab("SHIFTREQUEUED");
                            } else if(notificationAction.equals("ORDERREQUEUED")) {
                                showMainTab("ORDERREQUEUED");
                            }
                        });
                    }
                }

                // The dismiss listener below still runs after this, so the activity finishes
                // either way.
                builder.setNegativeButton("Close", (dialog, i) -> {
                    dialog.dismiss();
                });
            } else {
                // A check-in notification only relabels the button; its action matches none of the
                // cases below, so it still opens the job details screen.
                if(bundle.containsKey("action") && bundle.getString("action").equals("checkin_notification")){
                    positiveButtonTitle = "Ok";
                }
                builder.setPositiveButton(positiveButtonTitle, (dialog, which) -> {
                    if(notificationAction != null) {
                        // NEWJOB opens job acceptance, REMOVEINTEREST posts a tab-change event,
                        // the two shift actions open MainActivity, and any other non-null action
                        // opens job details; a null action only dismisses.
                        if(notificationAction.equals("NEWJOB")){
                            startJobAcceptanceActivity(getIntent().getExtras());
                        } else if(notificationAction.equals("REMOVEINTEREST")) {
                            // The constructor arguments are passed as given; the event goes to the
                            // shared EventBus instance rather than to an activity.
                            ChangeTabEvent event = new ChangeTabEvent(0, 1, 1);
                            EventBus.Companion.getInstance().putChangeTabEvent(event);
                        } else if(notificationAction.equals("SHIFTSTARTED")){
                            showMainTab("SHIFTSTARTED");
                        } else if(notificationAction.equals("SHIFTCOMPLETE")){
                            showMainTab("SHIFTCOMPLETE");
                        } else {
                            startJobDetailsActivity(getIntent().getExtras());
                        }
                    }
                    dialog.dismiss();
                });

                builder.setNegativeButton("Ignore", (dialog, which) -> {
                    dialog.dismiss();
                });
            }
        } else if(notificationAction != null
                && notificationAction.equals("PARTNERALERT") && actionUrl != null) {
            //Show webview flyover
            builder.setPositiveButton("View", (dialog, which) -> {

                // The flyover is opened with an empty title.
                showFlyoverWebView(actionUrl, "");
                dialog.dismiss();
            });

            builder.setNegativeButton("Ignore", (dialog, which) -> {
                dialog.dismiss();
            });
        } else {
            //build a simple message with OK
            builder.setPositiveButton("OK", (dialog, which) -> {
                dialog.dismiss();
            });
        }
        // Set for all three cases, so every way of closing the dialog, buttons or back, resets the
        // flag and ends this wrapper activity.
        builder.setOnDismissListener(dialog -> {
            SipApplication.putBoolValueWithKey("IsDisplay",false);
            finish();
        });
        builder.create().show();
    }

    /**
     * Hands the action name to MainActivity; CLEAR_TOP reuses an existing MainActivity in the task
     * and closes the activities above it.
     */
    private void showMainTab(String actionName){
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("action", actionName);
        intent.putExtras(bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Used when the notification is for the screen already open, so no navigation is offered.
     */
    private void createNoActionDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("OK", (dialog, which) -> {
            dialog.dismiss();
        });

        // Same cleanup as the default dialog.
        builder.setOnDismissListener(dialog -> {
            SipApplication.putBoolValueWithKey("IsDisplay", false);
            finish();
        });

        builder.create().show();
    }

    /**
     * The "job_id" and "job_instance" extras must exist; toString before parseInt accepts them
     * whether stored as a number or a string.
     */
    private void startJobAcceptanceActivity(Bundle data){
        Intent intent = new Intent(this, JobAcceptanceActivity.class);
        intent.putExtra("is_from_push", true);
        intent.putExtra("is_new_job", true);

        intent.putExtra("job_id", Integer.parseInt(data.get("job_id").toString()));
        intent.putExtra("job_instance", Integer.parseInt(data.get("job_instance").toString()));

        // The interest and applied flags are copied from the push extras under the same
        // string-resource keys.
        intent.putExtra(getString(R.string.interest_flag), (Boolean)data.get(getString(R.string.interest_flag)));
        intent.putExtra(getString(R.string.applied), (Boolean)data.get(getString(R.string.applied)));

        startActivity(intent);
    }

    private void startJobDetailsActivity(Bundle data) {

        // Needs "request_id" as a numeric string; here there is no catch, so a bad value throws
        // inside the button handler.
        int requestId = Integer.valueOf(data.getString("request_id"));

        Intent intent;
        // User type 5 opens JobDetailsActivity, types 1, 2 and 3 open MainActivity, and any other
        // type opens ProviderJobDetailsActivity; each gets the id under "id_from_notification".
        int userType = UserAuth.getUserType(this);
        if (userType == 5) {
            intent = new Intent(this, JobDetailsActivity.class);
        } else if (userType == 3 || userType == 1 || userType == 2){
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, ProviderJobDetailsActivity.class);
        }

        intent.putExtra("is_from_push", true);
        intent.putExtra("is_new_job", false);

        intent.putExtra("id_from_notification", requestId);

        intent.putExtra(getString(R.string.interest_flag), (Boolean)data.get(getString(R.string.interest_flag)));
        intent.putExtra(getString(R.string.applied), (Boolean)data.get(getString(R.string.applied)));

        // Forwards the check-in action so the target screen can tell this case apart.
        if(data.getString("action") != null && data.getString("action").equals("checkin_notification")){
            intent.putExtra("action", "checkin_notification");
        }

        // Used to differentiate multiple intents of the same type
        intent.setAction(String.valueOf(requestId));

        startActivity(intent);
    }

    /**
     * The slide animation call must follow startActivity to apply to that transition.
     */
    public void showFlyoverWebView(String url, String title) {
        Intent intent = new Intent(this, FlyoverWebViewActivity.class);

        intent.putExtra("action_url", url);
        intent.putExtra("flyover_webview_title", title);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }
}
