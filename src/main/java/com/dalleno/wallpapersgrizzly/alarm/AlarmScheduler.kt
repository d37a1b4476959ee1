package com.dalleno.wallpapersgrizzly.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import java.util.Calendar

/**
 * Holds the last scheduled alarm and its PendingIntent; state lives for the process only, so
 * scheduling must be redone after a reboot.
 */
object AlarmScheduler {

    private var alarmManager: AlarmManager? = null
    private var pendingIntent: PendingIntent? = null
    private var requestCode = 101 // Custom request code

    fun enableBootReceiver(context: Context) {

        // The receiver is re-enabled at runtime so the hourly alarm can be scheduled again after
        // the device restarts.
        val receiver = ComponentName(context, BootReceiver::class.java)

        context.packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP)
    }

    fun scheduleHourlyAlarm(context: Context) {
        // Get the current time
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()

        // Set the calendar to the START of the next hour (e.g., 15:34:22 -> 16:00:00)
        val currentTimeInMillis = System.currentTimeMillis()
        // Epoch millis divided by 3,600,000 gives whole hours since the epoch; adding 1 rounds up
        // to the next UTC hour. The Int holds hour counts for about 245,000 years.
        val nextHour = (currentTimeInMillis / (1000 * 60 * 60) + 1).toInt()
        // Multiplying by a Long constant keeps the product from overflowing Int.
        calendar.timeInMillis = nextHour * (1000L * 60 * 60)


        // Create the intent for the receiver
        val intent = Intent(context, AlarmReceiver::class.java)

        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so calling this
        // again replaces the alarm instead of stacking a second one.
        pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Schedule the alarm to repeat every hour

        alarmManager!!.setRepeating(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            AlarmManager.INTERVAL_HOUR,  // Set the alarm to repeat every hour
            pendingIntent // PendingIntent to trigger Broadcast Intent Receiver
        )
    }
}
