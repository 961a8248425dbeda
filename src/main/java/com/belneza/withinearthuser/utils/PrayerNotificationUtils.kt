/*
 * Keeps a JSON list of PrayerDay entries in preferences under "PREF_PRAYER_DAYS" and keeps one
 * AlarmManager alarm per prayer time in step with that list. Each public method reloads the list
 * through getPrayerDaysList, changes it and saves it back, so the stored list is the only shared
 * state. Days are matched by formattedDay. Alarms are matched by the PendingIntent built from
 * notificationId, which lets removeNotification cancel what scheduleNotification set.
 */
package com.belneza.withinearthuser.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.os.SystemClock
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.prayerTime.PrayerDay
import com.belneza.withinearthuser.receivers.PrayerNotificationReceiver
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object PrayerNotificationUtils {

    private const val TAG = "PrayerNotificationUtils"

    fun isPrayerNotificationEnabled(prayerDay: PrayerDay): Boolean {
        val prayerDaysList = getPrayerDaysList()
        return prayerDaysList.any {
            prayerDay.formattedDay == it.formattedDay
        }
    }

    /**
     * A day that is already stored is skipped entirely, so its alarms are not set again. Alarms
     * are set before the list is saved.
     */
    fun addPrayerNotifications(context: Context, prayerDay: PrayerDay) {
        val prayerDaysList = getPrayerDaysList()
        if (prayerDaysList.none {
                prayerDay.formattedDay == it.formattedDay
            }) {
            schedulePrayerNotificationsForDay(context, prayerDay)
            prayerDaysList.add(prayerDay)
            PrefsManager.get().save("PREF_PRAYER_DAYS", prayerDaysList)
        }
    }

    fun removePrayerNotifications(context: Context, prayerDay: PrayerDay) {
        val prayerDaysList = getPrayerDaysList()
        val index = prayerDaysList.indexOfFirst { prayerDay.formattedDay == it.formattedDay }
        if (index != -1) {
            // The stored copy's prayer times are used, so the cancelled ids are the ones that were
            // scheduled, not those in the passed prayerDay.
            prayerDaysList[index].prayerTimes.forEach {
                removeNotification(
                    context,
                    context.getString(R.string.notification_title_prayer_time),
                    it.name,
                    it.notificationId
                )
            }
            Log.d(TAG, "Prayer notifications removed for ${prayerDaysList[index].formattedDay}")
            prayerDaysList.removeAt(index)
            PrefsManager.get().save("PREF_PRAYER_DAYS", prayerDaysList)
        }
    }

    fun removeAllPrayerNotifications(context: Context) {
        val prayerDaysList = getPrayerDaysList()
        prayerDaysList.forEach { prayerDay ->
            prayerDay.prayerTimes.forEach {
                removeNotification(
                    context,
                    context.getString(R.string.notification_title_prayer_time),
                    it.name,
                    it.notificationId
                )
            }
        }
        // An empty string is saved rather than an empty list; getPrayerDaysList reads an empty
        // string as no days.
        PrefsManager.get().save("PREF_PRAYER_DAYS", "")
    }

    /**
     * Schedule or update notifications time based on up to date current date and time
     */
    fun rescheduleAllPrayerNotifications(context: Context) {
        // Setting an alarm with an equal PendingIntent replaces the earlier one. Calling this
        // again therefore moves the alarms to freshly computed delays instead of adding
        // duplicates.
        val prayerDaysList = getPrayerDaysList()
        prayerDaysList.forEach { prayerDay ->
            schedulePrayerNotificationsForDay(context, prayerDay)
        }
    }

    /**
     * Checks if given prayer has all past time, removes it from shared preferences
     */
    fun removePastNotificationsFromPreferences() {
        val prayerDaysList = getPrayerDaysList()
        val currentTimeMillis = System.currentTimeMillis()
        // Only each day's last prayer time is compared, so a day is dropped once its final time
        // has passed. A day with an empty prayerTimes list makes last() throw.
        prayerDaysList.removeAll { prayerDay ->
            prayerDay.prayerTimes.last().timeInMillis < currentTimeMillis
        }
        PrefsManager.get().save("PREF_PRAYER_DAYS", prayerDaysList)
    }

    private fun schedulePrayerNotificationsForDay(context: Context, prayerDay: PrayerDay) {
        val currentTimeMillis = System.currentTimeMillis()
        // The delay is measured against wall-clock time and then added to elapsedRealtime, because
        // ELAPSED_REALTIME_WAKEUP counts from boot. For example, a prayer 90 minutes ahead gives
        // delayMillis = 5400000, so the alarm is set at elapsedRealtime + 5400000. Times at or
        // before now are skipped.
        val elapsedRealtimeMillis = SystemClock.elapsedRealtime()
        prayerDay.prayerTimes.forEach {
            val delayMillis = it.timeInMillis - currentTimeMillis
            if (delayMillis > 0) {
                scheduleNotification(
                    context,
                    context.getString(R.string.notification_title_prayer_time),
                    it.name,
                    elapsedRealtimeMillis + delayMillis,
                    it.notificationId
                )
                // 5400000 ms becomes 5400 s, then 90 minutes, which is logged as 1 hour and 30
                // minutes.
                val seconds = (delayMillis / 1000).toInt()
                val minutes = seconds / 60
                val hours = minutes / 60
                val remainingMinutes = minutes % 60
                Log.d(TAG, "${it.name} notification visible in $hours hours $remainingMinutes minutes")
            }
        }
    }

    private fun getPrayerDaysList(): ArrayList<PrayerDay> {
        val prayerDaysJson = PrefsManager.get().getString("PREF_PRAYER_DAYS", "")
        return if (prayerDaysJson.isNotEmpty())
            // Gson builds a List type as an ArrayList, and the declared return type relies on that
            // so callers can add and remove entries.
            Gson().fromJson(prayerDaysJson, object : TypeToken<List<PrayerDay>>() {}.type)
        else arrayListOf()
    }

    private fun scheduleNotification(context: Context, title: String, message: String, timeInMillis: Long, notificationId: Int) {
        val intent = getPendingIntent(context, title, message, notificationId)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // set() gives an inexact alarm on newer API levels, and the wakeup type lets it wake the
        // device.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeInMillis, intent)
    }

    private fun removeNotification(context: Context, title: String, message: String, notificationId: Int) {
        val intent = getPendingIntent(context, title, message, notificationId)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(intent)
    }

    private fun getPendingIntent(context: Context, title: String, message: String, notificationId: Int): PendingIntent {
        // The request code is notificationId, so each prayer time gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent, and an equal one
        // is what cancel() matches.
        return PendingIntent.getBroadcast(
            context,
            notificationId,
            PrayerNotificationReceiver.getReceiverIntent(context, notificationId, title, message),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}
