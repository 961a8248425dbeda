/*
 * Posts a prayer-time notification when its broadcast arrives. getReceiverIntent packs an id,
 * title and message into extras under private keys, and onReceive reads them back with the same
 * keys. It then builds the notification in getNotification, makes sure the prayer channel exists
 * on Android 8.0 and later, posts the notification and prunes past entries from preferences. Both
 * places read the channel id from the same string resource, so the channel and the notification
 * always match.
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
import com.belneza.withinearthuser.utils.PrayerNotificationUtils
import com.belneza.withinearthuser.utils.PrefsManager

class PrayerNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // A null intent or a missing extra falls back to id 1 and empty text, so such
        // notifications replace each other.
        val notificationId = intent?.getIntExtra(NOTIFICATION_ID, 1) ?: 1
        val notificationTitle = intent?.getStringExtra(NOTIFICATION_TITLE) ?: ""
        val notificationMessage = intent?.getStringExtra(NOTIFICATION_MESSAGE) ?: ""
        val notification = getNotification(context, notificationTitle, notificationMessage)
        val channelId = context.getString(R.string.notification_channel_id_prayer)
        // Channels exist only from API 26. Creating one that already exists changes nothing but
        // its name, so doing it on every broadcast guarantees the channel exists before notify.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "PrayerTimes", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        notificationManager.notify(notificationId, notification)
        PrayerNotificationUtils.removePastNotificationsFromPreferences()
    }

    private fun getNotification(context: Context, title: String, message: String): Notification {
        val channelId = context.getString(R.string.notification_channel_id_prayer)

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
            // Request code 0 with no flags means every call resolves to the same PendingIntent,
            // which reopens MainActivity.
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)
            notificationBuilder.setContentIntent(pendingIntent)

        }
        return notificationBuilder.build()
    }

    companion object {
        private const val NOTIFICATION_ID = "NOTIFICATION_ID"
        private const val NOTIFICATION_TITLE = "NOTIFICATION_TITLE"
        private const val NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE"

        /**
         * Returns an explicit intent aimed at this receiver. The caller schedules it, and
         * onReceive reads back exactly these three extras.
         */
        fun getReceiverIntent(
            context: Context,
            notificationId: Int,
            notificationTitle: String,
            notificationMessage: String
        ): Intent {
            val receiverIntent = Intent(context, PrayerNotificationReceiver::class.java)
            receiverIntent.putExtra(PrayerNotificationReceiver.NOTIFICATION_ID, notificationId)
            receiverIntent.putExtra(PrayerNotificationReceiver.NOTIFICATION_TITLE, notificationTitle)
            receiverIntent.putExtra(PrayerNotificationReceiver.NOTIFICATION_MESSAGE, notificationMessage)
            return receiverIntent
        }
    }
}
