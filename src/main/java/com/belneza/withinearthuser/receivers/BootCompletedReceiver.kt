/*
 * When a boot broadcast arrives, rebuilds every stored prayer notification through
 * PrayerNotificationUtils and then prunes entries whose time has passed.
 */
package com.belneza.withinearthuser.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.belneza.withinearthuser.utils.Log
import com.belneza.withinearthuser.utils.PrayerNotificationUtils

class BootCompletedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // Log here is the app's own utils.Log, not android.util.Log.
        Log.i(
            TAG,
            "Re-scheduling prayer notification on boot completed"
        )
        PrayerNotificationUtils.rescheduleAllPrayerNotifications(
            context
        )
        PrayerNotificationUtils.removePastNotificationsFromPreferences()
    }

    companion object {
        private const val TAG = "BootCompletedReceiver"
    }
}
