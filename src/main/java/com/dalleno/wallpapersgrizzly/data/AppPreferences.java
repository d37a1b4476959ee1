/*
 * Keeps app settings and state in the default SharedPreferences. Scalars are stored directly, and
 * objects (the 3D and live wallpaper, the selected point, the proxy item) are stored as Gson JSON
 * under fixed keys; only the secret goes through Hawk instead. Each setter writes with apply(),
 * which queues the disk write while later reads on the same preferences already see the new value.
 * When a key is absent, the object getters parse "{}", so they return a Gson-built object with
 * default field values rather than null.
 */
package com.dalleno.wallpapersgrizzly.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dalleno.wallpapersgrizzly.R;
import com.dalleno.wallpapersgrizzly.model_class.Point;
import com.dalleno.wallpapersgrizzly.model_class.VpnItem;
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItem;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;

import java.util.Objects;

public final class AppPreferences {
    private final SharedPreferences preferences;
    private final Context context;
    private Gson gson;

    /**
     * Uses the context's default SharedPreferences, so every instance reads and writes the same
     * stored values.
     */
    public AppPreferences(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        gson = new Gson();
    }


    /**
     * Exposed so callers such as WallpaperDataSource can load native ads without holding their own
     * Context.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Pads the saved-image list with empty strings until it holds at least three entries, so
     * callers can index slots 0 to 2. For example, a stored list of one path comes back as [path,
     * "", ""]. The padding changes only the returned object; the stored JSON changes only when
     * setWallpaper3d is called.
     */
    public WallpaperItem getWallpaper3d() {
        String jsonString = preferences.getString("3d_wallpaper", "{}");

        WallpaperItem wallpaper3d = gson.fromJson(jsonString, WallpaperItem.class);
        while (wallpaper3d.getSavedImages3d().size() < 3) {
            wallpaper3d.getSavedImages3d().add("");
        }
        return wallpaper3d;
    }

    public void setWallpaper3d(WallpaperItem wallpaperItem) {
        String jsonString = gson.toJson(wallpaperItem);
        preferences.edit().putString("3d_wallpaper", jsonString).apply();
    }

    public WallpaperItem getLiveWallpaper() {
        String jsonString = preferences.getString("live_wallpaper", "{}");
        return gson.fromJson(jsonString, WallpaperItem.class);
    }

    public void setLiveWallpaper(WallpaperItem liveWallpaper) {
        String jsonString = gson.toJson(liveWallpaper);
        preferences.edit().putString("live_wallpaper", jsonString).apply();
    }

    public int getImageCount() {
        return preferences.getInt("count_set_images", 0);
    }

    public void setImageCount(int imageCount) {
        preferences.edit().putInt("count_set_images", imageCount).apply();
    }

    /**
     * Status code rules: 0 disables native ads, 2 means ready, and any other value counts as
     * enabled but not ready.
     */
    public int getNativeStatus() {
        return preferences.getInt("native_status", 0);
    }

    public void setNativeStatus(int nativeStatus) {
        preferences.edit().putInt("native_status", nativeStatus).apply();
    }

    public int getInterStatus() {
        return preferences.getInt("inter_status", 0);
    }

    public void setInterStatus(int interStatus) {
        preferences.edit().putInt("inter_status", interStatus).apply();
    }

    public String getLastWallpaper() {
        String lastWallpaper = preferences.getString("last_wallpaper", "");
        Objects.requireNonNull(lastWallpaper);
        return lastWallpaper;
    }

    public void setLastWallpaper(String wallpaper) {
        preferences.edit().putString("last_wallpaper", wallpaper).apply();
    }

    /**
     * Defaults to 3600 seconds, one hour, when nothing has been stored.
     */
    public int getIntervalSeconds() {
        return preferences.getInt("amount_seconds", 3600);
    }

    public void setIntervalSeconds(int seconds) {
        preferences.edit().putInt("amount_seconds", seconds).apply();
    }


    /**
     * Uses the same codes as the native status: 2 is ready and 0 is disabled.
     */
    public boolean isInterReady() {
        return getInterStatus() == 2;
    }


    public boolean isInterEnabled() {
        return getInterStatus() != 0;
    }

    public boolean isNativeReady() {
        return getNativeStatus() == 2;
    }

    public boolean isNativeEnabled() {
        return getNativeStatus() != 0;
    }

    public boolean isRateEnabled() {
        return preferences.getBoolean("rate", true);
    }

    public void setRateEnabled(boolean rate) {
        preferences.edit().putBoolean("rate", rate).apply();
    }


    public boolean isPremium() {
        return false;
    }


    /**
     * A point whose name is empty gets the localized country_all string as its name. That
     * replacement is not written back to storage.
     */
    public Point getPoint() {
        String jsonString = preferences.getString("point", "{}");
        Point point = gson.fromJson(jsonString, Point.class);
        if(point.getName().length() == 0) {
            point.setName(context.getString(R.string.country_all));
        }
        return point;
    }


    public void setPoint(Point point) {
        String jsonString = gson.toJson(point);
        preferences.edit().putString("point", jsonString).apply();
    }


    public String getSecret() {
        // Read through Hawk rather than the SharedPreferences used elsewhere in this class.
        String secret = Hawk.get("secret", "");
        Objects.requireNonNull(secret);
        return secret;

    }

    public void saveSecret(String secret) {
        Hawk.put("secret", secret);
    }

    public void saveVpnItem(VpnItem vpnItem) {
        String jsonString = gson.toJson(vpnItem);
        preferences.edit().putString("proxy", jsonString).apply();
    }
    /**
     * Returns the item saved by saveVpnItem under the "proxy" key, or a default-valued VpnItem
     * when nothing was saved.
     */
    public VpnItem getVpnItem() {
        String jsonString = preferences.getString("proxy", "{}");
        return gson.fromJson(jsonString, VpnItem.class);
    }

}
