/*
 * Robolectric tests for live wallpapers: the home tab's video preview and its pooled ExoPlayer,
 * the Save button's path to the system live-wallpaper chooser, and the VideoEngine of
 * LiveWallpaperService. playingPage advances the main looper in 100 ms steps until the page at a
 * real position has a player. assertPlays checks the playback settings the app applies: muted,
 * repeating all, playing, on the downloaded file. released treats a player as released once its
 * playback looper thread has ended, allowing two seconds.
 */
package com.dalleno.wallpapersgrizzly

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.dalleno.wallpapersgrizzly.detail.WallpaperDetailFragment
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItem
import com.dalleno.wallpapersgrizzly.ui.congratulations.CongratulationsActivity
import com.dalleno.wallpapersgrizzly.ui.main.MainActivity
import com.dalleno.wallpapersgrizzly.ui.welcome_back.WelcomeBackActivity
import com.dalleno.wallpapersgrizzly.wallpapers.live.LiveWallpaperService
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/** Live wallpapers: the page's video preview, Save through the chooser, LiveWallpaperService. */
@RunWith(RobolectricTestRunner::class)
class LiveWallpaperTest {
    @get:Rule val settle = Settle()
    private val app = RuntimeEnvironment.getApplication() as Delegate

    /** Home tab page [position] once it plays (the clock runs, so the page's 500 ms delay passes). */
    private fun playingPage(main: MainActivity, position: Int = 0): WallpaperDetailFragment {
        // A lambda, so each call re-reads the home pager's child fragments, which change as pages
        // are created and removed.
        val pages = { main.supportFragmentManager.findFragmentByTag("0")!!.childFragmentManager.fragments.filterIsInstance<WallpaperDetailFragment>() }
        // Each check first idles 100 ms of looper time, so the page is ready after about five
        // checks.
        idleUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); pages().any { it.wallpaperItem.realPosition == position && it.player != null } }
        return pages().first { it.wallpaperItem.realPosition == position }
    }

    /**
     * join waits up to 2000 ms; also returns the thread itself, so isAlive is read after the wait.
     */
    private fun released(player: SimpleExoPlayer) = !player.playbackLooper.thread.also { it.join(2000) }.isAlive

    private fun assertPlays(player: SimpleExoPlayer, file: File) {
        // Volume 0 means the preview is muted.
        assertEquals(0f, player.volume)
        assertEquals(Player.REPEAT_MODE_ALL, player.repeatMode)
        assertTrue(player.playWhenReady)
        // The media item must point at the local file, not a remote URL.
        assertEquals(Uri.fromFile(file), player.currentMediaItem!!.playbackProperties!!.uri)
    }

    @Test
    fun livePagePlaysItsDownloadedVideoWithAPooledPlayerAndReleasesItOnPause() {
        Servers.start()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val first = playingPage(main)
        val player = first.player!!
        // The page's player is the same instance as pool slot 0 of the application.
        assertSame(app.getPlayer(0), player)
        assertSame(player, first.requireView().findViewById<PlayerView>(ViewIds.playerView).player)
        assertPlays(player, File(app.filesDir, "/live/live_waves_1.mp4"))

        // Turning the page pauses it and releases its player; turned back to, it plays again.
        val pager = first.requireParentFragment().requireView().findViewById<ViewPager2>(ViewIds.viewPager)
        // smoothScroll is false, so the page switch happens at once and does not depend on
        // animation.
        pager.setCurrentItem(1, false)
        playingPage(main, 1)
        // The first page's PlayerView is detached from its player while another page is shown.
        assertNull(first.requireView().findViewById<PlayerView>(ViewIds.playerView).player)
        assertTrue(released(player))
        pager.setCurrentItem(0, false)
        // A new player is alive again, so released() waits its full two seconds before returning
        // false.
        assertFalse(released(playingPage(main).player!!))
    }

    @Test
    fun saveStoresTheItemAndOpensTheChooserWhoseResultCongratulatesWithoutWelcomeBack() {
        startProcessLifecycle(app)
        Servers.start()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val save = playingPage(main).requireView().findViewById<View>(ViewIds.rlSave)

        // No chooser on the device: a toast.
        shadowOf(app).checkActivities(true)
        save.performClick()
        assertEquals(main.getString(R.string.wallpaper_not_support), ShadowToast.getTextOfLatestToast())
        // The chooser never opened, so the next return from the background welcomes back.
        controller.pause().stop()
        // One second of looper time passes while the app is in the background before it returns.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        controller.restart().resume()
        assertEquals(WelcomeBackActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // A picker activity is registered for ACTION_CHANGE_LIVE_WALLPAPER with the default
        // category, so the same intent now resolves.
        val picker = ComponentName("com.android.wallpaper.livepicker", "LivePicker")
        shadowOf(app.packageManager).addActivityIfNotPresent(picker)
        shadowOf(app.packageManager).addIntentFilterForActivity(picker,
            IntentFilter(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        save.performClick()
        // The saved path is relative to filesDir, the same form the service test below stores for
        // its video.
        assertEquals("/live/live_waves_1.mp4", app.getKeyRepository().liveWallpaper.savedImage)
        val chooser = shadowOf(main).nextStartedActivityForResult
        // The request code 111 identifies the chooser's result on return.
        assertEquals(111, chooser.requestCode)
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.action)
        assertEquals(ComponentName(app, LiveWallpaperService::class.java),
            chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))

        // The chooser covers the app; its result opens the congratulations screen, and no welcome back.
        controller.pause().stop()
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        controller.restart()
        // The result arrives between restart and resume, in the same order as a real return from
        // the chooser.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        controller.resume()
        assertEquals(listOf(CongratulationsActivity::class.java.name, chooser.intent.action), // latest first
            generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className ?: it.action }.toList())
    }

    @Test
    fun serviceEnginePlaysTheSavedVideoLoopingAndMutedWhileVisibleAndReleasesIt() {
        val video = File(app.filesDir, "live/live_fire_1.mp4")
        // The video is copied from the test data into filesDir; copyTo throws when the target
        // already exists.
        File("stubs/api-data/wallpapers/live/live_fire_1.mp4").copyTo(video)
        app.getKeyRepository().setLiveWallpaper(WallpaperItem().apply { savedImage = "/live/live_fire_1.mp4" })

        val engine = Robolectric.buildService(LiveWallpaperService::class.java).create().get()
            .onCreateEngine() as LiveWallpaperService.VideoEngine
        // Creating the surface builds the player but does not play it.
        engine.onSurfaceCreated(engine.surfaceHolder)
        val player = engine.player!!
        assertFalse(player.playWhenReady)
        engine.onVisibilityChanged(true)
        assertPlays(player, video)
        engine.onVisibilityChanged(false)
        assertFalse(player.playWhenReady)
        // Destroying the engine clears its player field and releases the player.
        engine.onDestroy()
        assertNull(engine.player)
        assertTrue(released(player))
    }
}
