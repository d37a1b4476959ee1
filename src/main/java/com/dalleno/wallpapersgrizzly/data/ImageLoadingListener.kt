package com.dalleno.wallpapersgrizzly.data

import com.dalleno.wallpapersgrizzly.model_class.WallpaperItem
import d.d.e_2
import d.d.i

/**
 * Each progress update marks the item "loading" and reports it, so onSuccess may fire many times.
 */
internal class ImageLoadingListener(
    private val item: WallpaperItem,
    private val callback: LoadCallback<Any>
) : e_2 {
    override fun a(progress: i) {
        item.state = "loading"
        callback.onSuccess(item)
    }
}
