/*
 * Posts a transfer-service notification when its broadcast arrives, in the same way as the prayer
 * receiver. getReceiverIntent stores the id, title and message as extras, and onReceive reads them
 * back, builds the notification, makes sure the services channel exists on Android 8.0 and later,
 * and posts it. Unlike the prayer receiver, it touches no stored preferences after posting.
 * Notifications with the same id replace one another, so the sender decides whether updates
 * overwrite or stack.
 */
package com.belneza.withinearthuser.receivers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.ui.main.MainActivity
import com.belneza.withinearthuser.utils.PrefsManager

class ServiceNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Missing extras default to id 1 and an empty title and message.
        val notificationId = intent?.getIntExtra(NOTIFICATION_ID, 1) ?: 1
        val notificationTitle = intent?.getStringExtra(NOTIFICATION_TITLE) ?: ""
        val notificationMessage = intent?.getStringExtra(NOTIFICATION_MESSAGE) ?: ""

        val notification = getNotification(context, notificationTitle, notificationMessage)

        val channelId = context.getString(R.string.notification_channel_id_services)

        // The channel is named TransferService and has high importance. Re-creating an existing
        // channel does not change its importance, so that is fixed by the first creation on API 26
        // and later.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "TransferService", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        notificationManager.notify(notificationId, notification)
    }

    private fun getNotification(context: Context, title: String, message: String): Notification {
        val channelId = context.getString(R.string.notification_channel_id_services)

        // BigTextStyle shows the whole message when the notification is expanded, and auto-cancel
        // removes it when tapped.
        val notificationBuilder =
            NotificationCompat.Builder(context, channelId).setContentTitle(title).setContentText(message)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(message)
                ).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)

        // Tapping opens the app only when a user is logged in
        if (PrefsManager.get().getString("PREF_API_TOKEN", "").isNotEmpty()) {
            val intent = Intent(context, MainActivity::class.java)
            // The request code is the current time in milliseconds cut to an Int, keeping its low
            // 32 bits and possibly negative. Calls made at different moments therefore usually get
            // separate PendingIntents, and FLAG_UPDATE_CURRENT refreshes the extras of any match.
            val pendingIntent = PendingIntent.getActivity(context, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
            notificationBuilder.setContentIntent(pendingIntent)

        }
        return notificationBuilder.build()
    }

    companion object {
        private const val NOTIFICATION_ID = "NOTIFICATION_ID"
        private const val NOTIFICATION_TITLE = "NOTIFICATION_TITLE"
        private const val NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE"

        fun getReceiverIntent(
            context: Context,
            notificationId: Int,
            notificationTitle: String,
            notificationMessage: String
        ): Intent {
            val receiverIntent = Intent(context, ServiceNotificationReceiver::class.java)
            receiverIntent.putExtra(ServiceNotificationReceiver.NOTIFICATION_ID, notificationId)
            receiverIntent.putExtra(ServiceNotificationReceiver.NOTIFICATION_TITLE, notificationTitle)
            receiverIntent.putExtra(ServiceNotificationReceiver.NOTIFICATION_MESSAGE, notificationMessage)
            return receiverIntent
        }
    }
}
