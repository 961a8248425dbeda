/*
 * Robolectric tests for the app's notification paths: a push message, service and prayer reminders
 * set as alarms, and prayer alarms set again after boot. Each test calls the production entry
 * point, then reads the posted notification through the shadow NotificationManager. It checks the
 * notification's channel and the activity its content intent opens. Alarms are fired by hand from
 * the shadow AlarmManager, and the main looper is then idled so the receiver finishes before the
 * assertions.
 */
package com.belneza.withinearthuser

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.belneza.withinearthuser.fcm.MessagingService
import com.belneza.withinearthuser.models.itinerary.Service
import com.belneza.withinearthuser.models.prayerTime.PrayerDay
import com.belneza.withinearthuser.models.prayerTime.PrayerTime
import com.belneza.withinearthuser.ui.main.MainActivity
import com.belneza.withinearthuser.utils.PrayerNotificationUtils
import com.belneza.withinearthuser.utils.PrefsManager
import com.belneza.withinearthuser.utils.ServiceNotificationUtils
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotificationsTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()
    private val manager = context.getSystemService(NotificationManager::class.java)
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
    /**
     * One hour in milliseconds; alarm and service times are built as offsets from now.
     */
    private val hour = 3600000L

    /** The one posted notification, after checking that its channel exists. */
    private fun posted(channelId: String): Notification {
        // single() fails when nothing or more than one notification was posted, so each test
        // expects exactly one.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals(channelId, notification.channelId)
        // getNotificationChannel gives null for a channel never created, so this proves the
        // channel exists before the post.
        assertNotNull(manager.getNotificationChannel(channelId))
        return notification
    }

    private fun fireFirstAlarm() {
        // Fires only the first alarm still scheduled; tests arrange for the alarm they check to be
        // that one.
        alarms.fireAlarm(alarms.scheduledAlarms.first())
        // Delivery of the fired PendingIntent runs on the main looper, so idling lets the
        // notification be posted first.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pushMessageNotifiesAndOpensMainWithItsExtras() {
        val data = Bundle()
        // gcm.n.e set to 1 marks the data as a notification message carrying its title and body.
        // The remaining keys are data that the opened activity should receive as extras.
        mapOf("t" to "101", "service_id" to "7", "driver_id" to "3", "service_name" to "Airport", "driver_name" to "Ali",
                "gcm.n.e" to "1", "gcm.notification.title" to "Rate your driver", "gcm.notification.body" to "How was it?")
                .forEach { (key, value) -> data.putString(key, value) }
        // setupService creates the service through its lifecycle, so onMessageReceived runs on a
        // fully created service.
        Robolectric.setupService(MessagingService::class.java).onMessageReceived(RemoteMessage(data))

        val notification = posted("user_notifications")
        assertEquals("Rate your driver", notification.extras.getString(Notification.EXTRA_TITLE))
        // savedIntent is the Intent wrapped inside the PendingIntent, showing what a tap would
        // start and with which extras.
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component?.className)
        assertEquals("101", opens.getStringExtra("t"))
        assertEquals("Ali", opens.getStringExtra("driver_name"))
    }

    @Test
    fun serviceReminderAlarmNotifiesAndOpensMainWithSession() {
        // A saved API token stands for a signed-in user when the reminder fires.
        PrefsManager.get().save("PREF_API_TOKEN", "token")
        // The date is 72 hours from now, formatted as yyyy-MM-dd in English in the default zone.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date(System.currentTimeMillis() + 72 * hour))
        val service = Service(id = 42, pickUpZone = "Airport", dropOffZone = "Hotel", pickupTime = "10:00 AM", date = date, timeOffset = "+00:00")
        ServiceNotificationUtils.addServiceNotifications(context, arrayListOf(service))
        fireFirstAlarm()

        val opens = shadowOf(posted("services").contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component?.className)
    }

    @Test
    fun prayerReminderAlarmNotifiesAndDropsPastDays() {
        val now = System.currentTimeMillis()
        // The last argument is the prayer's time in epoch milliseconds: one day before now for the
        // past day, one day after for the coming day.
        val past = PrayerDay("yesterday", arrayListOf(PrayerTime("Isha", "08:00 PM", 1, now - 24 * hour)))
        val coming = PrayerDay("tomorrow", arrayListOf(PrayerTime("Fajr", "05:00 AM", 2, now + 24 * hour)))
        PrayerNotificationUtils.addPrayerNotifications(context, past)
        PrayerNotificationUtils.addPrayerNotifications(context, coming)
        fireFirstAlarm()

        // The text is the prayer's name, so the fired alarm belongs to the coming day.
        assertEquals("Fajr", posted("prayer_times").extras.getString(Notification.EXTRA_TEXT))
        // The past day ends up disabled and the coming day enabled.
        assertFalse(PrayerNotificationUtils.isPrayerNotificationEnabled(past))
        assertTrue(PrayerNotificationUtils.isPrayerNotificationEnabled(coming))
    }

    @Test
    fun bootSetsTheStoredFuturePrayerRemindersAgain() {
        val now = System.currentTimeMillis()
        // Prayer times are one hour ago, one hour ahead and two hours ahead; only the millisecond
        // times take part in the count below.
        PrayerNotificationUtils.addPrayerNotifications(context, PrayerDay("today", arrayListOf(
                PrayerTime("Fajr", "", 1, now - hour), PrayerTime("Dhuhr", "", 2, now + hour), PrayerTime("Asr", "", 3, now + 2 * hour))))
        // A reboot drops every alarm.
        alarms.scheduledAlarms.forEach { context.getSystemService(AlarmManager::class.java).cancel(it.operation) }

        // Idling after the broadcast lets the boot receiver run before the count is read.
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()

        // Two alarms: the prayer an hour ago is not set again, while the two later ones are.
        assertEquals(2, alarms.scheduledAlarms.size)
    }
}
