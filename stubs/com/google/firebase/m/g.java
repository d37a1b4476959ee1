// Stand-in for Firebase heartbeats: the storage of the last heartbeat times; each is due once a day.
package com.google.firebase.m;

import android.content.Context;
import android.content.SharedPreferences;

public final class g {
    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final String GLOBAL = "fire-global";
    private static g instance;
    private final SharedPreferences preferences;

    private g(Context context) {
        preferences = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
    }

    public static synchronized g a(Context context) {
        if (instance == null) {
            instance = new g(context.getApplicationContext());
        }
        return instance;
    }

    /** True, and recorded, when the tag's last heartbeat is a day old or there was none. */
    synchronized boolean d(String tag, long now) {
        if (now - preferences.getLong(tag, 0L) < ONE_DAY_MILLIS) {
            return false;
        }
        preferences.edit().putLong(tag, now).apply();
        return true;
    }

    synchronized boolean c(long now) {
        return d(GLOBAL, now);
    }
}
