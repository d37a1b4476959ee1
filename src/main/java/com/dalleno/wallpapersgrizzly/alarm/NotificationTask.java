/*
 * Runnable that holds a notification and its context until the delayed run, then shows it through
 * AlarmReceiver's companion.
 */
package com.dalleno.wallpapersgrizzly.alarm;

import android.content.Context;

import com.dalleno.wallpapersgrizzly.model_class.Notification;

final class NotificationTask implements Runnable {
  final Notification notification;

  final Context context;

  NotificationTask(Notification notification, Context context) {
    this.notification = notification;
    this.context = context;
  }

  @Override
  public final void run() {
    AlarmReceiver.companion.showNotification(this.context, this.notification);
  }
}
