/*
 * Builds system notifications and the intents they open. createNotificationFromFCM styles a
 * high-priority notification from a push's title and message and attaches the intent from
 * createIntent, which picks the target screen from request_id, interest_flag and action and copies
 * matching fields as extras. A user who is not logged in is sent to LoginActivity with the same
 * extras. createNotification builds a similar notification for a known request id that opens
 * ProviderJobDetailsActivity or the login screen.
 */
package com.velvotia.vertical.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.vertical.R;
import com.velvotia.vertical.activity.LoginActivity;
import com.velvotia.vertical.provider.activity.ProviderJobDetailsActivity;
import com.velvotia.vertical.provider.activity.ProviderMainActivity;
import com.velvotia.vertical.requester.activity.MainActivity;

import java.util.Map;

public class NotificationFactory {
	/**
	 * Three cases: request pushes, or interest pushes with REMOVEINTEREST, open the role's main
	 * screen with job and request extras; PARTNERALERT without request_id always opens
	 * ProviderMainActivity with the action URL; anything else opens the role's main screen with
	 * only the action and CLEAR_TOP.
	 */
	public static Intent createIntent(final Map dataMap, final Context context) {
		Intent intent;
		if (dataMap.containsKey("request_id") || (dataMap.containsKey("interest_flag")
				&& dataMap.get("interest_flag").equals("true") && dataMap.containsKey("action") &&
				dataMap.get("action").equals("REMOVEINTEREST"))) //also covers REMOVEINTEREST pushes without a request id
		{
			if (UserAuth.isProvider(context))
                intent = new Intent(context, ProviderMainActivity.class);
            else
                intent = new Intent(context, MainActivity.class);
            // job_id and job_instance are parsed with Integer.parseInt, so non-numeric values
            // throw NumberFormatException.
            if (dataMap.containsKey("job_id"))
                intent.putExtra("job_id", Integer.parseInt(dataMap.get("job_id").toString()));
            if (dataMap.containsKey("job_instance"))
                intent.putExtra("job_instance", Integer.parseInt(dataMap.get("job_instance").toString()));
            if (dataMap.containsKey("interest_flag"))
                intent.putExtra("interest_flag", Boolean.parseBoolean(dataMap.get("interest_flag").toString()));
            if (dataMap.containsKey("action"))
                intent.putExtra("action", dataMap.get("action").toString());
            if(dataMap.containsKey("request_id")) {
                int requestId = Integer.valueOf((String) dataMap.get("request_id"));
                intent.putExtra("id_from_notification", requestId);
                // Setting the request id as the action makes intents for different requests
                // unequal under filterEquals, so their PendingIntents stay separate.
                intent.setAction(String.valueOf(requestId));
            }
            intent.putExtra("is_from_push", true);
		}
		else if (!dataMap.containsKey("request_id") && dataMap.containsKey("action") && dataMap.get("action").equals("PARTNERALERT")) {
			intent = new Intent(context, ProviderMainActivity.class);
			intent.putExtra("action", dataMap.get("action").toString());
			intent.putExtra("is_from_push", true);
			if(dataMap.containsKey("action_url"))
				intent.putExtra("action_url", dataMap.get("action_url").toString());
		}
		else {
            if (UserAuth.isProvider(context))
                intent = new Intent(context, ProviderMainActivity.class);
            else
                intent = new Intent(context, MainActivity.class);
            if (dataMap.containsKey("action"))
                intent.putExtra("action", dataMap.get("action").toString());
            intent.putExtra("is_from_push", true);
            // A fixed action gives every push in this branch the same intent identity.
            intent.setAction("no action");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// Only the class is swapped, after the extras are set, so LoginActivity receives the same
		// extras and action.
		if (!UserAuth.isLoggedIn(context)) {
			intent.setClass(context, LoginActivity.class);
		}
		return intent;
	}

	public static Notification createNotificationFromFCM(final Map dataMap, final Context context) {
	    String STRING_TITLE = "title";
	    String STRING_MESSAGE = "message";
		final NotificationCompat.Builder n = new NotificationCompat.Builder(context,
				context.getString(R.string.channel_id));

		n.setSmallIcon(R.drawable.ic_notification);
		n.setColor(ContextCompat.getColor(DataManager.getContext(), R.color.primary));
		n.setAutoCancel(true);

		n.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
		n.setPriority(NotificationCompat.PRIORITY_HIGH);
		n.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		n.setLights(Color.RED, 1, 1);

		n.setContentTitle((String) dataMap.get(STRING_TITLE));
		n.setContentText((String) dataMap.get(STRING_MESSAGE));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			n.setChannelId(context.getString(R.string.channel_id));

		// Building a notification also switches Server into test mode when the user is in test
		// mode.
		if (UserAuth.isTestMode(context)) {
			Server.setTestMode(true);
		}
        // With a shared request code, FLAG_CANCEL_CURRENT replaces an earlier PendingIntent only
        // when the intents are equal, which the action set in createIntent decides.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 89,
                createIntent(dataMap, context),
                PendingIntent.FLAG_CANCEL_CURRENT);

        n.setContentIntent(pendingIntent);
        return n.build();
	}

	public static Notification createNotification(int requestId, String title, String message, Context context) {
		NotificationCompat.Builder n = new NotificationCompat.Builder(context, context.getString(R.string.channel_id));

		n.setSmallIcon(R.drawable.ic_notification);
		n.setColor(ContextCompat.getColor(DataManager.getContext(), R.color.primary));
		n.setAutoCancel(true);
		// Unlike the FCM notification, this one has no default sound.
		n.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			n.setPriority(NotificationCompat.PRIORITY_MAX);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			n.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			n.setChannelId(context.getString(R.string.channel_id));

		n.setLights(Color.RED, 1, 1);

		n.setContentTitle(title);
		n.setContentText(message);

		Intent intent;
		if (UserAuth.isLoggedIn(context)) {
			intent = new Intent(context, ProviderJobDetailsActivity.class);
		}
		else intent = new Intent(context, LoginActivity.class);

		intent.putExtra("id_from_notification", requestId);
		intent.setAction(String.valueOf(requestId));
		intent.putExtra("is_from_push", true);

		// Flags of 0 reuse an existing matching PendingIntent with its old extras; the per-request
		// action keeps different requests apart.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 89, intent, 0);

		n.setContentIntent(pendingIntent);

		return n.build();
	}
}
