/*
 * Robolectric tests that drive MainActivity's tabs, the category screen and the wallpaper screen
 * against the local wallpaper API that Servers.start() launches. They assert on item counts, shown
 * texts and the intents started next. The helpers tab, list and pager select a tab or find a view,
 * then wait in idleUntil until the asynchronous load has filled the adapter to the expected count,
 * so each assertion after them sees a settled list. opened() takes the intent that was started,
 * reduces it to one comparable string, and removes it from the started list, so each call reads a
 * new intent.
 */
package com.dalleno.wallpapersgrizzly

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.dalleno.wallpapersgrizzly.data.LoadCallback
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory
import com.dalleno.wallpapersgrizzly.ui.main.MainActivity
import com.dalleno.wallpapersgrizzly.ui.point.PointActivity
import com.dalleno.wallpapersgrizzly.ui.wallpaper_item_category.WallpaperItemCategoryActivity
import com.dalleno.wallpapersgrizzly.ui.wallpaper_items.SelectedPositionViewModel
import com.dalleno.wallpapersgrizzly.ui.wallpaper_items.WallpaperItemsActivity
import com.dalleno.wallpapersgrizzly.ui.wallpaper_items.WallpaperItemsFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.URI

/** Browsing the wallpaper API stand-in: home feed, overview, category tabs, category screen, wallpaper pager. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    @get:Rule val settle = Settle()
    /**
     * A getter, so each use reads the application of the running test; the cast exposes the
     * repositories the tests inspect.
     */
    private val app get() = RuntimeEnvironment.getApplication() as Delegate

    /**
     * setup() creates, starts and resumes the activity, so the home tab's fragment (tag "0") is
     * attached when this returns.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Each tab's fragment is tagged with its index as text, so selecting tab 2 waits for the
     * fragment tagged "2" to have a view; the view is returned because callers search it by id.
     */
    private fun tab(main: MainActivity, index: Int): View {
        // The !! fails the test when the TabLayout has no tab at index.
        main.findViewById<TabLayout>(ViewIds.tabs).getTabAt(index)!!.select()
        idleUntil { main.supportFragmentManager.findFragmentByTag("$index")?.view != null }
        return main.supportFragmentManager.findFragmentByTag("$index")!!.requireView()
    }

    /**
     * Waits for both the expected count and at least one child view, because callers use
     * getChildAt right away; a count reached before layout would leave getChildAt(0) null.
     */
    private fun list(root: View, id: Int, count: Int): RecyclerView =
        root.findViewById<RecyclerView>(id).also { idleUntil { it.adapter?.itemCount == count && it.childCount > 0 } }

    /**
     * Only the adapter count is awaited, since callers read currentItem and never the pager's
     * child views.
     */
    private fun pager(f: Fragment, count: Int): ViewPager2 =
        f.requireView().findViewById<ViewPager2>(ViewIds.viewPager).also { idleUntil { it.adapter?.itemCount == count } }

    /** The screen started next: "class category/type position". */
    private fun opened(): String {
        // Robolectric hands back the most recently started intent and removes it; the !! fails the
        // test when nothing was started.
        val next = shadowOf(app).nextStartedActivity!!
        val cat = next.getSerializableExtra("cat") as WallpaperItemCategory
        // For example, a WallpaperItemsActivity intent for City/static with position 1 gives
        // "WallpaperItemsActivity City/static 1"; category screens carry no position, so the
        // default -1 shows.
        return next.component!!.shortClassName.substringAfterLast('.') + " " + cat.nameCategory + "/" + cat.category + " " +
            next.getIntExtra("position", -1)
    }

    @Test
    fun homeTabPagesThroughTheLiveFeedAndReopensOnTheLastWallpaper() {
        Servers.start()
        // The home pager lives in the fragment tagged "0" and is expected to hold six pages.
        val home = pager(main().supportFragmentManager.findFragmentByTag("0")!!, 6)
        assertEquals(0, home.currentItem)
        home.currentItem = 4
        // Moving to page 4 should make the app record that page's image path as the last
        // wallpaper.
        idleUntil { app.keyRepository.lastWallpaper == "/covers/live_fire_2.png" }
        // A second, new MainActivity must open its home pager on page 4, so the recorded value
        // outlives the first screen.
        assertEquals(4, pager(main().supportFragmentManager.findFragmentByTag("0")!!, 6).currentItem)
    }

    @Test
    fun overviewOpensFavouritesAndReloadsTheGridPageAfterPageForATappedTitle() {
        Servers.start()
        val overview = tab(main(), 1)
        val favourites = overview.findViewById<ViewPager>(ViewIds.viewPager)
        // The favourites pager needs three pages and a child view before its first page can be
        // clicked.
        idleUntil { favourites.adapter?.count == 3 && favourites.childCount > 0 }
        favourites.getChildAt(0).performClick()
        // A favourite opens the category screen, so the intent has no position extra and -1 shows.
        assertEquals("WallpaperItemCategoryActivity Nature/static -1", opened())

        val titles = list(overview, ViewIds.rvCategories, 6)
        assertEquals(listOf("Nature", "City", "Waves", "Fire", "Space", "Forest"), shownTexts(titles))
        // Nature: 5 wallpapers, 2 rows of 3 and the (empty) ad place
        val grid = list(overview, ViewIds.rvWallpaperItems, 3)
        // Tapping the second title, City, replaces the grid's content with City's first pages.
        titles.getChildAt(1).performClick()
        // City: 13 wallpapers, 5 rows in two pages (4 rows + ad place, 1 row + ad place)
        idleUntil { grid.adapter!!.itemCount == 7 }
        // rv2 is the second cell of the first row, and it opens City's wallpaper screen at
        // position 1.
        grid.getChildAt(0).findViewById<View>(ViewIds.rv2).performClick()
        assertEquals("WallpaperItemsActivity City/static 1", opened())
    }

    @Test
    fun categoryTabsShowRowsWithThumbnailsAndViewAllThatOpenTheirScreens() {
        Servers.start()
        val main = main()
        // Each tab index is paired with the expected titles in List.toString form, so two rows
        // read as "[Waves, Fire]".
        for ((index, names) in mapOf(2 to "[Waves, Fire]", 3 to "[Space, Forest]", 4 to "[Nature, City]")) {
            // two category rows and the (empty) ad place
            val rows = list(tab(main, index), ViewIds.recyclerView, 3)
            assertEquals(names, (0..1).map { rows.getChildAt(it).findViewById<TextView>(ViewIds.title).text }.toString())
        }
        // back on a tab shown before: its new view gets the list again
        val rows = list(tab(main, 3), ViewIds.recyclerView, 3)
        // Space: 3 thumbnails and the "view all" card
        val thumbnails = list(rows.getChildAt(0), ViewIds.recyclerView, 4)
        // The second thumbnail opens the wallpaper screen at position 1.
        thumbnails.getChildAt(1).performClick()
        assertEquals("WallpaperItemsActivity Space/3D 1", opened())
        // The "view all" card sits at adapter position 3 and may be outside the laid-out children,
        // so the list is scrolled to it and its holder awaited.
        thumbnails.scrollToPosition(3)
        idleUntil { thumbnails.findViewHolderForAdapterPosition(3) != null }
        thumbnails.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertEquals("WallpaperItemCategoryActivity Space/3D -1", opened())
        // A tap on the row itself, Forest, opens its category screen with no position.
        rows.getChildAt(1).performClick()
        assertEquals("WallpaperItemCategoryActivity Forest/3D -1", opened())
    }

    /** The worker threads of the thread pools that Executors made ("pool-N-thread-M"). */
    private fun poolThreads() = Thread.getAllStackTraces().keys.filter { it.isAlive && it.name.startsWith("pool-") }

    @Test
    fun categoryScreenShowsTwoColumnsPageAfterPageAndGoesBack() {
        Servers.start()
        // On tab 4 the second row is City; the click only records an intent, which the next step
        // builds into an activity.
        list(tab(main(), 4), ViewIds.recyclerView, 3).getChildAt(1).performClick()
        // This snapshot is taken before the screen exists, so the pool threads the screen creates
        // can be told apart from earlier ones.
        val before = poolThreads().toSet()
        val controller = Robolectric.buildActivity(WallpaperItemCategoryActivity::class.java,
            shadowOf(app).nextStartedActivity).setup()
        val screen = controller.get()
        assertEquals("City", screen.findViewById<TextView>(ViewIds.actvTitle).text.toString())
        // 13 wallpapers in 7 rows of 2: two pages (4 rows + ad place, 3 rows + ad place)
        val row = list(screen.window.decorView, ViewIds.rv, 9).getChildAt(0)
        // Rows have two columns here, so the third cell is hidden.
        assertEquals(View.GONE, row.findViewById<View>(ViewIds.rv3).visibility)
        row.findViewById<View>(ViewIds.rv2).performClick()
        assertEquals("WallpaperItemsActivity City/static 1", opened())
        screen.findViewById<View>(ViewIds.acivBack).performClick()
        assertTrue(screen.isFinishing)
        // the screen's feed pool, the newest one, ends with it
        val pool = (poolThreads() - before).maxOf { it.name.split('-')[1].toInt() }
        controller.destroy()
        // Destroying the activity must end every thread of that pool.
        idleUntil { poolThreads().none { it.name.startsWith("pool-$pool-") } }
    }

    @Test
    fun whileAPageLoadsItsRowFollowsTheLastRowOfEachList() {
        Servers.start()
        val main = main()
        val grid = list(tab(main, 1), ViewIds.rvWallpaperItems, 3)
        val rows = list(tab(main, 4), ViewIds.recyclerView, 3)
        // The third list comes from PointActivity, whose items are awaited separately because its
        // count is not fixed here.
        val regions = Robolectric.buildActivity(PointActivity::class.java).setup().get().findViewById<RecyclerView>(ViewIds.rv)
        idleUntil { regions.adapter!!.itemCount >= 5 }
        for (rv in listOf(grid, rows, regions)) {
            val adapter = rv.adapter!!
            // Reflection is used because the three adapters share no type in this test; getMethod
            // throws when an adapter has no public setStatus(String).
            val setStatus = adapter.javaClass.getMethod("setStatus", String::class.java)
            // Starting from "loaded" gives a baseline count without the loading row.
            setStatus.invoke(adapter, "loaded")
            val items = adapter.itemCount
            val lastType = adapter.getItemViewType(items - 1)
            setStatus.invoke(adapter, "loading")
            // While "loading", one row is appended after the last item with view type 0, and the
            // former last item keeps its type; a grid of 3 becomes 4 with types (lastType, 0).
            assertEquals(items + 1, adapter.itemCount)
            assertEquals(lastType to 0, adapter.getItemViewType(items - 1) to adapter.getItemViewType(items))
            // Measuring and laying out binds the loading row, so building its view is exercised as
            // well as counting it.
            rv.measure(0, 0)
            rv.layout(0, 0, 1080, 5000)
            // Back to "loaded", the extra row goes away and the count returns to the baseline, and
            // a second layout runs with it removed.
            setStatus.invoke(adapter, "loaded")
            assertEquals(items, adapter.itemCount)
            rv.layout(0, 0, 1080, 5000)
        }
    }

    @Test
    fun wallpaperScreenOpensOnTheTappedWallpaperAndSwipesWithoutMovingTheHomeFeed() {
        Servers.start()
        var waves: WallpaperItemCategory? = null
        // The category is loaded through the repository rather than a screen, so the test holds
        // the same object the app would pass in the intent.
        app.wallpaperRepository.fetchCategory("live", "/categories/live_waves.json", object : LoadCallback<Any> {
            override fun onSuccess(any: Any) { waves = any as WallpaperItemCategory }
            // A failure leaves waves null, so the wait below never sees it set.
            override fun onFailure() {}
        })
        idleUntil { waves != null }
        // A plain activity is built only to provide a Context for createIntent.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val controller = Robolectric.buildActivity(WallpaperItemsActivity::class.java,
            WallpaperItemsActivity.createIntent(caller, waves!!, 2)).setup()
        val screen = controller.get()
        val pager = pager(screen.supportFragmentManager.findFragmentByTag(WallpaperItemsFragment.TAG)!!, 3)
        assertEquals(2, pager.currentItem)
        pager.currentItem = 1
        // The swipe reaches the activity-scoped SelectedPositionViewModel, which the wait reads.
        idleUntil { ViewModelProvider(screen)[SelectedPositionViewModel::class.java].selectedPosition.value == 1 }
        // only the home tab records the last wallpaper viewed
        assertEquals("", app.keyRepository.lastWallpaper)
        // turned, the screen stays on the wallpaper swiped to
        controller.recreate()
        // After recreate, controller.get() returns the new activity, whose pager must open on
        // position 1 again.
        assertEquals(1, pager(controller.get().supportFragmentManager.findFragmentByTag(WallpaperItemsFragment.TAG)!!, 3).currentItem)
    }

    @Test
    fun serverDownShowsTheErrorViewsAndRetryLoadsOnceItIsUp() {
        Servers.start()
        // Kept so the finally block can put the JVM-wide selector back even when an assertion
        // fails.
        val default = ProxySelector.getDefault()
        // Server down for the app: connections to its port are refused (nothing listens on port 1),
        // whichever test of this JVM started the stand-in.
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(if (uri.port != standin.WallpaperApiServer.PORT) Proxy.NO_PROXY
                else Proxy(Proxy.Type.HTTP, InetSocketAddress("localhost", 1)))
            // Failures are ignored, so a refused connection surfaces to the app only as its own
            // load error.
            override fun connectFailed(uri: URI?, sa: java.net.SocketAddress?, e: java.io.IOException?) {}
        })
        try {
            // Tab 2 is the live category tab, whose list is replaced by the error view when
            // loading fails.
            val live = tab(main(), 2)
            val error = live.findViewById<View>(ViewIds.llcError)
            idleUntil { error.visibility == View.VISIBLE }
            assertEquals(View.GONE, live.findViewById<View>(ViewIds.recyclerView).visibility)
            // A category built by hand with only link and category set is enough for the category
            // screen to load.
            val fire = WallpaperItemCategory().apply { link = "/categories/live_fire.json"; category = "live" }
            val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
            val screen = Robolectric.buildActivity(WallpaperItemCategoryActivity::class.java,
                WallpaperItemCategoryActivity.createIntent(caller, fire)).setup().get()
            idleUntil { screen.findViewById<View>(ViewIds.llcError).visibility == View.VISIBLE }

            // The default selector is restored before the retries, so their connections reach the
            // server.
            ProxySelector.setDefault(default)
            live.findViewById<View>(ViewIds.retry).performClick()
            // A successful retry fills the list with two category rows and the empty ad place.
            list(live, ViewIds.recyclerView, 3)
            assertEquals(View.GONE, error.visibility)
            screen.findViewById<View>(ViewIds.actvRetry).performClick()
            // The category screen's retry refills its own list, here with three items.
            list(screen.window.decorView, ViewIds.rv, 3)
            assertEquals(View.GONE, screen.findViewById<View>(ViewIds.llcError).visibility)
        } finally {
            ProxySelector.setDefault(default)
        }
    }
}
