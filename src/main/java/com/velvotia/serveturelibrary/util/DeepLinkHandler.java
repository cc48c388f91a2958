/*
 * Turns an incoming Intent that carries a Firebase Dynamic Link into a target Intent for the app,
 * and reports the outcome through OnComplete. receiveDeepLink asks FirebaseDynamicLinks to resolve
 * the link asynchronously. The success listener builds the target with the converter registered by
 * init or, when none is set, from the link's query parameters via createPoorIntent. The single
 * shared instance keeps the latest result in target, which getTarget exposes.
 */
package com.velvotia.serveturelibrary.util;

import android.content.Intent;
import android.net.Uri;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.util.HashMap;
import java.util.Map;

public class DeepLinkHandler {

    /**
     * Created eagerly, so getInstance always returns the same object and the converter set by init
     * applies to every later call.
     */
    private static final DeepLinkHandler instance = new DeepLinkHandler();

    public static DeepLinkHandler getInstance() {
        return instance;
    }

    private DeepLinkHandler() {
    }

    /**
     * Reset to null at the start of each receiveDeepLink and set only in the success listener, so
     * getTarget returns null until that listener has run.
     */
    private Intent target;
    private DeepLinkIntentConverter deepLinkIntentConverter;

    public void init(DeepLinkIntentConverter deepLinkIntentConverterr) {
        deepLinkIntentConverter = deepLinkIntentConverterr;
    }

    public void receiveDeepLink(Intent intent, OnComplete onComplete) {

        target = null;

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(pendingDynamicLinkData -> {
                    if (pendingDynamicLinkData != null) {
                        Uri deepLink = pendingDynamicLinkData.getLink();
                        if (deepLink != null) {
                            // A non-numeric id in the link leaves no target.
                            try {
                                if (deepLinkIntentConverter != null)
                                    target = deepLinkIntentConverter.createIntentFromDeepLink(deepLink);
                                else // fallback: build the intent from the link's query parameters
                                    target = createPoorIntent(deepLink);
                            } catch (NumberFormatException e) {
                                target = null;
                            }
                        }
                    }

                    // Each path ends in exactly one callback. A missing link, a
                    // NumberFormatException, a converter returning null, or a Firebase failure all
                    // report onHasNoLink.
                    if (target != null)
                        onComplete.onLinkHandled(target);
                    else
                        onComplete.onHasNoLink();
                })
                .addOnFailureListener(e -> {
                    onComplete.onHasNoLink();
                });
    }

    private Intent createPoorIntent(Uri deepLink) {
        Map<String,String> params = new HashMap<>();
        for(String name : deepLink.getQueryParameterNames()){
            params.put(name, deepLink.getQueryParameter(name));
        }
        Intent target;
        // Example: ?request_id=42&job_id=7&action=NEWJOB gives the extras job_id 7, is_new_job
        // true, is_from_push true and id_from_notification 42, and the action "42".
        if(params.containsKey("request_id")) {
            target = new Intent();
            int requestId = Integer.valueOf(params.get("request_id"));
            if(params.containsKey("job_id")) {
                target.putExtra("job_id", Integer.parseInt(params.get("job_id")));
            }
            if(params.containsKey("job_instance")) {
                target.putExtra("job_instance", Integer.parseInt(params.get("job_instance")));
            }
            if(params.containsKey("interest_flag")) {
                // parseBoolean never throws; only "true", in any letter case, gives true.
                target.putExtra("interest_flag", Boolean.parseBoolean(params.get("interest_flag")));

            }
            if(params.containsKey("action")) {
                String action = params.get("action");
                if(action.equals("NEWJOB")) {
                    target.putExtra("is_new_job", true);
                }
            }
            target.putExtra("is_from_push", true);
            target.putExtra("id_from_notification", requestId);
            target.setAction(String.valueOf(requestId));
        } else {
            // Without request_id, the intent carries only is_from_push, the action "no action" and
            // FLAG_ACTIVITY_CLEAR_TOP.
            target = new Intent();
            target.putExtra("is_from_push", true);
            target.setAction("no action");
            target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // user_id is added in both branches. A non-numeric value throws NumberFormatException,
        // which receiveDeepLink turns into onHasNoLink.
        if(deepLink.getQueryParameter("user_id") != null) {
            target.putExtra("user_id", Integer.valueOf(deepLink.getQueryParameter("user_id")));
        }
        target.putExtra("deep_link", deepLink.toString());
        return target;
    }

    public Intent getTarget() {
        return target;
    }

    public interface OnComplete {
        void onLinkHandled(Intent target);

        void onHasNoLink();
    }

    public interface DeepLinkIntentConverter {
        Intent createIntentFromDeepLink(Uri deepLink);
    }

}
