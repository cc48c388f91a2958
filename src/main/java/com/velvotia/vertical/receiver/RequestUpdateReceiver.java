/*
 * Watches for updated requests and, when one arrives with status type 5, opens
 * DialogWrapperActivity as dialog type 1 with that request attached; other statuses are ignored.
 */
package com.velvotia.vertical.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.vertical.activity.DialogWrapperActivity;

public class RequestUpdateReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.velvotia.stratusperson.request_updated";
    public static final String REQUEST_KEY = "request";
    public static final String PERMISSION = "permission.request_updated";
    public static final String UPDATE_PAYLOAD = "update_payload";


    @Override
    public void onReceive(Context context, Intent intent) {


        Request updatedRequest = intent.getParcelableExtra(REQUEST_KEY);

        if (updatedRequest != null) {
            if (updatedRequest.getStatusType() == 5) {

                Intent dialogIntent = new Intent(context, DialogWrapperActivity.class);
                // Forwards the extra read again from the incoming intent; the cast picks the
                // Parcelable overload of putExtra.
                dialogIntent.putExtra(REQUEST_KEY, (Parcelable) intent.getParcelableExtra(REQUEST_KEY));
                dialogIntent.putExtra("dialog_type", 1);
                // Needed because the activity is started from a receiver context, which has no
                // task of its own.
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dialogIntent);
            }
        }
    }
}
