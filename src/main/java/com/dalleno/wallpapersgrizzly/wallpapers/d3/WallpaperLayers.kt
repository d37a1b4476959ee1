package com.dalleno.wallpapersgrizzly.wallpapers.d3

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import java.io.File

/**
 * Decodes the saved 3D layers (paths relative to filesDir, empty entries skipped) and draws them
 * one over the other in order, each scaled to cover the canvas. Shared by Wallpaper3dService and
 * GLWallpaperPreview.
 */
class WallpaperLayers(private val context: Context) {

    private var paths: List<String> = emptyList()
    private var bitmaps: List<Bitmap> = emptyList()
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val dst = RectF()

    /** Decodes the layers again only when the paths changed. */
    fun load(images: List<String>) {
        // List equality compares the paths in order.
        if (images == paths) return
        // Copied, so a caller that changes its own list later still causes a reload.
        paths = images.toList()
        bitmaps = paths.filter { it.isNotEmpty() }
            .mapNotNull { BitmapFactory.decodeFile(File(context.filesDir, it).absolutePath) }
    }

    fun clear() {
        paths = emptyList()
        bitmaps = emptyList()
    }

    fun draw(canvas: Canvas, width: Int, height: Int) {
        for (bitmap in bitmaps) {
            // The larger factor fills both sides and crops the other. A 1000x500 bitmap on
            // 1080x1920 scales by 3.84 to 3840x1920, cutting 1380 px on each side.
            val scale = maxOf(width / bitmap.width.toFloat(), height / bitmap.height.toFloat())
            val w = bitmap.width * scale
            val h = bitmap.height * scale
            dst.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
            canvas.drawBitmap(bitmap, null, dst, paint)
        }
    }
}
