// Stand-in for Android 16's WallpaperDescription: Robolectric's WallpaperManager shadow names it in its
// methods, and android-all 15 lacks it, so WallpaperManager can't load without this empty class.
package android.app.wallpaper;

public final class WallpaperDescription {
}
