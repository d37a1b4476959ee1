/*
 * Robolectric tests of the splash and main screens: the splash screen's remote ad settings, the
 * tab bar and its shortcut views, back-press handling, the drawer's links, and the welcome-back
 * screen shown after the app returns from the background. Time moves by idling the main looper for
 * a given duration, and each test reads the intents the activities started from their shadows. The
 * remote.config.file system property, which the splash test rewrites, is read when the test
 * instance is built and restored after each test.
 */
package com.dalleno.wallpapersgrizzly

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.MailTo
import android.os.Looper
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.dalleno.wallpapersgrizzly.category.LiveCategoryFragment
import com.dalleno.wallpapersgrizzly.category.StaticCategoryFragment
import com.dalleno.wallpapersgrizzly.category.ThreeDCategoryFragment
import com.dalleno.wallpapersgrizzly.extensions.VpnFragment
import com.dalleno.wallpapersgrizzly.overview.OverviewFragment
import com.dalleno.wallpapersgrizzly.ui.main.MainActivity
import com.dalleno.wallpapersgrizzly.ui.policy.PolicyActivity
import com.dalleno.wallpapersgrizzly.ui.splash.SplashActivity
import com.dalleno.wallpapersgrizzly.ui.wallpaper_items.WallpaperItemsFragment
import com.dalleno.wallpapersgrizzly.ui.welcome_back.WelcomeBackActivity
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule val settle = Settle()
    private val app = RuntimeEnvironment.getApplication() as Delegate
    /**
     * Read per test instance, so restore() can put back either the earlier value or its absence.
     */
    private val configFile = System.getProperty("remote.config.file")

    @After
    fun restore() {
        // System.setProperty throws on a null value, so an absent property is cleared instead.
        if (configFile == null) System.clearProperty("remote.config.file") else System.setProperty("remote.config.file", configFile)
    }

    /**
     * Runs every main-looper task due within the next ms of looper time, advancing the clock by
     * that much.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun main(): MainActivity {
        Servers.start()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Returns and removes the latest intent the activity started, or null when there is none.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity

    /** Lets the drawer's slide finish (drawing, which moves it on a device, does not run here). */
    private fun drawerOpen(main: MainActivity): Boolean {
        val drawer = main.findViewById<DrawerLayout>(ViewIds.drawerLayout)
        // 40 rounds of 20 ms move 800 ms of looper time, each followed by computeScroll to advance
        // the slide.
        repeat(40) { idleFor(20); drawer.computeScroll() }
        return drawer.isDrawerOpen(Gravity.START)
    }

    @Test
    fun splashStoresRemoteAdStatusesThenOpensMainOrGoesOnWithoutThem() {
        // The stand-in's values with other ad statuses (later keys win), so its secret stays for other tests.
        val file = File.createTempFile("remote", ".properties").apply { deleteOnExit() }
        // The appended keys override ad statuses earlier in the file; when the property is unset,
        // the file under stubs is the source.
        file.writeText(File(configFile ?: "stubs/remote-config.properties").readText() + "\ninter_status=1\nnative_status=3\n")
        // The second path does not exist; the statuses stored on the first pass are still
        // expected, so a failed fetch leaves them as they were and the splash screen still opens
        // main.
        for (path in listOf(file.path, file.path + ".missing")) {
            System.setProperty("remote.config.file", path)
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            var next: Intent? = null
            // The intent is captured inside the condition, because reading it removes it.
            idleUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null }
            assertEquals(MainActivity::class.java.name, next!!.component!!.className)
            assertTrue(splash.isFinishing)
            assertEquals(1, app.getKeyRepository().getInterStatus())
            assertEquals(3, app.getKeyRepository().getNativeStatus())
        }
    }

    @Test
    fun tabsShowTheirFragmentsOnceAndShortcutsSelectTabs() {
        val main = main()
        val tabs = main.findViewById<TabLayout>(ViewIds.tabs)
        val menu = main.findViewById<View>(ViewIds.ivMenu)
        // Listed in tab order, so kinds[i] is the fragment class expected for tab i.
        val kinds = listOf(WallpaperItemsFragment::class, OverviewFragment::class, LiveCategoryFragment::class,
            ThreeDCategoryFragment::class, StaticCategoryFragment::class, VpnFragment::class)
        fun shown() = main.supportFragmentManager.findFragmentById(R.id.container)
        assertEquals(6, tabs.tabCount)
        val fragments = kinds.indices.map { i ->
            tabs.getTabAt(i)!!.select()
            // Idling for 0 ms runs only the tasks already due, such as the fragment transaction
            // the selection posted.
            idleFor(0)
            assertNotNull(tabs.getTabAt(i)!!.icon)
            // The menu button is hidden only on the home tab.
            assertEquals(if (i == 0) View.INVISIBLE else View.VISIBLE, menu.visibility)
            shown()!!.also { assertTrue(kinds[i].isInstance(it)) }
        }
        tabs.getTabAt(1)!!.select()
        idleFor(0)
        // Going back to tab 1 shows the same fragment instance, so tab fragments are kept rather
        // than rebuilt.
        assertSame(fragments[1], shown())

        for ((text, tab) in listOf(R.string.nav_live to 2, R.string.nav_c3d to 3, R.string.nav_c4k to 4)) {
            val found = ArrayList<View>()
            main.window.decorView.findViewsWithText(found, main.getString(text), View.FIND_VIEWS_WITH_TEXT)
            // single() fails when no view, or more than one view, shows the shortcut text.
            found.single().performClick()
            idleFor(0)
            assertEquals(tab, tabs.selectedTabPosition)
            assertSame(fragments[tab], shown())
        }
        menu.performClick()
        assertTrue(drawerOpen(main))
    }

    @Test
    fun backClosesTheDrawerElseExitsOnASecondPressWithinTwoSeconds() {
        val main = main()
        // openMenu is called directly with the menu view, as its click would call it.
        main.openMenu(main.findViewById(ViewIds.ivMenu))
        assertTrue(drawerOpen(main))
        main.onBackPressed()
        assertFalse(drawerOpen(main))
        // Closing the drawer consumes the press, so no exit toast appears.
        assertNull(ShadowToast.getLatestToast())

        main.onBackPressed()
        assertEquals(main.getString(R.string.nav_press_twice), ShadowToast.getTextOfLatestToast())
        // 2100 ms after the first press the window has passed, so this press only starts a new
        // two-second window.
        idleFor(2100)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        idleFor(1900)
        // This press comes 1900 ms after the last one, inside the window, so the activity
        // finishes.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun drawerOpensPolicyMailMarketAndShare() {
        val main = main()
        main.findViewById<View>(ViewIds.layoutPolicy).performClick()
        // The policy screen is built from the intent the drawer item started.
        val policy = Robolectric.buildActivity(PolicyActivity::class.java, started(main)).setup().get()
        assertTrue(shownTexts(policy.window.decorView).contains(policy.getString(R.string.policy_text)))
        policy.findViewById<View>(R.id.btnPolicyBack).performClick()
        assertTrue(policy.isFinishing)

        main.findViewById<View>(ViewIds.layoutContactUs).performClick()
        val mail = started(main)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // MailTo.parse reads the recipient and subject back out of the mailto URI.
        assertEquals(main.getString(R.string.email), MailTo.parse(mail.dataString).to)
        assertEquals(main.getString(R.string.app_name), MailTo.parse(mail.dataString).subject)

        main.findViewById<View>(ViewIds.layoutRateUs).performClick()
        // The market link is used while intents are not checked against installed apps.
        assertEquals("market://details?id=" + main.packageName, started(main).dataString)

        main.findViewById<View>(ViewIds.layoutShare).performClick()
        assertEquals("Try Wallpapers: https://play.google.com/store/apps/details?id=com.dalleno.wallpapersgrizzly",
            started(main).getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun withoutMailOrMarketAppContactToastsAndRateOpensTheWebLink() {
        val main = main()
        // With checking on, unresolvable intents throw; the browser registered below handles only
        // https VIEW intents, so mail has no handler and the market link falls back to https.
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("web.browser", "web.browser.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https")
        })
        main.findViewById<View>(ViewIds.layoutContactUs).performClick()
        assertEquals(main.getString(R.string.left_sett_email_app_not_found), ShadowToast.getTextOfLatestToast())
        // The failed mail intent leaves nothing in the started list.
        assertNull(started(main))

        main.findViewById<View>(ViewIds.layoutRateUs).performClick()
        assertEquals("https://play.google.com/store/apps/details?id=" + main.packageName, started(main).dataString)
    }

    @Test
    fun backFromTheBackgroundOpensWelcomeBackOnceButNotAfterAnExternalScreen() {
        startProcessLifecycle(app)
        Servers.start()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // The first launch does not show the welcome-back screen.
        assertNull(started(main))
        // Pauses and stops, moves one second of looper time, then restarts without resuming, so
        // callers choose what happens before resume.
        fun toBackground() = controller.pause().stop().also { idleFor(1000) }.restart()

        toBackground().resume()
        assertEquals(WelcomeBackActivity::class.java.name, started(main).component!!.className)
        // A pause and resume without stop does not count as a return from the background.
        controller.pause().resume()
        assertNull(started(main))

        // As before the live-wallpaper chooser: its result clears the flag before the screen resumes.
        Delegate.setExternalActivityStarted(true)
        main.startActivityForResult(Intent(Intent.ACTION_VIEW), 5)
        // Removes the VIEW intent from the started list, so the final check sees only intents
        // started after it.
        started(main)
        toBackground()
        // The result is delivered before resume, as for the chooser in the live-wallpaper test.
        shadowOf(main).receiveResult(Intent(Intent.ACTION_VIEW), Activity.RESULT_OK, null)
        controller.resume()
        assertNull(started(main))
        controller.pause().stop() // leaves ProcessLifecycleOwner at rest for later tests
        idleFor(1000)
    }
}
