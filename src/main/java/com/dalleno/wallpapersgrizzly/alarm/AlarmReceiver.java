/*
 * Turns an alarm broadcast into a delayed notification. onReceive reads the current hour and asks
 * Notification for that hour's entry. If there is one, it posts a NotificationTask on the current
 * looper, and the task later calls Companion.showNotification. That builds and posts a
 * notification that reopens SplashActivity. Hours with no entry produce nothing.
 */
package com.dalleno.wallpapersgrizzly.alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dalleno.wallpapersgrizzly.R;
import com.dalleno.wallpapersgrizzly.model_class.Notification;
import com.dalleno.wallpapersgrizzly.ui.splash.SplashActivity;

import kotlin.random.Random;
import kotlin.ranges.LongRange;
import kotlin.ranges.RangesKt;

import java.util.Calendar;

/**
 * Receiver for the alarm. If the time is right, a new notification will be shown.
 */
public final class AlarmReceiver extends BroadcastReceiver {

  public static final Companion companion = new Companion(null);

  public static final class Companion {
    private Companion() {}

    public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Tapping the notification starts SplashActivity in a fresh task, clearing any existing one.
     * The fixed id 3 makes each new notification replace the previous one. The channel id given to
     * the builder must match the channel registered on Android O and above.
     */
    public final void showNotification(Context context, Notification notification) {
      Intent intent = new Intent(context, SplashActivity.class);
      intent.setFlags(
          Intent.FLAG_ACTIVITY_CLEAR_TOP
              | Intent.FLAG_ACTIVITY_CLEAR_TASK
              | Intent.FLAG_ACTIVITY_NEW_TASK);

      // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and update the same
      // PendingIntent.
      PendingIntent pendingIntent =
          PendingIntent.getActivities(
              context, 0, new Intent[] {intent}, PendingIntent.FLAG_UPDATE_CURRENT);
      Bitmap bitmap =
          BitmapFactory.decodeResource(context.getResources(), notification.getIcon());
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NotificationChannel");
      builder.setLargeIcon(bitmap);
      builder.setSmallIcon(R.drawable.ic_bear);
      builder.setContentTitle(context.getString(notification.getTitle()));
      builder.setContentText(context.getString(R.string.notification_new_wallpapers));
      builder.setContentIntent(pendingIntent);
      builder.setAutoCancel(true);

      NotificationManager notificationManager =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      // Registering an already existing channel again does not duplicate it, so this runs on every
      // call.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        String channelName = context.getString(R.string.notification_ch_general_name);
        NotificationChannel notificationChannel =
            new NotificationChannel(
                "NotificationChannel", channelName, NotificationManager.IMPORTANCE_DEFAULT);

        if (notificationManager != null) {
          notificationManager.createNotificationChannel(notificationChannel);
        }
      }

      notificationManager.notify(3, builder.build());
    }
  }

  /**
   * Picks the notification by hour of day (0 to 23) in the device's default time zone. The delayed
   * task runs on the looper of the thread that delivered the broadcast.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d("AlarmReceiver", "onReceive");
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
    Notification notification = Notification.Companion.getNotification(currentHour);
    if (notification != null) {
      // Show the notification after a random delay of 15 to 25 minutes.
      new Handler(Looper.myLooper())
          .postDelayed(new NotificationTask(notification, context), RangesKt.random(new LongRange(900000L, 1500000L), Random.Default));
    }
  }
}
