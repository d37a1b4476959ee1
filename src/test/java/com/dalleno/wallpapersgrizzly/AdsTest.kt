/*
 * Robolectric tests of the ad flow: interstitial loading and showing, the interstitial launcher
 * screens, native ad caching, and where native ads are inflated. Each test sets the two ad
 * statuses in keyRepository and whether ad requests fill through ads(), then drives the main
 * looper with idle or idleUntil. Started screens are read from the shadow application. started()
 * drains that queue, so each call sees only the screens started since the one before.
 */
package com.dalleno.wallpapersgrizzly

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dalleno.wallpapersgrizzly.ads.*
import com.dalleno.wallpapersgrizzly.extensions.ConnectionTimeDialogFragment
import com.dalleno.wallpapersgrizzly.model_class.Point
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory
import com.dalleno.wallpapersgrizzly.ui.congratulations.CongratulationsActivity
import com.dalleno.wallpapersgrizzly.ui.inter.*
import com.dalleno.wallpapersgrizzly.ui.main.MainActivity
import com.dalleno.wallpapersgrizzly.ui.point.*
import com.dalleno.wallpapersgrizzly.ui.wallpaper_item_category.WallpaperItemCategoryActivity
import com.dalleno.wallpapersgrizzly.ui.wallpaper_items.WallpaperItemsActivity
import com.google.android.gms.ads.*
import com.google.android.gms.ads.nativead.*
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Ads through the ad stand-in: each test fills it or not by its own call. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @get:Rule val settle = Settle()
    private val app get() = RuntimeEnvironment.getApplication() as Delegate

    /**
     * Resets fill after each test so a filled state does not carry into the next one.
     */
    @After
    fun noFill() = MobileAdsStandIn.setFill(false)

    private fun ads(inter: Int, native: Int, fill: Boolean) {
        app.keyRepository.interStatus = inter
        app.keyRepository.nativeStatus = native
        MobileAdsStandIn.setFill(fill)
    }

    /**
     * Runs only the main-looper tasks that are due now; delayed ones need idleFor, as in the
     * launcher check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup takes the activity through create, start and resume, so its views and listeners exist
     * on return.
     */
    private fun <T : Activity> open(screen: Class<T>, intent: Intent? = null) = Robolectric.buildActivity(screen, intent).setup().get()

    /** Names of the screens started since the last call. */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className.substringAfterLast('.') }.toList().reversed()

    /**
     * Category screens read their category from the "cat" extra; here it is the live category.
     */
    private fun <T : Activity> openCategory(screen: Class<T>) = open(screen, Intent(app, screen)
        .putExtra("cat", WallpaperItemCategory().apply { category = "live"; link = "/categories/live_home.json" }))

    private fun recorder(events: MutableList<String>) = object : NativeAdCallback {
        // Each callback appends a fixed label, so a test compares the whole order of calls at
        // once; onStart is recorded as "failed".
        override fun onStart() { events += "failed" }
        override fun onAdShown() { events += "shown" }
        override fun onAdClosed() { events += "closed" }
        override fun onAdsDisabled() { events += "off" }
    }

    /**
     * Returns the rlAd container only once something has been inflated into it, so idleUntil can
     * wait for an ad.
     */
    private fun adFrame(view: View?) = view?.findViewById<ViewGroup>(ViewIds.rlAd)?.takeIf { it.childCount > 0 }

    /** Which ad layout a frame shows: list, small or main. */
    private fun adLayout(frame: ViewGroup?): String {
        val ad = frame!!.getChildAt(0) as NativeAdView
        assertEquals("Test ad", (ad.headlineView as TextView).text.toString())
        // The list layout is told apart by its view id; of the others, the small one has no media
        // view.
        return if (ad.id == R.id.adView) "list" else if (ad.mediaView == null) "small" else "main"
    }

    @Test
    fun adHelperFallsBackOverThreeIdsAndShowsOnlyWhenEnabledAndVisible() {
        val activity = open(Activity::class.java)
        val events = mutableListOf<String>()
        // Starts with ads disabled; adsEnabled is switched on later in the test.
        val helper = AdHelper(false)
        ShadowLog.clear()
        helper.loadInterstitialAd(activity, recorder(events))
        helper.loadNativeAd(app, object : NativeAdLoadListener {
            override fun onLoadFailed() { events += "native failed" }
        })
        idle()
        // Collects the last character of each "initInterAd" or "initLoader" message logged under
        // tag "a"; the order 2, 1, 0 shows each failed load falling back to the next lower id.
        val ids = { kind: String -> ShadowLog.getLogsForTag("a").map { it.msg }.filter { it.startsWith("$kind ") }.map { it.last() } }
        assertEquals(listOf('2', '1', '0'), ids("initInterAd"))
        assertEquals(listOf('2', '1', '0'), ids("initLoader"))
        assertEquals("failure" to "failure", helper.interstitialState to helper.nativeState)
        // With ads disabled, the interstitial callback gets onAdsDisabled and the native listener
        // gets onLoadFailed.
        assertEquals(listOf("off", "native failed"), events)
        events.clear()
        // Enabled: a loaded ad waits while the screen is hidden, shows when it comes back
        helper.adsEnabled = true
        MobileAdsStandIn.setFill(true)
        helper.onVisibilityChanged(false, activity)
        helper.loadInterstitialAd(activity, null)
        idle()
        // While the screen is hidden, a loaded ad stays unshown and no callback fires.
        assertEquals("loaded" to 0, helper.interstitialState to events.size)
        helper.onVisibilityChanged(true, activity)
        assertEquals(listOf("shown", "closed"), events)
        // After showing, the state goes back to failure and ads are disabled again.
        assertEquals("failure" to false, helper.interstitialState to helper.adsEnabled)
        // With ads off after a show, the next ad loads and waits until they are enabled
        helper.loadInterstitialAd(activity, null)
        idle()
        // showWhenEnabled returns true when an ad is loaded; the callback first reports off, then
        // shown and closed.
        assertTrue(helper.showWhenEnabled(activity))
        assertEquals(listOf("shown", "closed", "off", "shown", "closed"), events)
        // Enabled again with nothing loaded: a failed load reports at once
        assertFalse(helper.showWhenEnabled(activity))
        MobileAdsStandIn.setFill(false)
        helper.loadInterstitialAd(activity, null)
        idle()
        // drop(5) skips the five events checked above.
        assertEquals(listOf("closed", "failed"), events.drop(5))
    }

    @Test
    fun fifthPageTurnCategoryTapAndLeavingOpenInterLauncherOnlyWhenAnAdIsReady() {
        Servers.start()
        for (fill in listOf(false, true)) {
            ads(1, 0, fill)
            // The launcher is expected only in the pass where requests fill.
            val launcher = if (fill) listOf("InterLauncherActivity") else emptyList()
            val items = openCategory(WallpaperItemsActivity::class.java)
            val pager = items.findViewById<ViewPager2>(ViewIds.viewPager)
            idleUntil { pager.adapter?.itemCount ?: 0 > 0 }
            // The opening page is the first selection; the first turn loads an ad
            for (page in 1..3) { pager.currentItem = page; idle() }
            assertTrue(started().isEmpty())
            pager.currentItem = 4
            items.finish()
            assertEquals(launcher + launcher, started())

            val rv = openCategory(WallpaperItemCategoryActivity::class.java).findViewById<RecyclerView>(ViewIds.rv)
            idleUntil { rv.childCount > 0 }
            rv.getChildAt(0).findViewById<View>(ViewIds.rv1).performClick()
            // Tapping a category opens the items screen, and with a ready ad also the launcher.
            assertEquals(listOf("WallpaperItemsActivity") + launcher, started())
        }
        // The launcher shows the ready ad (status 2: it stays, the no-click screen follows), else closes
        MobileAdsStandIn.setFill(false)
        app.keyRepository.interStatus = 2
        // An ad loaded in the filled pass is still ready, so the launcher stays open although fill
        // is now off.
        assertFalse(open(InterLauncherActivity::class.java).isFinishing)
        // After 60 ms of looper time the launcher has started the no-click screen with type
        // inter_launcher.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))
        val next = shadowOf(app).nextStartedActivity
        assertEquals(InterNoClickActivity::class.java.name to "inter_launcher", next.component!!.className to next.getStringExtra("type"))
        // The ready ad has been used, so a second launcher finds none and finishes at once.
        assertTrue(open(InterLauncherActivity::class.java).isFinishing)
    }

    @Test
    fun interNoClickOpensTheScreenNamedByItsTypeAfterATap() {
        val noClick = { type: String -> open(InterNoClickActivity::class.java, InterNoClickActivity.Companion.createIntent(app, type)) }
        for ((type, target) in listOf("congratulations" to "Congratulations", "splash" to "Splash",
                "inter_launcher" to "InterLauncher", "welcome_back" to "WelcomeBack", "proxy" to "Main")) {
            val screen = noClick(type)
            // Nothing starts before the tap on the root layout.
            assertTrue(started().isEmpty())
            screen.findViewById<View>(ViewIds.rootLayout).performClick()
            assertEquals(listOf(target + "Activity"), started())
            assertTrue(screen.isFinishing)
        }
        // fast_closer finishes without starting any screen.
        assertTrue(noClick("fast_closer").isFinishing)
        assertTrue(started().isEmpty())
    }

    /** A native ad that tells whether it was freed. */
    private class FreedAd(var freed: Boolean = false) : NativeAd() {
        override fun getHeadline() = "ad"
        override fun getBody() = null
        override fun getCallToAction() = null
        override fun getIcon() = null
        override fun getMediaContent() = null
        /**
         * Records the release so the test can check which ads the manager frees.
         */
        override fun destroy() { freed = true }
    }

    @Test
    fun nativeAdManagerHandsOutTheNewestAdAndFreesOlderOnesNoLongerShown() {
        ads(0, 1, true)
        val events = mutableListOf<String>()
        val manager = NativeAdManager(app.keyRepository, app, object : NativeAdManager.AdListener {
            override fun onAdLoaded(adWrapped: NativeAdWrapper) { events += "loaded" }
            override fun onAdUnavailable() { events += "none" }
        })
        // Nothing is cached at first, so null comes back; the load it starts fills during idle.
        assertNull(manager.getNextAd(true))
        idle()
        assertEquals("Test ad", manager.getNextAd(false)!!.nativeAd.headline)
        // Feeds two ads straight into the manager and takes each one as the newest right after it
        // arrives.
        val (older, newest) = List(2) { FreedAd().also { manager.onNativeAdLoaded(it) }.let { manager.getNextAd(false)!! } }
        val freed = { holder: NativeAdWrapper -> (holder.nativeAd as FreedAd).freed }
        older.countView = 2 // shown on two pages
        newest.countView = 1
        // older was shown on two pages, so the first release leaves it in memory and the second
        // frees it.
        manager.releaseAd(older)
        assertFalse(freed(older))
        manager.releaseAd(older)
        // newest is still the ad handed out, so releasing it does not free it.
        manager.releaseAd(newest)
        assertEquals(true to false, freed(older) to freed(newest))
        assertSame(newest, manager.getNextAd(false))
        // Native ads off: none handed out although one is cached
        app.keyRepository.nativeStatus = 0
        assertNull(manager.getNextAd(true))
        // Three loads: the filled request and the two ads fed in; then "none" once native ads are
        // off.
        assertEquals(listOf("loaded", "loaded", "loaded", "none"), events)
    }

    @Test
    fun listPagesGetANativeAdInTheirMiddleAndLoadWithoutOne() {
        // Native on with fill, native on without fill, and native off with fill.
        for ((native, fill) in listOf(1 to true, 1 to false, 0 to true)) {
            ads(0, native, fill)
            val rv = open(PointActivity::class.java).findViewById<RecyclerView>(ViewIds.rv)
            idleUntil { rv.adapter!!.itemCount >= 10 && rv.childCount >= 3 }
            val list = (rv.adapter as PointAdapter).currentList!!
            val withAd = native == 1 && fill
            // Ads sit at positions 2 and 7 only when native ads are on and a request filled.
            assertEquals(listOf(withAd, withAd), listOf(list[2] is NativeAd, list[7] is NativeAd))
            // In every case two of the first ten entries are not Points, so the Points keep the
            // same positions with or without an ad.
            assertEquals(8, list.take(10).filterIsInstance<Point>().size)
            assertEquals(withAd, "Test ad" in shownTexts(rv))
        }
    }

    @Test
    fun wallpaperPageOverviewCongratulationsAndDialogInflateANativeAd() {
        Servers.start()
        ads(0, 1, true)
        val items = openCategory(WallpaperItemsActivity::class.java).window.decorView
        // Category pages use the small native layout.
        idleUntil { adFrame(items) != null }
        assertEquals("small", adLayout(adFrame(items)))

        val main = open(MainActivity::class.java)
        main.findViewById<TabLayout>(ViewIds.tabs).getTabAt(1)!!.select()
        val overview = { main.supportFragmentManager.findFragmentByTag("1")?.view }
        // The overview tab is the fragment tagged "1"; it uses the list layout.
        idleUntil { adFrame(overview()) != null }
        assertEquals("list", adLayout(adFrame(overview())))

        val dialog = ConnectionTimeDialogFragment().also { it.show(main.supportFragmentManager, "time") }
        idleUntil { adFrame(dialog.view) != null }
        // The dialog's ad frame must be on screen, not only inflated.
        assertEquals("list", adLayout(adFrame(dialog.view)?.also { assertTrue(it.isShown) }))

        val congrats = open(CongratulationsActivity::class.java)
        idleUntil { congrats.nativeAd != null }
        congrats.onBackPressed()
        idle()
        // Congratulations inflates the main layout, the one with a media view; it is checked after
        // the back press.
        assertEquals("main", adLayout(congrats.findViewById(ViewIds.rlAd)))
    }
}
