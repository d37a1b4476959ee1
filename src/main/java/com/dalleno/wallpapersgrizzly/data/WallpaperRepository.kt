/*
 * Fetches wallpaper JSON through a Volley queue, keeps the parsed results in memory, and downloads
 * wallpaper images into app storage. The overview and each category list are cached after the
 * first successful parse, and single categories are cached by link, so later calls answer from
 * memory without a request. Before anything is cached or returned, each parsed list has
 * realPosition set to every entry's index. Image downloads run as a chain over an item's paths,
 * one file at a time. The listener classes report progress, cancel and completion through the
 * caller's callback. Requests and downloads carry tags so that cancelRequest can stop them.
 */
package com.dalleno.wallpapersgrizzly.data

import android.content.Context
import com.dalleno.wallpapersgrizzly.AppUtils
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.model_class.Overview
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItem
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import java.io.File
import java.io.IOException

class WallpaperRepository(private val context: Context,
                          private val requestQueue: RequestQueue) {

    // In-memory caches of loaded data
    private var overview: Overview? = null
    /**
     * Any type other than "3D" and "live" is written into this field, but only the exact type
     * "static" reads it back from the cache.
     */
    private var staticCategories: Array<WallpaperItemCategory>? = null
    private var liveCategories: Array<WallpaperItemCategory>? = null
    private var categories3d: Array<WallpaperItemCategory>? = null
    /**
     * Keyed by the link passed to fetchCategory. Nothing in this class removes entries, so the map
     * grows with each distinct link.
     */
    private val wallpaperItemCategoriesWithWallpapers: HashMap<String, WallpaperItemCategory> = HashMap()

    private val gson: Gson = Gson()

    fun getGson(): Gson = gson

    /**
     * Fetch overview; cached after the first successful load.
     */
    fun fetchOverview(tag: String, loadingCallback: LoadCallback<Any>) {
        // A non-null cache skips the network entirely, and the callback fires synchronously inside
        // this call.
        val cached = overview
        if (cached != null) {
            loadingCallback.onSuccess(cached)
            return
        }
        // The endpoint is the base API string resource with the overview path resource appended
        // directly.
        val url = context.getString(R.string.wallpaper_api_url) +
                context.getString(R.string.url_main_wallpapers)
        val request = StringRequest(
            Request.Method.GET, url,
            Response.Listener<String> { response ->
                try {
                    val ov = gson.fromJson(response, Overview::class.java)
                    // The cached object is the same instance mutated by the loops below, so the
                    // cache also carries the positions.
                    overview = ov
                    // For example, the third favorite gets realPosition 2; favorites and all are
                    // numbered independently.
                    for (i in ov.favorites.indices) ov.favorites[i].realPosition = i
                    for (i in ov.all.indices) ov.all[i].realPosition = i
                    loadingCallback.onSuccess(ov)
                } catch (e: Exception) {
                    loadingCallback.onFailure()
                }
            },
            OverviewErrorListener(loadingCallback)
        )
        // The caller's tag lets cancelRequest drop this pending request.
        request.setTag(tag)
        requestQueue.add(request)
    }

    /**
     * Fetch categories list for the given type ("3D", "live" or "static").
     */
    fun fetchCategories(type: String, loadingCallback: LoadCallback<Any>) {
        // Check cache first
        if (type == "3D" && categories3d != null) {
            loadingCallback.onSuccess(categories3d!!)
            return
        }
        if (type == "live" && liveCategories != null) {
            loadingCallback.onSuccess(liveCategories!!)
            return
        }
        if (type == "static" && staticCategories != null) {
            loadingCallback.onSuccess(staticCategories!!)
            return
        }

        // Any type other than "live" and "3D" fetches the url_4k resource.
        val urlKey = when (type) {
            "live" -> R.string.url_live
            "3D" -> R.string.url_3d
            else -> R.string.url_4k
        }
        val url = context.getString(R.string.wallpaper_api_url) + context.getString(urlKey)
        val request = StringRequest(
            Request.Method.GET, url,
            Response.Listener<String> { response ->
                try {
                    // The TypeToken subclass supplies the generic array type, which a plain Class
                    // object cannot express.
                    val token = CategoryArrayToken().getType()
                    val categories = Gson().fromJson<Array<WallpaperItemCategory>>(
                        response, token
                    )
                    // Each category gets the requested type and its list index, and each wallpaper
                    // inside gets its index within that category.
                    for (i in categories.indices) {
                        val c = categories[i]
                        c.category = type
                        c.realPosition = i
                        for (j in c.array.indices) {
                            c.array[j].realPosition = j
                        }
                    }
                    // Cache
                    when (type) {
                        "3D" -> categories3d = categories
                        "live" -> liveCategories = categories
                        else -> staticCategories = categories
                    }
                    loadingCallback.onSuccess(categories)
                } catch (e: Exception) {
                    loadingCallback.onFailure()
                }
            },
            CategoryArrayErrorListener(loadingCallback)
        )
        // Tagged with the type string, so cancelRequest("live") cancels a pending live-list fetch.
        request.setTag(type)
        requestQueue.add(request)
    }

    /**
     * Fetch a single category by link; results are cached per link.
     */
    fun fetchCategory(type: String, link: String, loadingCallback: LoadCallback<Any>) {
        // The cache is keyed by link only, so the same link requested under another type returns
        // the item with the type it was first stored under.
        val cached = wallpaperItemCategoriesWithWallpapers[link]
        if (cached != null) {
            loadingCallback.onSuccess(cached)
            return
        }
        val url = context.getString(R.string.wallpaper_api_url) + link
        val request = StringRequest(
            Request.Method.GET, url,
            Response.Listener<String> { response ->
                try {
                    val item = gson.fromJson(response, WallpaperItemCategory::class.java)
                    for (i in item.array.indices) item.array[i].realPosition = i
                    item.category = type
                    wallpaperItemCategoriesWithWallpapers[link] = item
                    loadingCallback.onSuccess(item)
                } catch (e: Exception) {
                    loadingCallback.onFailure()
                }
            },
            CategoryErrorListener(loadingCallback)
        )
        // The tag joins type and link with no separator; for example, "live" and "/cat/1" give
        // "live/cat/1".
        request.setTag(type + link)
        requestQueue.add(request)
    }

    /**
     * Download wallpaper image(s) into internal storage.
     */
    fun loadWallpaperImages(wallpaperItem: WallpaperItem, loadingCallback: LoadCallback<Any>) {
        // An item with no 3D layers downloads its single image. Otherwise savedImages3d is cleared
        // first, so a repeated load does not append the layers twice.
        if (wallpaperItem.images3d.isEmpty()) {
            downloadImageChain(wallpaperItem, arrayOf(wallpaperItem.image), 0, loadingCallback)
        } else {
            wallpaperItem.savedImages3d.clear()
            downloadImageChain(wallpaperItem, wallpaperItem.images3d, 0, loadingCallback)
        }
    }

    /**
     * Handles images[index], then either recurses for an existing file or hands index+1 to
     * ImageDownloadListener. The index must lie within images.
     */
    internal fun downloadImageChain(
        wallpaperItem: WallpaperItem,
        images: Array<String>,
        index: Int,
        callback: LoadCallback<Any>
    ) {
        val fileName = images[index]
        // A path that resolves outside filesDir stops the chain, and the failure is reported
        // through onSuccess.
        if (!isWithinFilesDir(fileName)) {
            wallpaperItem.state = "failure"
            callback.onSuccess(wallpaperItem)
            return
        }
        // With several images an existing file moves straight on to the next index; onSuccess then
        // fires from the chain's last step only, once every layer is in savedImages3d.
        if (AppUtils.fileExists(context, fileName)) {
            if (images.size == 1) {
                wallpaperItem.savedImage = fileName
            } else {
                wallpaperItem.savedImages3d.add(fileName)
                if (index + 1 < images.size) {
                    downloadImageChain(wallpaperItem, images, index + 1, callback)
                    return
                }
            }
            // Reached for a single image or for the last 3D layer; the item's state is left
            // unchanged here.
            callback.onSuccess(wallpaperItem)
        } else {
            // fileName is appended to filesDir with no separator, so it must start with "/". For
            // example, "a.jpg" gives ".../filesa.jpg", which the containment check also rejects.
            // Parent folders are created before the download starts.
            val path = context.getFilesDir().absolutePath + fileName
            val lastSlash = path.lastIndexOf("/")
            val dirPath = path.substring(0, lastSlash)
            val dir = File(dirPath)
            dir.mkdirs()

            // The remote URL uses the same relative path as the local file.
            val url = context.getString(R.string.wallpaper_api_url) + images[index]
            val downloadRequest = com.downloader.PRDownloader.download(
                url, context.getFilesDir().absolutePath, fileName
            )
            // Tagged with the item's cover, so cancelRequest(cover) stops this download.
            downloadRequest.setTag(wallpaperItem.cover)
            val download = downloadRequest.build()

            // Cancel and progress listeners are attached before start, and all of them report
            // through the same callback as completion.
            download.setOnCancelListener(ImageFailureListener(wallpaperItem, callback))
            download.setOnProgressListener(ImageLoadingListener(wallpaperItem, callback))
            download.start(
                ImageDownloadListener(
                    this@WallpaperRepository, wallpaperItem, callback, images, fileName, index
                )
            )
        }
    }

    /**
     * Canonicalizing resolves ".." segments; for example, "/img/../../x" lands outside filesDir
     * and returns false. Appending the separator rejects a sibling folder whose name starts with
     * the same prefix. An IOException counts as outside.
     */
    private fun isWithinFilesDir(fileName: String): Boolean {
        return try {
            val baseDir = context.getFilesDir()
            val basePath = baseDir.canonicalPath
            val targetPath = File(baseDir.absolutePath + fileName).canonicalPath
            targetPath.startsWith(basePath + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * One tag cancels both downloads carrying it and Volley requests carrying it, since downloads
     * and requests share the same tag namespace.
     */
    fun cancelRequest(tag: String) {
        com.downloader.PRDownloader.cancel(tag)
        requestQueue.cancelAll(tag)
    }
}
