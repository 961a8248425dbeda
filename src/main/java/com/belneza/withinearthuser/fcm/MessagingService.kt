/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * MainActivity when tapped. onMessageReceived copies the type key "t" into intent extras, adds
 * service and driver details only for type "101", then wraps the intent in a PendingIntent. It
 * passes that intent with the title and body to sendNotification, which builds the notification,
 * creates the channel on Android 8.0 and above, and posts it under a fixed id.
 */
package com.belneza.withinearthuser.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.ui.main.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Random

class MessagingService : FirebaseMessagingService() {
    /**
     * Called if FCM message arrives
     * @param remoteMessage contains message sent by server
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        Log.d("notifi", "" + remoteMessage)
        val intent = Intent(this, MainActivity::class.java)
        val bundle = Bundle()
        bundle.putString("t", remoteMessage.data["t"])
        // Only type "101" carries the four service and driver fields; for any other type the
        // bundle holds just "t", which is null when the key is absent.
        if (remoteMessage.data["t"] == "101") {
            bundle.putString("service_id", remoteMessage.data["service_id"])
            bundle.putString("driver_id", remoteMessage.data["driver_id"])
            bundle.putString("service_name", remoteMessage.data["service_name"])
            bundle.putString("driver_name", remoteMessage.data["driver_name"])

        }


        intent.putExtras(bundle)

        // A random request code keeps this PendingIntent separate from earlier ones, so
        // FLAG_UPDATE_CURRENT does not replace the extras of an older notification's intent.
        val pendingIntent = PendingIntent.getActivity(this, Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // A missing notification payload or missing field becomes an empty string rather than
        // null.
        sendNotification(remoteMessage.notification?.title ?: "", remoteMessage.notification?.body
                ?: "", pendingIntent)
    }

    /**
     * method to send notification
     * @param title title of notification
     * @param messageBody contains message of notification
     * @param pendingIntent contains pending intent to transfer user to new screen
     */
    private fun sendNotification(title: String, messageBody: String, pendingIntent: PendingIntent?) {
        val channelId = getString(R.string.notification_channel_id_user_noifications)
        val bm = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(bm)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
        //set notification style
        notificationBuilder.setStyle(NotificationCompat.BigTextStyle())
        //set PendingIntent to builder
        pendingIntent?.let { notificationBuilder.setContentIntent(it) }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26, and creating a channel whose id already exists does not
        // add a second one.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "UserNotifications", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        // Because the id is always 0, each new notification replaces the one still shown.
        notificationManager.notify(0, notificationBuilder.build())
    }
}
