/*
 * start decodes the layers named in images and begins a redraw loop that invalidates every
 * FRAME_DELAY milliseconds; onDraw paints the layers only while started. stop ends the loop, drops
 * the bitmaps and invalidates once, so the view draws empty.
 */
package com.dalleno.wallpapersgrizzly.wallpapers.d3

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * Preview of a 3D wallpaper: draws the saved layers one over the other while started.
 */
class GLWallpaperPreview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /** Saved layer paths, relative to filesDir. */
    var images: Array<String> = arrayOf()

    private val layers = WallpaperLayers(context)
    private var started = false

    private val redraw = object : Runnable {
        override fun run() {
            invalidate()
            if (started) postDelayed(this, FRAME_DELAY)
        }
    }

    fun start() {
        layers.load(images.toList())
        started = true
        // Removing first keeps repeated start calls from running two loops at once.
        removeCallbacks(redraw)
        post(redraw)
    }

    fun stop() {
        started = false
        removeCallbacks(redraw)
        layers.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (started) layers.draw(canvas, width, height)
    }

    private companion object {
        /**
         * 40 ms between frames, about 25 redraws a second.
         */
        const val FRAME_DELAY = 40L
    }
}
