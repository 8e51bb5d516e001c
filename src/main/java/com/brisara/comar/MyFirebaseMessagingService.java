/*
 * Handles incoming push messages. It reads the agent code from the local database and shows a
 * notification that opens ActivityChat with that code. If a chat instance is currently set, it
 * also reloads the chat's messages on a background thread. The database is opened and closed
 * within the call, so no connection outlives it.
 */
package com.brisara.comar;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        DBManager dbManager = new DBManager(getApplicationContext());
        dbManager.openDB();
        Cursor cursorAg = dbManager.showAgent();
        // Stays empty if the agent query returns no rows. With several rows, the loop keeps the
        // code from the last one.
        String codeAgent = "";
        while (cursorAg.moveToNext()) {
            int codAgent = Utility.agent("code");
            codeAgent = cursorAg.getString(codAgent);
        }

        cursorAg.close();
        dbManager.closeDB();

        System.out.println("MESSAGGIO => "+remoteMessage.getNotification().getBody());

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_bt);
        Intent intent;
        intent = new Intent(this, ActivityChat.class);
        intent.putExtra("codeAgent", codeAgent);
        // FLAG_ACTIVITY_CLEAR_TOP makes an existing ActivityChat in the task receive the intent
        // and closes the activities above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        // Tapping the notification fires pending, and setAutoCancel then removes the notification.
        // The vibration pattern alternates 300 ms pauses and 300 ms vibrations, and the default
        // ringtone sound is attached.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setLargeIcon(bitmap)
                .setSmallIcon(R.mipmap.logo_bt)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setAutoCancel(true)
                .setVibrate(new long[]{300, 300, 300, 300, 300, 300, 300, 300, 300,300, 300, 300, 300, 300, 300, 300, 300, 300})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
                .setContentIntent(pending);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is reused for every message, so each new notification replaces the
        // previous one instead of adding another.
        manager.notify(0, builder.build());

        // Refresh the chat when it is the running activity; otherwise instanceActivityChat is null
        try {
            // When instanceActivityChat is null, dereferencing it throws NullPointerException. The
            // catch below absorbs it, so the notification already posted is unaffected.
            if(getApplicationContext() == ActivityChat.instanceActivityChat.getApplicationContext()){
                Thread downloadThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // prepare lets callMessage create Handlers on this thread; after
                        // quitSafely, loop runs the messages already queued and returns.
                        Looper.prepare();
                        ActivityChat.instanceActivityChat.callMessage();
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                });
                downloadThread.start();
            }
        }  catch (NullPointerException e){
            // Reached when no chat instance is set, and nothing is refreshed.
            System.out.println("OTHER VIEW");
        }

    }
}
