/*
 * Robolectric tests of the wallpaper pager, the repository's image saving, setting the system
 * wallpaper, and the congratulations and rate-us screens. Servers.start runs before each test.
 * After each test, MobileAdsStandIn's fill switch is turned back off, because that static value
 * outlives a single test. openScreen fetches a category through the app's repository and opens
 * WallpaperItemsActivity at a position, and page then waits until that position's
 * WallpaperDetailFragment has a view. Downloads and state changes are awaited with runUntil, which
 * moves the main looper's clock, while saved files are checked directly under the app's filesDir.
 */
package com.dalleno.wallpapersgrizzly

import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.dalleno.wallpapersgrizzly.data.LoadCallback
import com.dalleno.wallpapersgrizzly.detail.WallpaperDetailFragment
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItem
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory
import com.dalleno.wallpapersgrizzly.ui.congratulations.CongratulationsActivity
import com.dalleno.wallpapersgrizzly.ui.congratulations.CongratulationsAdFragment
import com.dalleno.wallpapersgrizzly.ui.congratulations.CongratulationsFragment
import com.dalleno.wallpapersgrizzly.ui.main.MainActivity
import com.dalleno.wallpapersgrizzly.ui.rate_us.RateUsActivity
import com.dalleno.wallpapersgrizzly.ui.wallpaper_items.WallpaperItemsActivity
import com.google.android.gms.ads.MobileAdsStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Issue 4: the wallpaper page (download, states, set a static wallpaper), congratulations, rate us. */
@RunWith(RobolectricTestRunner::class)
class WallpaperPageTest {
    @get:Rule val settle = Settle()
    /**
     * Read afresh on each access; the cast requires the test application to be a Delegate, which
     * every repository call below relies on.
     */
    private val app get() = RuntimeEnvironment.getApplication() as Delegate

    @Before fun servers() = Servers.start()
    /**
     * MobileAdsStandIn keeps fill in a static field, so without this reset a test that turns
     * filling on would make later tests receive ads.
     */
    @After fun noFill() = MobileAdsStandIn.setFill(false)

    /**
     * Takes the activity through Robolectric's setup (create, start, resume, visible) and returns
     * the instance; a null intent leaves Robolectric to supply a default one.
     */
    private inline fun <reified A : Activity> start(intent: Intent? = null) = Robolectric.buildActivity(A::class.java, intent).setup().get()

    /** Like idleUntil, but lets the clock run too: the repository waits 500 ms after each download. */
    private fun runUntil(done: () -> Boolean) = idleUntil {
        // Each check first advances the main looper's clock by 100 ms and runs whatever falls due,
        // so a 500 ms delay is passed after about five checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        done()
    }

    /**
     * Only success reaches got; onFailure does nothing, so a failed load leaves the caller's
     * variable unset rather than reporting an error.
     */
    private fun answer(got: (Any) -> Unit) = object : LoadCallback<Any> {
        override fun onSuccess(any: Any) = got(any)
        override fun onFailure() {}
    }

    /** The wallpaper screen as a category opens it, with the app's category from the stand-in API. */
    private fun openScreen(position: Int, type: String = "static", link: String = "/categories/static_nature.json"): WallpaperItemsActivity {
        var cat: WallpaperItemCategory? = null
        // The answer may arrive later, so the next line waits for cat; a failed fetch would leave
        // it null and the cat!! below would throw.
        app.getWallpaperRepository().fetchCategory(type, link, answer { cat = it as WallpaperItemCategory })
        idleUntil { cat != null }
        // MainActivity is only built, not set up, because it serves just as the context
        // createIntent needs.
        val intent = WallpaperItemsActivity.createIntent(Robolectric.buildActivity(MainActivity::class.java).get(), cat!!, position)
        return start<WallpaperItemsActivity>(intent)
    }

    private fun page(screen: WallpaperItemsActivity, position: Int): WallpaperDetailFragment {
        // Pages live in the child fragment managers of the screen's fragments, so the search
        // flattens one level of child managers before filtering.
        fun find() = screen.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<WallpaperDetailFragment>().firstOrNull { it.wallpaperItem.realPosition == position && it.view != null }
        idleUntil { find() != null }
        return find()!!
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
     */
    private fun shown(page: WallpaperDetailFragment, id: Int) = page.requireView().findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Names here begin with a slash, which File(parent, child) joins as a path inside filesDir
     * rather than as an absolute path.
     */
    private fun saved(name: String) = File(app.filesDir, name)

    @Test
    fun selectedPageDownloadsShowingLoadingThenTheSavedImage() {
        // Position 1 opens the second wallpaper of the category, whose file the asserts below
        // expect as static_nature_2.png (position plus one).
        val page = page(openScreen(1), 1)
        val preview = page.requireView().findViewById<ImageView>(ViewIds.ivPreview)
        // The loading panel and a first drawable must both appear before the download ends; that
        // first drawable is kept to prove it gets replaced.
        idleUntil { shown(page, ViewIds.llcLoading) && preview.drawable != null }
        val cover = preview.drawable
        runUntil { page.wallpaperItem.state == "loaded" }
        // Compared by identity, so the check passes only when a new drawable has replaced the
        // first one, not merely when some drawable is present.
        idleUntil { preview.drawable !== cover }
        assertEquals("/static/static_nature_2.png", page.wallpaperItem.savedImage)
        // A length above zero shows that bytes were written, not just an empty file created.
        assertTrue(saved("/static/static_nature_2.png").length() > 0)
        assertFalse(shown(page, ViewIds.llcLoading) || shown(page, ViewIds.llcError))
        // the neighbour page, never selected, downloads nothing
        assertFalse(saved("/static/static_nature_1.png").exists())
    }

    @Test
    fun threeDPageDownloadsEachLayerInTurn() {
        val page = page(openScreen(0, "3D", "/categories/d3_space.json"), 0)
        runUntil { page.wallpaperItem.state == "loaded" }
        // Same paths in the same order as images3d: each layer is saved under its own path.
        assertEquals(page.wallpaperItem.images3d.toList(), page.wallpaperItem.savedImages3d)
        page.wallpaperItem.images3d.forEach { assertTrue(saved(it).exists()) }
    }

    @Test
    fun layersAlreadySavedAreReportedOnceWithEveryLayer() {
        val layers = arrayOf("/3d/d3_space_1_0.png", "/3d/d3_space_1_1.png", "/3d/d3_space_1_2.png")
        // The served layer files are copied into filesDir first, so the repository finds all three
        // already saved; the source path is relative to the test's working directory.
        for (layer in layers) File("stubs/api-data/wallpapers$layer").copyTo(saved(layer))
        val reports = mutableListOf<List<String>>()
        // The assert follows with no idling, so with every layer present the callback must run
        // during this call, exactly once, with all three paths.
        app.getWallpaperRepository().loadWallpaperImages(WallpaperItem().apply { images3d = layers },
            answer { reports += (it as WallpaperItem).savedImages3d.toList() })
        assertEquals(listOf(layers.toList()), reports)

        // only the first saved: nothing is reported before the others are downloaded
        saved(layers[1]).delete()
        saved(layers[2]).delete()
        // A fresh item, so savedImages3d starts empty and any report can only come from this load.
        val item = WallpaperItem().apply { images3d = layers }
        reports.clear()
        app.getWallpaperRepository().loadWallpaperImages(item, answer { reports += item.savedImages3d.toList() })
        // Checked at once: with two layers missing, the repository must not answer before
        // downloading them.
        assertTrue(reports.isEmpty())
        runUntil { item.state == "loaded" }
        // last() is used, so only the final report has to list all three layers in order.
        assertEquals(layers.toList(), reports.last())
    }

    @Test
    fun pathsOutsideFilesAreRefusedAndNothingIsWritten() {
        // Three ways out of filesDir: straight up, into a sibling folder whose path begins with
        // filesDir's path as text, and up through a real subfolder.
        for (name in listOf("/../escape.png", "/../files2/escape.png", "/static/../../escape.png")) {
            val item = WallpaperItem().apply { image = name }
            var answered = false
            // answered is true only if the callback receives this very item, and it is read
            // straight away, so the refusal must be reported during the call.
            app.getWallpaperRepository().loadWallpaperImages(item, answer { answered = it === item })
            // The path is the assertion message, so a failure names which one got through.
            assertTrue(name, answered && item.state == "failure" && item.savedImage.isEmpty())
        }
        // a 3D chain stops at its first outside layer
        val d3 = WallpaperItem().apply { images3d = arrayOf("/../escape.png", "/3d/d3_space_1_0.png") }
        app.getWallpaperRepository().loadWallpaperImages(d3, answer {})
        assertEquals("failure", d3.state)
        assertTrue(d3.savedImages3d.isEmpty())
        // No /3d folder appears, so the valid second layer was never downloaded.
        assertFalse(saved("/3d").exists())
        // Both escape targets are looked for in filesDir's parent, where they would land.
        assertFalse(File(app.filesDir.parentFile, "escape.png").exists() || File(app.filesDir.parentFile, "files2").exists())
    }

    @Test
    fun failedDownloadShowsErrorDownloadRetriesSavedImageShowsAtOnce() {
        // a file where the image's folder should be makes the download fail
        val blocker = saved("/static").apply { writeText("x") }
        val page = page(openScreen(2), 2)
        // Waits with the clock running until the failure is reported; by then loading must be
        // hidden.
        runUntil { shown(page, ViewIds.llcError) }
        assertFalse(shown(page, ViewIds.llcLoading))

        blocker.delete()
        // The download button retries the same page once the blocking file is gone.
        page.requireView().findViewById<View>(ViewIds.tvDownload).performClick()
        runUntil { page.wallpaperItem.state == "loaded" }
        assertFalse(shown(page, ViewIds.llcError))
        assertTrue(saved("/static/static_nature_3.png").exists())

        // opened again, the saved image is there before any download could end
        val again = page(openScreen(2), 2)
        assertEquals("loaded", again.wallpaperItem.state)
        assertEquals("/static/static_nature_3.png", again.wallpaperItem.savedImage)
        assertFalse(shown(again, ViewIds.llcLoading))
    }

    @Test
    fun saveSetsTheShownStaticImageAndOpensCongratulations() {
        val screen = openScreen(0)
        val page = page(screen, 0)
        // The image must be loaded before Save, since the bitmap that gets set is compared with
        // the preview.
        runUntil { page.wallpaperItem.state == "loaded" }
        page.requireView().findViewById<View>(ViewIds.rlSave).performClick()

        val preview = page.requireView().findViewById<View>(ViewIds.ivPreview)
        // Robolectric's WallpaperManager shadow keeps the last bitmap set for the system flag; the
        // !! fails the test if none was set.
        val set = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)!!
        // The bitmap must have the preview view's width and height in pixels, which ties the
        // wallpaper to what the page displays.
        assertEquals(preview.width to preview.height, set.width to set.height)
        // nextStartedActivity takes the next intent from the shadow's queue of started activities,
        // here the one the wallpaper screen launched.
        assertEquals(CongratulationsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun congratulationsCountsShowsItsFragmentAndContinueCloses() {
        val screen = start<CongratulationsActivity>()
        // Just starting the screen counts one saved image in the key repository.
        assertEquals(1, app.getKeyRepository().imageCount)
        assertTrue(screen.findViewById<View>(ViewIds.container).isShown)
        // single() also fails unless there is exactly one fragment.
        assertTrue(screen.supportFragmentManager.fragments.single() is CongratulationsFragment)
        screen.findViewById<View>(ViewIds.btnContinue).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun congratulationsAdPageOnlyWithANativeAdAndItCloses() {
        // Both ad kinds are switched on with status 1; fill is still off, so every load answers no
        // fill.
        app.getKeyRepository().nativeStatus = 1
        app.getKeyRepository().interStatus = 1
        // ads on but no fill: the loads end, the fragment shows, and back closes the screen
        val noAd = start<CongratulationsActivity>()
        // Even with no fill, the container shows once the failed loads have been handled.
        idleUntil { noAd.findViewById<View>(ViewIds.container).isShown }
        noAd.onBackPressed()
        assertTrue(noAd.isFinishing)

        // a native ad: continue goes to the ad page, where back and the close control close the screen
        MobileAdsStandIn.setFill(true)
        // Runs twice: first closing by back, then by the close control on the ad page.
        for (byBack in listOf(true, false)) {
            val withAd = start<CongratulationsActivity>()
            // Waits until the native ad has arrived through the main looper and the container
            // shows, before pressing continue.
            idleUntil { withAd.nativeAd != null && withAd.findViewById<View>(ViewIds.container).isShown }
            withAd.findViewById<View>(ViewIds.btnContinue).performClick()
            // singleOrNull() is the ad fragment only once it has replaced the congratulations
            // fragment.
            idleUntil { withAd.supportFragmentManager.fragments.singleOrNull() is CongratulationsAdFragment }
            if (byBack) withAd.onBackPressed() else withAd.findViewById<View>(ViewIds.ivClose).performClick()
            assertTrue(withAd.isFinishing)
        }
    }

    @Test
    fun rateUsOpensOnceAfterTheFirstSavedImage() {
        // Each call starts a new MainActivity and returns the intent it launched, or null if it
        // launched none.
        fun resumeMain() = shadowOf(start<MainActivity>()).nextStartedActivity
        // Before any image is saved, the main screen starts nothing.
        assertNull(resumeMain())
        start<CongratulationsActivity>()
        // After one congratulations screen, main opens rate us; the next main starts nothing, so
        // the prompt appears only once.
        val rate = resumeMain()
        assertEquals(RateUsActivity::class.java.name, rate.component!!.className)
        assertNull(resumeMain())

        // Rate us is started with the very intent main produced.
        val rateUs = start<RateUsActivity>(rate)
        rateUs.findViewById<View>(R.id.btnRate).performClick()
        val store = shadowOf(rateUs).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Rate opens a market uri for this app's package and then finishes the screen.
        assertEquals("market://details?id=" + app.packageName, store.dataString)
        assertTrue(rateUs.isFinishing)
        // A second rate-us screen, used to check that the later button also finishes it.
        val later = start<RateUsActivity>(rate)
        later.findViewById<View>(R.id.btnLater).performClick()
        assertTrue(later.isFinishing)
    }
}
