/*
 * Starts the app as the launcher would. It resolves the launch intent through the package manager,
 * builds that activity, waits until it starts MainActivity and finishes, then builds MainActivity
 * from that same intent. It checks the tab count and the home fragment, waits until the home pager
 * has been filled from the servers, and prints the screen and its visible texts.
 */
package com.dalleno.wallpapersgrizzly

import android.app.Activity
import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.dalleno.wallpapersgrizzly.ui.main.MainActivity
import com.dalleno.wallpapersgrizzly.ui.wallpaper_items.WallpaperItemsFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's start as Android does it; also the README's start command, which prints the screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val settle = Settle()
    @Test
    fun launcherOpensMainActivityWithSixTabsAndTheHomeFeed() {
        Servers.start()
        val app = RuntimeEnvironment.getApplication() as Delegate
        assertNotNull(app.getWallpaperRepository())

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The activity class comes from the manifest's launcher entry rather than a fixed name;
        // the cast to Class<Activity> is unchecked.
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so also keeps it the first time it
        // appears.
        idleUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(6, main.findViewById<TabLayout>(ViewIds.tabs).tabCount)
        val home = main.supportFragmentManager.findFragmentByTag("0")
        assertTrue(home is WallpaperItemsFragment)
        // The elvis operator binds before the comparison, so a pager that has no adapter yet
        // counts as zero items.
        idleUntil { home!!.requireView().findViewById<ViewPager2>(ViewIds.viewPager).adapter?.itemCount ?: 0 > 0 }

        println("Screen: " + main.javaClass.simpleName + ", tabs: " + main.findViewById<TabLayout>(ViewIds.tabs).tabCount +
            ", home: " + home!!.javaClass.simpleName + " with " +
            home.requireView().findViewById<ViewPager2>(ViewIds.viewPager).adapter!!.itemCount + " wallpapers")
        println("Texts shown: " + shownTexts(main.window.decorView))
    }
}
