package com.dalleno.wallpapersgrizzly.wallpapers.d3

import android.graphics.Color
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import com.dalleno.wallpapersgrizzly.Delegate

/**
 * Draws the layers of the saved 3D wallpaper on the wallpaper surface. The item is read again
 * each time the surface is drawn, so a new selection shows the next time the wallpaper is visible.
 */
class Wallpaper3dService : WallpaperService() {

    override fun onCreateEngine(): Engine = LayersEngine()

    inner class LayersEngine : Engine() {

        private val layers = WallpaperLayers(this@Wallpaper3dService)

        override fun onVisibilityChanged(visible: Boolean) {
            if (visible) drawLayers(surfaceHolder)
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            drawLayers(holder)
        }

        override fun onSurfaceRedrawNeeded(holder: SurfaceHolder) {
            drawLayers(holder)
        }

        override fun onDestroy() {
            layers.clear()
            super.onDestroy()
        }

        private fun drawLayers(holder: SurfaceHolder) {
            val keyRepository = (applicationContext as Delegate).getKeyRepository()
            // The saved item is read on each draw. load decodes again only when its layer paths
            // changed.
            layers.load(keyRepository.wallpaper3d.savedImages3d)

            // lockCanvas returns null when the surface cannot be drawn; then this draw is skipped.
            val canvas = holder.lockCanvas() ?: return
            try {
                // Black shows wherever no layer draws, and everywhere when none decoded.
                canvas.drawColor(Color.BLACK)
                layers.draw(canvas, holder.surfaceFrame.width(), holder.surfaceFrame.height())
            } finally {
                // In finally, so the surface is unlocked and posted even when drawing throws.
                holder.unlockCanvasAndPost(canvas)
            }
        }
    }
}
