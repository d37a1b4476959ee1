/*
 * Application class that sets up process-wide services before any activity runs: Hawk storage, one
 * Volley queue shared by the repositories, Firebase with remote config, and Yandex AppMetrica. It
 * keeps a pool of three muted, looping ExoPlayer instances chosen by position modulo 3. A process
 * lifecycle observer records foreground and background transitions in static flags, which
 * CachedValue reads and writes. It also drives one shared interstitial: showInterstitialIfReady
 * shows a loaded ad and asks for the next load, and the ad listener then opens
 * InterNoClickActivity from the activity remembered for that show.
 */
package com.dalleno.wallpapersgrizzly;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dalleno.wallpapersgrizzly.ads.AdHelper;
import com.dalleno.wallpapersgrizzly.ads.NativeAdCallback;
import com.dalleno.wallpapersgrizzly.ads.NativeAdManager;
import com.dalleno.wallpapersgrizzly.data.AppPreferences;
import com.dalleno.wallpapersgrizzly.data.VpnRepository;
import com.dalleno.wallpapersgrizzly.data.WallpaperRepository;
import com.dalleno.wallpapersgrizzly.ui.inter.InterNoClickActivity;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

public final class Delegate extends androidx.multidex.MultiDexApplication {

    /**
     * These flags are static, so they outlive any one instance. CachedValue reads and writes them
     * through the access$ methods below, and onCreate resets wasStopped.
     */
    private static boolean wasStopped;
    private static boolean wasStarted;
    private static long backgroundTime;
    /**
     * Read both by the lifecycle observer and by shouldShowWelcomeBack, and written only through
     * setExternalActivityStarted.
     */
    private static boolean externalActivityStarted;
    public static final CachedValue cachedValue = new CachedValue(null);

    private Activity currentActivity;
    /**
     * Three slots start as null and getPlayer fills them lazily. The list's size stays 3, so
     * indexes 0 to 2 remain valid after releasePlayers.
     */
    private ArrayList<SimpleExoPlayer> players = CollectionsKt.arrayListOf(new SimpleExoPlayer[]{null, null, null});
    private SimpleExoPlayer player;
    /**
     * One interstitial helper serves the whole process. showInterstitial installs its listener the
     * first time it runs with interstitials enabled.
     */
    private final AdHelper interstitialAd = new AdHelper(false);
    private NativeAdManager adLoader;
    public AppPreferences keyRepository;
    public WallpaperRepository wallpaperRepository;
    public VpnRepository vpnRepository;

    /**
     * Accessors for the private statics, used by CachedValue; they add no logic.
     */
    public static final boolean access$getWasStarted$cp() {
        return wasStarted;
    }

    public static final boolean access$getWasStopped$cp() {
        return wasStopped;
    }

    public static final long access$getBackgroundTime$cp() {
        return backgroundTime;
    }

    public static final void access$setWasStarted$cp(boolean value) {
        wasStarted = value;
    }

    public static final void access$setWasStopped$cp(boolean value) {
        wasStopped = value;
    }

    public static final void access$setBackgroundTime$cp(long value) {
        backgroundTime = value;
    }

    /**
     * Set while a screen of another app (e.g. the live-wallpaper chooser) is open; the stop it
     * causes is no trip to the background.
     */
    public static void setExternalActivityStarted(boolean started) {
        externalActivityStarted = started;
    }

    /**
     * Each pooled player is silent (volume 0), repeats all its items, and gets its own
     * PlayerListener.
     */
    private SimpleExoPlayer createPlayer() {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(this).build();
        player.addListener(new PlayerListener());
        player.setVolume(0.0F);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        return player;
    }

    /**
     * Releases the single player and every pooled one, then puts null back in each slot instead of
     * removing it, so the next getPlayer for that slot builds a new player.
     */
    public final void releasePlayers() {
        if (player != null) {
            player.release();
        }
        player = null;
        int size = players.size();
        for (int i = 0; i < size; i++) {
            SimpleExoPlayer item = players.get(i);
            if (item != null) {
                item.release();
            }
            players.set(i, null);
        }
    }

    public final SimpleExoPlayer getPlayer(int position) {
        // Positions share players modulo 3, so positions 1, 4 and 7 all map to slot 1. A negative
        // position gives a negative index, because Java's % keeps the sign, and players.get then
        // throws.
        int index = position % 3;

        if (players.get(index) == null) {
            players.set(index, createPlayer());
        }

        SimpleExoPlayer result = players.get(index);
        // This check cannot fail, because the slot was filled just above if it was empty.
        kotlin.jvm.internal.Intrinsics.checkNotNull(result);
        return result;
    }

    public final Activity getCurrentActivity() {
        return currentActivity;
    }

    public final AdHelper getInterstitialAd() {
        return interstitialAd;
    }

    public final AppPreferences getKeyRepository() {
        return keyRepository;
    }

    public final WallpaperRepository getWallpaperRepository() {
        return wallpaperRepository;
    }

    public final VpnRepository getVpnRepository() {
        return vpnRepository;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        com.orhanobut.hawk.Hawk.init(this).build();

        // The same queue goes to both repositories. keyRepository is built first because
        // vpnRepository takes it as an argument.
        RequestQueue volleyRequestQueue = Volley.newRequestQueue(this);
        keyRepository = new AppPreferences(this);
        wallpaperRepository = new WallpaperRepository(this, volleyRequestQueue);
        vpnRepository = new VpnRepository(this, volleyRequestQueue, keyRepository);

        // All three slots are still null at this point, so this only rewrites nulls.
        releasePlayers();

        com.google.firebase.FirebaseApp.initializeApp(this);
        com.google.firebase.ktx.Firebase firebase = com.google.firebase.ktx.Firebase.INSTANCE;
        com.google.firebase.analytics.ktx.AnalyticsKt.getAnalytics(firebase);
        // RemoteConfigSettings.INSTANCE sets a minimum fetch interval of 3600 seconds on the
        // settings builder.
        com.google.firebase.remoteconfig.ktx.RemoteConfigKt.getRemoteConfig(firebase)
                .setConfigSettingsAsync(com.google.firebase.remoteconfig.ktx.RemoteConfigKt.remoteConfigSettings(RemoteConfigSettings.INSTANCE));

        // The AppMetrica API key comes from the string resource R.string.yandex.
        YandexMetricaConfig.Builder configBuilder = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex));
        YandexMetricaConfig config = configBuilder.build();

        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);

        // Observing ProcessLifecycleOwner means stop and start fire for the app as a whole, not
        // for each switch between activities.
        ProcessLifecycleOwner.get()
                .getLifecycle()
                .addObserver(new ApplicationObserver());

        // A new process starts with no recorded trip to the background.
        wasStopped = false;
    }

    /**
     * On stop it clears wasStarted, sets wasStopped (only when no outside screen was started) and
     * records the time in epoch milliseconds. On
     * start it only sets wasStarted, so wasStopped stays true after the first trip to the
     * background.
     */
    public static final class ApplicationObserver implements LifecycleObserver {

        @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP)
        public final void onBackground() {
            CachedValue companion = Delegate.cachedValue;
            companion.setWasStarted(false);
            companion.setWasStopped(!externalActivityStarted);
            companion.setBackgroundTime(System.currentTimeMillis());
        }

        @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_START)
        public final void onForeground() {
            Delegate.cachedValue.setWasStarted(true);
        }
    }

    /**
     * Single-instance facade over Delegate's static flags. The marker argument of the public
     * constructor is ignored.
     */
    public static final class CachedValue {
        private CachedValue() {}

        public CachedValue(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final boolean getWasStarted() {
            return Delegate.access$getWasStarted$cp();
        }

        public final boolean getWasStopped() {
            return Delegate.access$getWasStopped$cp();
        }

        public final long getBackgroundTime() {
            return Delegate.access$getBackgroundTime$cp();
        }

        public final void setWasStarted(boolean value) {
            Delegate.access$setWasStarted$cp(value);
        }

        public final void setWasStopped(boolean value) {
            Delegate.access$setWasStopped$cp(value);
        }

        public final void setBackgroundTime(long value) {
            Delegate.access$setBackgroundTime$cp(value);
        }

        /**
         * True only when a stop was recorded and no outside screen is flagged now. With wasStopped
         * true but externalActivityStarted true, it returns false.
         */
        public final boolean shouldShowWelcomeBack() {
            return getWasStopped() && !externalActivityStarted;
        }

        /**
         * Writes wasStopped directly, so passing false keeps shouldShowWelcomeBack false until the
         * next stop sets it again.
         */
        public final void setShowWelcomeBack(boolean value) {
            setWasStopped(value);
        }
    }

    /**
     * Returns false whenever interstitials are disabled in preferences. Otherwise it returns true
     * only when the helper's state string is exactly "loaded".
     */
    public final boolean isInterstitialLoaded(Activity activity) {
        if (getKeyRepository().isInterEnabled()) {
            return "loaded".equals(interstitialAd.getInterstitialState());
        } else {
            return false;
        }
    }

    /**
     * Default-argument bridge: bit 2 of mask replaces force with false. So mask 2 with force true
     * still passes false, while mask 0 passes force unchanged.
     */
    public static void showInterstitial$default(Delegate delegate, Activity activity, boolean force, int mask, Object marker) {
        delegate.showInterstitial(activity, (mask & 2) != 0 ? false : force);
    }

    public final void showInterstitial(Activity activity, boolean force) {
        if (getKeyRepository().isInterEnabled()) {
            // The listener is created only once, on the first enabled call; later calls keep it.
            if (interstitialAd.getListener() == null) {
                interstitialAd.setListener(new NativeAdCallback() {
                    @Override
                    public void onStart() {
                        NativeAdCallback.super.onStart();
                    }

                    @Override
                    public void onAdShown() {
                        NativeAdCallback.super.onAdShown();
                        // myLooper is null on a thread without a looper, so onAdShown must run on a
                        // looper thread.
                        Looper looper = Looper.myLooper();
                        kotlin.jvm.internal.Intrinsics.checkNotNull(looper);
                        // 50 ms after an ad is shown, this opens InterNoClickActivity on the
                        // activity remembered by showInterstitialIfReady, if isInterReady allows
                        // it. It clears that activity in either case, so a later show cannot reuse
                        // it.
                        new Handler(looper).postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                if (Delegate.this.getKeyRepository().isInterReady()) {
                                    Activity current = Delegate.this.getCurrentActivity();
                                    if (current != null) {
                                        current.startActivity(
                                                InterNoClickActivity.Companion.createIntent(current, "inter_launcher"));
                                    }
                                }

                                Delegate.this.setCurrentActivity(null);
                            }
                        }, 50L);
                    }

                    @Override
                    public void onAdClosed() {
                        NativeAdCallback.super.onAdClosed();
                    }

                    @Override
                    public void onAdsDisabled() {
                        NativeAdCallback.super.onAdsDisabled();
                    }
                });
            }

            interstitialAd.setAdsEnabled(false);

            // A new load is requested only after a failed load or when forced; in any other state
            // the current ad is left as is.
            if ("failure".equals(interstitialAd.getInterstitialState()) || force) {
                interstitialAd.loadInterstitialAd(activity, null);
            }
        }
    }

    public final void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public final NativeAdManager getAdLoader() {
        return adLoader;
    }

    public final void setAdLoader(NativeAdManager adLoader) {
        this.adLoader = adLoader;
    }

    /**
     * If an ad is already loaded, remembers the activity for onAdShown and shows it. A forced
     * showInterstitial then always follows. The return value says only whether the loaded ad was
     * shown.
     */
    public final boolean showInterstitialIfReady(Activity activity) {
        boolean interstitialShown = false;

        if (interstitialAd.isInterstitialLoaded()) {
            // Must be set before showing, because onAdShown reads currentActivity to start the
            // follow-up screen.
            currentActivity = activity;
            interstitialAd.showWhenEnabled(activity);
            interstitialShown = true;
        }

        // Runs whether or not an ad was shown, and forces a new load when interstitials are
        // enabled. The show branch above does not check that preference.
        showInterstitial(activity, true);
        return interstitialShown;
    }
}
