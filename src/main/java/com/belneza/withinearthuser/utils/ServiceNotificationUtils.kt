/*
 * Schedules two wake-up alarms for each itinerary service, 12 hours and 1 hour before its pickup,
 * and cancels them again. addServiceNotifications saves the list as JSON and then runs
 * scheduleServiceNotifications for each service. That method turns the service's date, pickup time
 * and zone offset into an epoch instant, then moves the remaining delay onto the elapsed-realtime
 * clock. Scheduling and cancelling both build their broadcast PendingIntents through
 * getPendingIntent, using the codes ("1"+id) and ("12"+id), so the two paths must derive those
 * codes the same way.
 */
package com.belneza.withinearthuser.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.os.SystemClock
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.itinerary.Service
import com.belneza.withinearthuser.receivers.ServiceNotificationReceiver
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object ServiceNotificationUtils {
    private const val TAG = "ServerNotificationNotificationUtils"

    fun addServiceNotifications(context: Context, serviceList: ArrayList<Service>) {

        // The list is stored under the key "services" before any alarm is set, so it is saved even
        // if scheduling later throws.
        PrefsManager.get().save("services", Gson().toJson(serviceList))



        // Loop over the services and schedule their notifications
        run {
            var i = 0
            val l = serviceList.size
            while (i < l) {
                val service = serviceList[i]
                scheduleServiceNotifications(context, service, i)
                i++
            }
        }
    }

    /**
     * For each service this cancels the 12-hour and 1-hour alarms by rebuilding PendingIntents
     * with the codes used when scheduling. For example, id 57 gives codes 157 and 1257. toInt()
     * throws NumberFormatException unless the joined text is a decimal number within Int range.
     */
    fun removeAllServiceNotifications(context: Context, serviceList: ArrayList<Service>) {

        for (service in serviceList){

            var message1=
                "${service.pickUpZone} - ${service.dropOffZone}\n${context.getString(R.string.date)} ${getDateFormattedByLocale(service.date?:"")}\n${context.getString(R.string.time)} ${getTimePerLanguage(service.pickupTime?:"","hh:mm aaa","en")}"
            // Tour, Ticket and Meal services show the service name in place of the pickup and
            // drop-off zone pair.
            if(service.serviceType=="Tour" || service.serviceType=="Ticket" || service.serviceType=="Meal") {
                message1=
                    "${service.serviceName?:""}\n${context.getString(R.string.date)} ${getDateFormattedByLocale(service.date?:"")}\n${context.getString(R.string.time)} ${getTimePerLanguage(service.pickupTime?:"","hh:mm aaa","en")}"
            }

            var message2=
                "${service.pickUpZone} - ${service.dropOffZone}\n${context.getString(R.string.date)} ${getDateFormattedByLocale(service.date?:"")}\n${context.getString(R.string.time)} ${getTimePerLanguage(service.pickupTime?:"","hh:mm aaa","en")}"
            if(service.serviceType=="Tour" || service.serviceType=="Ticket" || service.serviceType=="Meal") {
                message2=
                    "${service.serviceName?:""}\n${context.getString(R.string.date)} ${getDateFormattedByLocale(service.date?:"")}\n${context.getString(R.string.time)} ${getTimePerLanguage(service.pickupTime?:"","hh:mm aaa","en")}"
            }

            var message3=
                "${service.pickUpZone} - ${service.dropOffZone}\n${context.getString(R.string.date)} ${getDateFormattedByLocale(service.date?:"")}\n${context.getString(R.string.time)} ${getTimePerLanguage(service.pickupTime?:"","hh:mm aaa","ar")}"
            if(service.serviceType=="Tour" || service.serviceType=="Ticket" || service.serviceType=="Meal") {
                message3=
                    "${service.serviceName?:""}\n${context.getString(R.string.date)} ${getDateFormattedByLocale(service.date?:"")}\n${context.getString(R.string.time)} ${getTimePerLanguage(service.pickupTime?:"","hh:mm aaa","ar")}"
            }

            var message4=
                "${service.pickUpZone} - ${service.dropOffZone}\n${context.getString(R.string.date)} ${getDateFormattedByLocale(service.date?:"")}\n${context.getString(R.string.time)} ${getTimePerLanguage(service.pickupTime?:"","hh:mm aaa","ar")}"
            if(service.serviceType=="Tour" || service.serviceType=="Ticket" || service.serviceType=="Meal") {
                message4=
                    "${service.serviceName?:""}\n${context.getString(R.string.date)} ${getDateFormattedByLocale(service.date?:"")}\n${context.getString(R.string.time)} ${getTimePerLanguage(service.pickupTime?:"","hh:mm aaa","ar")}"
            }

            val title = context.getString(R.string.notification_service_alert)


            // The messages differ only in the time's language; the request code decides which
            // alarm is matched.
            removeNotification(context, title, message1, ("1" + service.id).toInt())
            removeNotification(context, title, message2, ("12" + service.id).toInt())

            removeNotification(context, title, message3, ("1" + service.id).toInt())
            removeNotification(context, title, message4, ("12" + service.id).toInt())
        }


    }


    private fun scheduleServiceNotifications(
        context: Context,
        service: Service, requestCode: Int
    ) {

        // A service with no offset gets no alarms at all.
        val timeOffset=service.timeOffset
        if(timeOffset!=null) {
            // Offset is a sign character followed by hours, ':' and minutes
            val indexOfColon = timeOffset.indexOf(":")
            // For "+05:30" this gives sign "+", hr 5 and min 30, so offset = 18,000,000 +
            // 1,800,000 = 19,800,000 ms. Without a colon, indexOf returns -1 and substring throws.
            val sign = timeOffset.substring(0, 1)
            val hr = timeOffset.substring(1, indexOfColon).toInt()
            val min = timeOffset.substring(indexOfColon + 1, timeOffset.length).toInt()
            val offset = hr * 60 * 60 * 1000L + min * 60 * 1000L


            // The parse reads the wall time in the device's default zone. The lines below add the
            // device zone offset back and then remove the service's own offset.
            val date = getDateFormatted(service.date+" "+service.pickupTime,offset)
            if (sign == "+") {
                // The right side is evaluated before the assignment, so getOffset sees the parsed
                // instant. Example: device at UTC+2, service at +05:30, pickup 10:00 AM. The parse
                // gives 08:00 UTC, plus 2h is 10:00 UTC, minus 5h30 is 04:30 UTC, which is 10:00
                // at +05:30.
                date.time = (date.time - offset) + TimeZone.getDefault().getOffset(date.time)
            } else {
                date.time = (date.time + offset) + TimeZone.getDefault().getOffset(date.time)
            }

            // Captured once so both alarms share the same reference point on the elapsed-realtime
            // clock.
            val bootTime = SystemClock.elapsedRealtime()

            Log.d("bootstime", "$bootTime")


            // 12 * 60 * 60000 = 43,200,000 ms; the second reminder subtracts 3,600,000 ms.
            val notificationTime = date.time - (12 * 60 * 60000)
            val notificationTime1 = date.time - (1 * 60 * 60000)

            Log.d(TAG, "12hr$notificationTime")
            Log.d(TAG, "1hr$notificationTime1")

            // Only reminders still in the future are scheduled, so a pickup less than 12 hours
            // away gets only the 1-hour alarm.
            var delayMillis = notificationTime - System.currentTimeMillis()
            if (delayMillis > 0) {

                var msg=
                    "${service.pickUpZone} - ${service.dropOffZone}\n${context.getString(R.string.date)} ${getDateFormattedByLocale(service.date?:"")}\n${context.getString(R.string.time)} ${getTimePerLanguage(service.pickupTime?:"","hh:mm aaa")}"
                if(service.serviceType=="Tour" || service.serviceType=="Ticket" || service.serviceType=="Meal") {
                    msg=
                        "${service.serviceName?:""}\n${context.getString(R.string.date)} ${getDateFormattedByLocale(service.date?:"")}\n${context.getString(R.string.time)} ${getTimePerLanguage(service.pickupTime?:"","hh:mm aaa")}"
                }

                val title = context.getString(R.string.notification_service_alert)


                // Request code "1"+id pairs with the first code cancelled in
                // removeAllServiceNotifications.
                scheduleNotification(
                    context, title, msg, bootTime + delayMillis,
                    ("1" + service.id).toInt()
                )
                Log.d(TAG, "$msg\n$delayMillis")
            }

            delayMillis = notificationTime1 - System.currentTimeMillis()
            if (delayMillis > 0) {


                var msg=
                    "${service.pickUpZone} - ${service.dropOffZone}\n${context.getString(R.string.date)} ${getDateFormattedByLocale(service.date?:"")}\n${context.getString(R.string.time)} ${getTimePerLanguage(service.pickupTime?:"","hh:mm aaa")}"
                if(service.serviceType=="Tour" || service.serviceType=="Ticket" || service.serviceType=="Meal") {
                    msg=
                        "${service.serviceName?:""}\n${context.getString(R.string.date)} ${getDateFormattedByLocale(service.date?:"")}\n${context.getString(R.string.time)} ${getTimePerLanguage(service.pickupTime?:"","hh:mm aaa")}"
                }

                val title = context.getString(R.string.notification_service_alert)


                // Request code "12"+id pairs with the second code cancelled in
                // removeAllServiceNotifications.
                scheduleNotification(
                    context, title, msg, bootTime + delayMillis,
                    ("12" + service.id).toInt()
                )
                Log.d(TAG, "$msg\n$delayMillis")
            }
        }



    }






    /**
     * Expects text like "yyyy-MM-dd 10:00 AM" in English AM/PM form. It throws ParseException when
     * the text does not match.
     */
    private fun getDateFormatted(time: String,timeOffset: Long): Date {
        val sdf = SimpleDateFormat("yyyy-MM-dd hh:mm aaa", Locale.ENGLISH)

        return sdf.parse(time)
    }

    /**
     * The digits are parsed with English rules and written back with the device locale, so the
     * numerals follow the user's locale.
     */
    private fun getDateFormattedByLocale(time: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val sdff = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        return sdff.format(sdf.parse(time))
    }


    private fun scheduleNotification(
        context: Context,
        title: String,
        message: String,
        timeInMillis: Long,
        requestCode: Int
    ) {
        val pendingIntent = getPendingIntent(context, title, message, requestCode)

        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The index-set operator calls AlarmManager.set. ELAPSED_REALTIME_WAKEUP wakes the device,
        // and on newer APIs the system may deliver the alarm inexactly.
        am[AlarmManager.ELAPSED_REALTIME_WAKEUP, timeInMillis] = pendingIntent
    }

    private fun removeNotification(
        context: Context,
        title: String,
        message: String,
        requestCode: Int
    ) {
        val pendingIntent = getPendingIntent(context, title, message, requestCode)
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // cancel removes any pending alarm whose PendingIntent matches this one, so the request
        // code must equal the one used when scheduling.
        am.cancel(pendingIntent)
    }


    private fun getPendingIntent(context: Context,title: String, message: String, requestCode: Int): PendingIntent {

         // With FLAG_UPDATE_CURRENT, an existing PendingIntent for the same code keeps its
         // identity but takes the new extras. Scheduling a service again therefore replaces its
         // earlier alarm instead of adding another.
         return PendingIntent.getBroadcast(context, requestCode,
            ServiceNotificationReceiver.getReceiverIntent(context, requestCode,title, message),
            PendingIntent.FLAG_UPDATE_CURRENT)
     }


}
