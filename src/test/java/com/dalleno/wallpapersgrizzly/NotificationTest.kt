/*
 * Checks the hourly reminder: MainActivity schedules a repeating RTC_WAKEUP alarm aimed at
 * AlarmReceiver, and a boot broadcast schedules it again. Firing that alarm at chosen local hours
 * posts notification 3 after a delay, with a title and large icon that depend on the hour. Each
 * test shifts the default time zone so the current instant reads as h:30 locally, sends the
 * scheduled alarm's PendingIntent by hand, then advances the main looper's clock. The alarm must
 * be scheduled before firing, since firing takes the next scheduled alarm, and the zone is
 * restored after each test.
 */
package com.dalleno.wallpapersgrizzly

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import com.dalleno.wallpapersgrizzly.alarm.AlarmReceiver
import com.dalleno.wallpapersgrizzly.alarm.AlarmScheduler
import com.dalleno.wallpapersgrizzly.alarm.BootReceiver
import com.dalleno.wallpapersgrizzly.ui.main.MainActivity
import com.dalleno.wallpapersgrizzly.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    @get:Rule val settle = Settle()
    private val app = RuntimeEnvironment.getApplication() as Delegate
    private val alarmManager = app.getSystemService(AlarmManager::class.java)
    private val alarms = shadowOf(alarmManager)
    private val manager = app.getSystemService(NotificationManager::class.java)
    private val notifications = shadowOf(manager)
    private val zone = TimeZone.getDefault()
    /**
     * Milliseconds in an hour; all the zone and alarm arithmetic below uses this unit.
     */
    private val hour = 3_600_000L

    @After
    fun restore() = TimeZone.setDefault(zone)

    /** Makes the Calendar the receiver reads say [h]:30 local time. */
    private fun setHour(h: Int) {
        // Milliseconds since midnight UTC, from 0 up to but not including 24 hours.
        val now = System.currentTimeMillis() % (24 * hour)
        // The offset is h:30 minus the UTC time of day, brought into the range minus 12 to plus 12
        // hours; adding 36 hours keeps the operand of % positive. For h = 8 at 10:00 UTC: (8.5 -
        // 10 + 36) % 24 = 10.5, and minus 12 gives -1.5 hours, so local time reads 8:30.
        TimeZone.setDefault(SimpleTimeZone(((h * hour + hour / 2 - now + 36 * hour) % (24 * hour) - 12 * hour).toInt(), "test"))
    }

    /** Fires the scheduled hourly alarm at [h] o'clock and lets [minutes] pass. */
    private fun alarmAt(h: Int, minutes: Long) {
        setHour(h)
        // Sends the PendingIntent as AlarmManager would when the alarm goes off, and the !! calls
        // throw if nothing is scheduled. Peeking leaves the alarm in place, so the same alarm can
        // be fired again for the next hour.
        alarms.peekNextScheduledAlarm()!!.operation!!.send()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes))
    }

    @Test
    fun mainSchedulesTheHourlyAlarmAndABootSchedulesItAgain() {
        val before = System.currentTimeMillis()
        Servers.start()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val after = System.currentTimeMillis()
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval)
        // The first trigger is a whole multiple of an hour since the epoch, later than the moment
        // before set-up and at most an hour after it, which makes it the next full hour.
        assertEquals(0L, alarm.triggerAtTime % hour)
        assertTrue(alarm.triggerAtTime > before && alarm.triggerAtTime <= after + hour)
        assertEquals(AlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)

        val boot = ComponentName(app, BootReceiver::class.java)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(boot))
        // The alarm is cancelled first, so the one found afterwards can only have been scheduled
        // by the boot broadcast.
        alarmManager.cancel(alarm.operation)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms.scheduledAlarms.single().interval)
    }

    private fun assertShown(title: Int, icon: Int) {
        // The receiver posts under id 3, so every check reads that slot.
        val notification = notifications.getNotification(3)
        assertEquals(app.getString(title), shadowOf(notification).contentTitle)
        val large = (notification.getLargeIcon().loadDrawable(app) as BitmapDrawable).bitmap
        assertTrue(large.sameAs(BitmapFactory.decodeResource(app.resources, icon)))
    }

    @Test
    fun alarmAtEightPostsTheMorningNotificationThatOpensTheApp() {
        AlarmScheduler.scheduleHourlyAlarm(app)
        alarmAt(8, 25)
        assertShown(R.string.notification_good_morning, R.drawable.ic_morning)
        val notification = notifications.getNotification(3)
        assertEquals("NotificationChannel", notification.channelId)
        assertEquals(app.getString(R.string.notification_new_wallpapers), shadowOf(notification).contentText)
        notification.contentIntent.send()
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachSetHourHasItsTitleAndIconAfter15To25MinutesAndOtherHoursNothing() {
        AlarmScheduler.scheduleHourlyAlarm(app)
        val shown = mapOf(8 to (R.string.notification_good_morning to R.drawable.ic_morning),
            11 to (R.string.notification_we_miss_you to R.drawable.ic_cup), 14 to (R.string.notification_nice_day to R.drawable.ic_day),
            17 to (R.string.notification_we_miss_you to R.drawable.ic_cup), 20 to (R.string.notification_good_evening to R.drawable.ic_evening))
        for ((h, titleAndIcon) in shown) {
            // Clears the previous hour's notification so that the null check below sees only this
            // firing.
            manager.cancelAll()
            // At 14 minutes nothing is posted yet; the 11 more minutes below make 25, and by then
            // the notification is shown.
            alarmAt(h, 14)
            assertNull(notifications.getNotification(3))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11))
            assertShown(titleAndIcon.first, titleAndIcon.second)
        }
        // The morning and day icons differ in pixels, so the sameAs comparisons can actually tell
        // icons apart.
        assertFalse(BitmapFactory.decodeResource(app.resources, R.drawable.ic_morning)
            .sameAs(BitmapFactory.decodeResource(app.resources, R.drawable.ic_day)))
        manager.cancelAll()
        // Hours that have no title post nothing, even 30 minutes after firing.
        for (h in listOf(0, 7, 9, 12, 19, 21, 23)) alarmAt(h, 30)
        assertEquals(0, notifications.size())
    }
}
