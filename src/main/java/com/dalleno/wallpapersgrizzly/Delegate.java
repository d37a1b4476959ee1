package com.dalleno.wallpapersgrizzly;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.j;
import androidx.lifecycle.t;
import androidx.lifecycle.u;

import com.dalleno.wallpapersgrizzly.ads.AdHelper;
import com.dalleno.wallpapersgrizzly.ads.NativeAdCallback;
import com.dalleno.wallpapersgrizzly.ads.NativeAdManager;
import com.dalleno.wallpapersgrizzly.data.AppPreferences;
import com.dalleno.wallpapersgrizzly.data.VpnRepository;
import com.dalleno.wallpapersgrizzly.data.WallpaperRepository;
import com.dalleno.wallpapersgrizzly.ui.inter.InterNoClickActivity;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import d.a.a.n;
import d.a.a.v.m;
import d.e.b.a.q1;

import e.k.h;

import java.util.ArrayList;

/**
 * Holds the repositories, the player pool and the interstitial state for the whole process.
 */
public final class Delegate extends c.o.b_2 {

    /**
     * Static, so every CachedValue instance reads and writes the same state. ApplicationObserver
     * updates it on stop and start.
     */
    private static boolean wasStopped;
    private static boolean wasStarted;
    private static long backgroundTime;
    public static final CachedValue cachedValue = new CachedValue(null);

    private Activity currentActivity;
    /**
     * Three player slots; null means the slot has not been created yet or was released.
     */
    private ArrayList<q1> players = h.c(new q1[]{null, null, null});
    private q1 player;
    private final AdHelper interstitialAd = new AdHelper(false);
    private NativeAdManager adLoader;
    public AppPreferences keyRepository;
    public WallpaperRepository wallpaperRepository;
    public VpnRepository vpnRepository;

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

    private q1 createPlayer() {
        q1 player = new q1.b_2(this).u();
        player.p(new PlayerListener());
        player.b1(0.0F);
        // repeat all
        player.H(2);
        return player;
    }

    /**
     * Releases the single player and every pooled player, then empties the slots so getPlayer
     * builds fresh ones. Null slots are skipped.
     */
    public final void releasePlayers() {
        if (player != null) {
            player.T0();
        }
        player = null;
        int size = players.size();
        for (int i = 0; i < size; i++) {
            q1 item = players.get(i);
            if (item != null) {
                item.T0();
            }
            players.set(i, null);
        }
    }

    /**
     * Positions share slots by modulo 3, so positions 0, 3 and 6 all reuse slot 0. A negative
     * position gives a negative index, and get throws.
     */
    public final q1 getPlayer(int position) {
        int index = position % 3;

        if (players.get(index) == null) {
            q1 player = createPlayer();
            players.set(index, player);
        }

        q1 result = players.get(index);
        e.p.c.h.c(result);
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

        d.f.a.g.c(this).a();

        // Both repositories share one request queue.
        n volleyRequestQueue = m.a(this);
        keyRepository = new AppPreferences(this);
        wallpaperRepository = new WallpaperRepository(this, volleyRequestQueue);
        vpnRepository = new VpnRepository(this, volleyRequestQueue, keyRepository);

        releasePlayers();

        com.google.firebase.c_2.m(this);
        com.google.firebase.ktx.a firebase = com.google.firebase.ktx.a.a;
        com.google.firebase.analytics.ktx.a.a(firebase);
        // Remote config gets the one-hour minimum fetch interval from RemoteConfigSettings.
        com.google.firebase.remoteconfig.ktx.a.a(firebase)
                .o(com.google.firebase.remoteconfig.ktx.a.b(RemoteConfigSettings.INSTANCE));

        // The key for YandexMetrica comes from string resources.
        YandexMetricaConfig.Builder configBuilder = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex));
        YandexMetricaConfig config = configBuilder.build();

        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);

        // Registers ApplicationObserver so the static start and stop flags stay current.
        u.j()
                .a()
                .a(new ApplicationObserver());

        // Each process starts as not stopped. wasStarted and backgroundTime stay false and 0 until
        // the first lifecycle event.
        wasStopped = false;
    }

    /**
     * On stop it clears wasStarted, sets wasStopped and records the time in epoch milliseconds. On
     * start it only sets wasStarted, so wasStopped stays true after the first trip to the
     * background.
     */
    public static final class ApplicationObserver implements j {

        @t(androidx.lifecycle.g.a.ON_STOP)
        public final void onBackground() {
            CachedValue companion = Delegate.cachedValue;
            companion.setWasStarted(false);
            companion.setWasStopped(true);
            companion.setBackgroundTime(System.currentTimeMillis());
        }

        @t(androidx.lifecycle.g.a.ON_START)
        public final void onForeground() {
            Delegate.cachedValue.setWasStarted(true);
        }
    }

    /**
     * Stateless view over Delegate's static flags.
     */
    public static final class CachedValue {
        private CachedValue() {}

        /**
         * The argument is ignored.
         */
        public CachedValue(e.p.c.f_2 marker) {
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
    }

    /**
     * True only when preferences enable interstitials and the helper's state string is exactly
     * "loaded".
     */
    public final boolean isInterstitialLoaded(Activity activity) {
        if (getKeyRepository().isInterEnabled()) {
            return "loaded".equals(interstitialAd.getInterstitialState());
        } else {
            return false;
        }
    }

    /**
     * Bit 2 of mask selects the default force = false. With mask 2, force is ignored; with mask 0,
     * the given value is used. Other bits have no effect.
     */
    public static void showInterstitial$default(Delegate delegate, Activity activity, boolean force, int mask, Object marker) {
        delegate.showInterstitial(activity, (mask & 2) != 0 ? false : force);
    }

    public final void showInterstitial(Activity activity, boolean force) {
        if (getKeyRepository().isInterEnabled()) {
            // The listener is installed only once; later calls reuse it.
            if (interstitialAd.getListener() == null) {
                interstitialAd.setListener(new NativeAdCallback() {
                    @Override
                    public void onAdLoaded() {
                        NativeAdCallback.DefaultImpls.onAdLoaded(this);
                    }

                    @Override
                    public void onResume() {
                        NativeAdCallback.DefaultImpls.onResume(this);
                        // myLooper is null on a thread without a looper, so onResume must run on a
                        // looper thread.
                        Looper looper = Looper.myLooper();
                        e.p.c.h.c(looper);
                        // After 50 ms, opens InterNoClickActivity from the remembered activity if
                        // preferences say it is ready. currentActivity is cleared either way.
                        new Handler(looper).postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                if (Delegate.this.getKeyRepository().isInterReady()) {
                                    Activity current = Delegate.this.getCurrentActivity();
                                    if (current != null) {
                                        current.startActivity(
                                                InterNoClickActivity.Companion.newInstance(current, "inter_launcher"));
                                    }
                                }

                                Delegate.this.setCurrentActivity(null);
                            }
                        }, 50L);
                    }

                    @Override
                    public void onAdFailed() {
                        NativeAdCallback.DefaultImpls.onAdFailed(this);
                    }

                    @Override
                    public void onAdShown() {
                        NativeAdCallback.DefaultImpls.onAdShown(this);
                    }
                });
            }

            interstitialAd.setAdsEnabled(false);

            // A new interstitial is created and shown only after a "failure" state or when forced.
            if ("failure".equals(interstitialAd.getInterstitialState()) || force) {
                AdHelper.createAndShowInterstitial$default(interstitialAd, activity, null, 2, null);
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
     * If an ad is already loaded, remembers the activity for onResume and shows it. A forced
     * showInterstitial then always follows. The return value says only whether the loaded ad was
     * shown.
     */
    public final boolean showInterstitialIfReady(Activity activity) {
        boolean interstitialShown = false;

        if (interstitialAd.getIsLoaded()) {
            currentActivity = activity;
            interstitialAd.showWhenEnabled(activity);
            interstitialShown = true;
        }

        showInterstitial(activity, true);
        return interstitialShown;
    }
}
