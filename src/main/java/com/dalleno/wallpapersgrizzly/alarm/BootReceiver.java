package com.dalleno.wallpapersgrizzly.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms do not survive a reboot, so the hourly alarm is scheduled again here.
 */
public final class BootReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Any other broadcast reaching this receiver is ignored; only boot completion schedules the
    // alarm again.
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
      AlarmScheduler.INSTANCE.scheduleHourlyAlarm(context);
    }
  }
}
