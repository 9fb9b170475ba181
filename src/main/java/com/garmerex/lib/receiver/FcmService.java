package com.garmerex.lib.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.garmerex.lib.helper.BusHelper;
import com.garmerex.lib.helper.MessagingHelper;
import com.garmerex.lib.manager.UserManager;
import com.garmerex.model.NotificationAlert;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Handles incoming push messages. Only data payloads that carry both "type" and "message" are
 * acted on; any missing field is recorded to Crashlytics and the message is dropped.
 */
public class FcmService extends FirebaseMessagingService
{
    /**
     * Ignore alerts with the same ID, received within this many milliseconds.
     */
    private static final long ALERT_SUPPRESSION_THRESHOLD_MS = TimeUnit.MINUTES.toMillis(10);

    public static final String TYPE_ALERT = "alert";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage == null)
        {
            // Safety mechanism: Shouldn't happen.
            // Rather than risk an NPE and crash, record the error so we can investigate.
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException("remoteMessage was unexpectedly null"));
            return;
        }

        Map<String, String> messagePayload = remoteMessage.getData();
        if (messagePayload == null)
        {
            // Safety mechanism: Shouldn't happen.
            // Rather than risk an NPE and crash, record the error so we can investigate.
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException("remoteMessage payload was unexpectedly null"));
            return;
        }

        String type = messagePayload.get("type");

        if (type == null)
        {
            // Safety mechanism: Shouldn't happen.
            // Rather than risk an NPE and crash, record the error so we can investigate.
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException("remoteMessage type was unexpectedly null"));
            return;
        }

        String message = messagePayload.get("message");
        if (message == null)
        {
            // Safety mechanism: Shouldn't happen.
            // Rather than risk an NPE and crash, record the error so we can investigate.
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException("remoteMessage message was unexpectedly null for push of type " + type));
            return;
        }

        String id = messagePayload.get("id");

        switch (type)
        {
            case TYPE_ALERT:
            {
                // This check also records the alert's receive time. A repeat of the same id within
                // ten minutes shows no notification and posts no bus event.
                boolean suppressNotification = suppressNotification(messagePayload, ALERT_SUPPRESSION_THRESHOLD_MS);

                if (!suppressNotification)
                {
                    // Alerts without a "sound" key pass an empty string rather than null.
                    String soundFile = "";
                    if (messagePayload.containsKey("sound"))
                    {
                        soundFile = messagePayload.get("sound");
                    }

                    NotificationAlert notificationAlert = new NotificationAlert();
                    notificationAlert.setId(id);

                    MessagingHelper.displayAlertNotification(getApplicationContext(), notificationAlert, message, soundFile);
                    // The push service calls this off the main thread; the hub refreshes its views on the bus
                    new Handler(Looper.getMainLooper()).post(() -> BusHelper.getInstance().post(notificationAlert));
                }
                break;
            }
            // This "default" is a literal type value sent in the payload. It is not the switch's
            // fallback branch below.
            case "default":
            {
                String url = messagePayload.get("url");

                MessagingHelper.displayGeneralNotification(getApplicationContext(), message, url, null);
                break;
            }
            // Unknown types show nothing and are only reported.
            default:
            {
                FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("Received unexpected message type: " + type));
            }
        }
    }

    /**
     * Called when the messaging token is updated. The token is stored only if a user exists.
     */
    @Override
    public void onNewToken(String token)
    {
        if (UserManager.getInstance().getUser() != null)
        {
            MessagingHelper.storeToken(getApplicationContext(), UserManager.getInstance(), token) ;
        }

    }

    /**
     * Ascertains if the alert is one which we might have received before and has come through again
     * within the given time. In such cases, we don't want to alert the user again.
     */
    private boolean suppressNotification(Map<String, String> messagePayload, long suppressionMs)
    {
        boolean suppressNotification = false;

        // Alerts without an id are never suppressed, and nothing is stored for them.
        if (messagePayload.containsKey("id"))
        {
            SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("received_alerts", Context.MODE_PRIVATE);

            String id = messagePayload.get("id");
            // An id not seen before reads as 0, so the elapsed time is the whole epoch offset and
            // always exceeds the threshold.
            long lastReceived = sharedPreferences.getLong(id, 0);

            long currentTime = System.currentTimeMillis();

            // Example: shown at t=0, repeated at t=300,000 ms gives 300,000 < 600,000, so it is
            // suppressed. A suppressed repeat does not refresh the stored time, so the window runs
            // from the last shown alert.
            if ((currentTime - lastReceived) < suppressionMs)
            {
                suppressNotification = true;
            }
            else
            {
                // apply() writes in the background. The new time is visible to later reads of the
                // same preferences straight away.
                sharedPreferences.edit().putLong(id, currentTime).apply();
            }
        }

        return suppressNotification;
    }
}
