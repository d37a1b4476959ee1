/*
 * Each engine builds one ExoPlayer when its surface is created, and only if the saved video file
 * exists. The engine then plays or pauses it as visibility changes and releases it when the
 * surface or the engine goes away. player stays null whenever there is no video, so visibility
 * changes then do nothing.
 */
package com.dalleno.wallpapersgrizzly.wallpapers.live

import android.net.Uri
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.dalleno.wallpapersgrizzly.Delegate
import java.io.File

/**
 * Plays the saved live wallpaper video on the wallpaper surface, looping and muted, paused while
 * the wallpaper is not visible.
 */
class LiveWallpaperService : WallpaperService() {

    override fun onCreateEngine(): Engine = VideoEngine()

    inner class VideoEngine : Engine() {

        var player: SimpleExoPlayer? = null

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            val wallpaperItem = (applicationContext as Delegate).getKeyRepository().liveWallpaper
            // savedImage is relative to filesDir, as in WallpaperDetailFragment.
            val file = File(filesDir.absolutePath, wallpaperItem.savedImage)
            // File(filesDir, "") names filesDir itself, which exists, so an empty savedImage is
            // checked on its own.
            if (wallpaperItem.savedImage.isEmpty() || !file.exists()) return

            player = SimpleExoPlayer.Builder(this@LiveWallpaperService).build().apply {
                setVideoSurface(holder.surface)
                setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
                repeatMode = Player.REPEAT_MODE_ALL
                volume = 0f
                prepare()
                // Starts playing at once only if the engine is already visible;
                // onVisibilityChanged handles later changes.
                playWhenReady = this@VideoEngine.isVisible
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            player?.playWhenReady = visible
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            // The surface the player draws to is gone; the next onSurfaceCreated builds a new
            // player.
            releasePlayer()
            super.onSurfaceDestroyed(holder)
        }

        override fun onDestroy() {
            releasePlayer()
            super.onDestroy()
        }

        // Null-safe, so releasing after the surface was destroyed and again in onDestroy does no
        // harm.
        private fun releasePlayer() {
            player?.release()
            player = null
        }
    }
}
