/*
 * Shows a dialog from an activity started by an intent: the dialog_type extra selects the dialog,
 * and only the job-complete type is handled. Its buttons either open the requester job details for
 * the passed request or just close, and every dismissal path also finishes this wrapper activity.
 */
package com.velvotia.vertical.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.velvotia.serveturelibrary.model.Request;

public class DialogWrapperActivity extends Activity {

    public static final String DIALOG_TYPE = "dialog_type";
    public static final int TYPE_JOB_COMPLETE = 1;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Request request = getIntent().getParcelableExtra("request");

        // A missing extra reads as 0, which matches no type, so no dialog appears.
        int dialogType = getIntent().getIntExtra(DIALOG_TYPE, 0);

        if (dialogType == TYPE_JOB_COMPLETE) {
            showRequestCompleted(this, request);
        }
    }

    private void showRequestCompleted(final Context context, final Request request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Session Completed");
        builder.setMessage("Your Session has Ended");
        builder.setPositiveButton("View Job", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The request read in onCreate is passed on unchanged. finish() only schedules
                // teardown, so starting the next activity afterwards from this context still
                // works.
                Intent intent = new Intent(context, RequesterJobDetailsActivity.class);
                intent.putExtra("request", request);
                finish();
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        // Cancelling the dialog, for example with Back, skips both button listeners, so this
        // listener finishes the activity in that case.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }
}
