/*
 * Opens a 3D wallpaper page the way a user would, from the first thumbnail in the 3D tab, and
 * checks its layered preview, the Save flow and Wallpaper3dService's engine. Drawing is checked
 * through Robolectric's canvas description, which names each drawn bitmap by its file; the
 * positions of the three layer paths in that text give their drawing order. Save stores the layers
 * and either opens the live wallpaper chooser or, when the service is already the active
 * wallpaper, goes straight to the congratulations screen. The engine test skips the page: it
 * copies the layer files into filesDir and saves the item directly.
 */
package com.dalleno.wallpapersgrizzly

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.descendants
import com.dalleno.wallpapersgrizzly.detail.WallpaperDetailFragment
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItem
import com.dalleno.wallpapersgrizzly.ui.congratulations.CongratulationsActivity
import com.dalleno.wallpapersgrizzly.ui.main.MainActivity
import com.dalleno.wallpapersgrizzly.ui.wallpaper_items.WallpaperItemsActivity
import com.dalleno.wallpapersgrizzly.wallpapers.d3.GLWallpaperPreview
import com.dalleno.wallpapersgrizzly.wallpapers.d3.Wallpaper3dService
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSurfaceView
import java.io.File
import java.util.concurrent.TimeUnit

/** 3D wallpapers: the page's layered preview, Save through the chooser, Wallpaper3dService. */
@RunWith(RobolectricTestRunner::class)
class Wallpaper3dTest {
    @get:Rule val settle = Settle()
    private val app = RuntimeEnvironment.getApplication() as Delegate
    /**
     * Layer paths as the item lists them, bottom layer first; the drawn copies lie under the app's
     * files directory.
     */
    private val layers = listOf("/3d/d3_space_1_0.png", "/3d/d3_space_1_1.png", "/3d/d3_space_1_2.png")

    /**
     * Each pass moves the main looper's clock forward 100 ms so that delayed posts run, then
     * checks the condition.
     */
    private fun waitFor(done: () -> Boolean) = idleUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); done() }

    /**
     * Pops every queued started activity and names each one by its class or, when it has no
     * component, by its action.
     */
    private fun started(a: Activity) = generateSequence { shadowOf(a).nextStartedActivity }.map { it.component?.className ?: it.action }.toList()

    /** From the 3D tab's first thumbnail to its wallpaper screen and page, once the preview shows. */
    private fun open3dPage(): Pair<ActivityController<WallpaperItemsActivity>, WallpaperDetailFragment> {
        Servers.start()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(ViewIds.tabs).getTabAt(3)!!.select()
        // A lambda that is re-run on each check, because the thumbnail with tag 0 appears only
        // after loading.
        val thumbnail = { (main.supportFragmentManager.findFragmentByTag("3")!!.requireView() as ViewGroup).descendants.firstOrNull { it.tag == 0 } }
        waitFor { thumbnail() != null }
        thumbnail()!!.performClick()
        val controller = Robolectric.buildActivity(WallpaperItemsActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        // Pages are the children of the activity's first fragment; this is re-read on each call
        // because they appear only after loading.
        val pages = { controller.get().supportFragmentManager.fragments[0].childFragmentManager.fragments.filterIsInstance<WallpaperDetailFragment>() }
        waitFor { pages().any { it.view?.findViewById<View>(ViewIds.glwpPreview) != null } }
        // Several pages may exist, so the one whose item has realPosition 0 is picked.
        return controller to pages().first { it.wallpaperItem.realPosition == 0 }
    }

    /** What [draw] draws on a canvas: Robolectric names each bitmap drawn by its file. */
    private fun drawn(draw: (Canvas) -> Unit) = shadowOf(Canvas(Bitmap.createBitmap(180, 320, Bitmap.Config.ARGB_8888)).also(draw)).description

    /** The saved layers, each drawn, in order: the first at the bottom. */
    private fun assertLayersDrawn(drawn: String) =
        assertTrue(drawn, layers.map { drawn.indexOf("files$it") }.let { it[0] >= 0 && it.sorted() == it && it.toSet().size == 3 })

    @Test
    fun pageShowsItsSavedLayersOneOverTheOtherWhileResumedAndStopsOnPause() {
        val (controller, page) = open3dPage()
        val preview = page.requireView().findViewById<GLWallpaperPreview>(ViewIds.glwpPreview)
        assertEquals(layers, preview.images.toList())
        assertEquals(View.VISIBLE, preview.visibility)
        // onDraw is protected, so the test calls it through reflection on its own canvas.
        val onDraw = GLWallpaperPreview::class.java.getDeclaredMethod("onDraw", Canvas::class.java).apply { isAccessible = true }
        assertLayersDrawn(drawn { onDraw.invoke(preview, it) })

        controller.pause()
        // After the pause, the preview container has no children and the preview draws none of the
        // 3D files.
        assertEquals(0, page.requireView().findViewById<RelativeLayout>(ViewIds.rlGlwp).childCount)
        assertFalse(drawn { onDraw.invoke(preview, it) }.contains("files/3d"))
    }

    @Test
    fun saveStoresTheItemAndOpensTheChooserUnlessTheServiceIsAlreadyActive() {
        val (controller, page) = open3dPage()
        val items = controller.get()
        val save = page.requireView().findViewById<View>(ViewIds.rlSave)
        save.performClick()
        // Save stores the page's layer list in the repository's 3D wallpaper entry.
        assertEquals(layers, app.getKeyRepository().wallpaper3d.savedImages3d)
        val chooser = shadowOf(items).nextStartedActivityForResult
        // The chooser is started for a result with request code 222 and preselects this app's
        // Wallpaper3dService.
        assertEquals(222, chooser.requestCode)
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.action)
        assertEquals(ComponentName(app, Wallpaper3dService::class.java),
            chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        // Accepting the chooser starts the congratulations screen.
        shadowOf(items).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        assertEquals(listOf(CongratulationsActivity::class.java.name, chooser.intent.action), started(items)) // latest first

        // Already the active wallpaper: straight to the congratulations screen.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT")
        WallpaperManager.getInstance(app).setWallpaperComponent(ComponentName(app, Wallpaper3dService::class.java))
        save.performClick()
        // This time only the congratulations screen starts, and no chooser opens.
        assertEquals(listOf(CongratulationsActivity::class.java.name), started(items))
    }

    @Test
    fun serviceEngineDrawsTheSavedLayersOnTheWallpaperSurface() {
        // Copies each layer from stubs/api-data into filesDir under the same relative path, which
        // is where the engine reads it.
        for (layer in layers) File("stubs/api-data/wallpapers$layer").copyTo(File(app.filesDir, layer))
        app.getKeyRepository().setWallpaper3d(WallpaperItem().apply { savedImages3d.addAll(layers) })

        // onCreateEngine returns the live wallpaper engine without a surface; the fake holder
        // below supplies one.
        val engine = Robolectric.buildService(Wallpaper3dService::class.java).create().get().onCreateEngine()
        assertLayersDrawn(drawn { canvas ->
            engine.onSurfaceRedrawNeeded(object : ShadowSurfaceView.FakeSurfaceHolder() {
                // Hands the engine the test canvas so that whatever it draws is captured; the
                // frame matches the 180 by 320 bitmap.
                override fun lockCanvas() = canvas
                override fun getSurfaceFrame() = Rect(0, 0, 180, 320)
            })
        })
    }
}
