/*
 * Handles Firebase Cloud Messaging callbacks. A data message is stored through PushStore and then
 * shown as a notification that opens MainActivity. A refreshed registration token is saved locally
 * and posted, together with the configured user id, to the server's registerPush endpoint. Each
 * callback builds its own PushStore from the application context, so the service itself keeps no
 * state.
 */
package com.cyvibex.app;

import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cyvibex.core.model.Config;
import com.cyvibex.core.model.PushData;
import com.cyvibex.core.model.PushStore;
import com.cyvibex.core.model.Server;

import java.util.Random;

public class FirebasePushMessagingService extends FirebaseMessagingService {

    /**
     * nextInt(9000) yields 0 to 8999, so ids fall between 100 and 9099. Each call draws a fresh
     * value, so the pending-intent request code and the notification id below are drawn
     * separately.
     */
    private static int randomNotificationId() {
        Random random = new Random();
        return 100 + random.nextInt(9000);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only data payloads are handled; a message without data entries shows nothing. Any of the
        // three keys that is absent reads as null.
        if (remoteMessage.getData().size() > 0) {
            String text = remoteMessage.getData().get("text");
            String contentId = remoteMessage.getData().get("contentId");
            String number = remoteMessage.getData().get("number");

            // The push is saved before the notification is built, so it is recorded even if
            // showing the notification fails.
            PushData p = new PushData(text, contentId, number);
            PushStore store = new PushStore(getApplicationContext());
            store.savePush(p);

            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), MainActivity.class);
            // FLAG_UPDATE_CURRENT keeps the pending intent for this request code but replaces its
            // extras with those of the new intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), randomNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);


            // The same id is used for the builder and for the channel created below, so on Oreo
            // and later the notification is posted to that channel.
            String CHANNEL_ID = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);



            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentTitle(getText(R.string.notification_title))
                            .setContentText(text)
                            .setTicker(getText(R.string.notification_title))
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Creating a channel whose id already exists does not add a second channel, so
                // running this on every message is allowed.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        getText(R.string.notification_title), importance);

                notificationManager.createNotificationChannel(channel);
            }

            notificationManager.notify(randomNotificationId(), mBuilder.build());

        }
    }

    /**
     * Envia el token al servidor de notificaciones a través de una peticion post.
     * @param token token unico generado por Firebase
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {

            // The JSON body carries the new token under udid and the user id from Config under
            // userid.
            JsonObject rpcParams = new JsonObject();
            rpcParams.addProperty("udid", token);
            rpcParams.addProperty("userid", Config.initInstance(getApplicationContext()).getUserId());

            PushStore store = new PushStore(getApplicationContext());
            // The token is stored locally before the request, so it is kept even if the post
            // throws.
            store.saveToken(token);

            // get() blocks until the POST finishes, so the log line below runs only after the
            // server has answered. Any exception from the save or the request is caught below and
            // nothing else happens.
            Ion.with(getApplicationContext())
                        .load("POST", Server.BASE_URL + "registerPush")
                        .setJsonObjectBody(rpcParams).asString().get();
                Log.e("FCM DATA", "registerPush sent");

        } catch (Exception ex) {

        }

    }
}
