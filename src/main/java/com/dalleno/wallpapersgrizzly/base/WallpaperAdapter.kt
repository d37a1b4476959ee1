/*
 * Feeds a paged grid of wallpapers and native ads to a RecyclerView. Each paged item is either an
 * array of wallpapers shown as one row, a NativeAd, or anything else shown as an empty row, and
 * getItemViewType maps these to the view types that onCreateViewHolder and onBindViewHolder switch
 * on. The status string, changed through setStatus, decides whether an extra loading row is
 * appended after the data, and setStatus sends the matching change notification. A click on a
 * wallpaper slot reports the adapter's current category and that slot's stored position to the
 * click listener.
 */
package com.dalleno.wallpapersgrizzly.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAd
import com.dalleno.wallpapersgrizzly.ImageHelper
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.ViewIds
import com.dalleno.wallpapersgrizzly.data.AppPreferences
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItem
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory
import com.makeramen.roundedimageview.RoundedImageView

class WallpaperAdapter(
    private val keyRepository: AppPreferences,
    private val onWallpaperClickListener: CategoryClickListener,
    private val spanCount: Int
) : PagedListAdapter<Any, RecyclerView.ViewHolder>(
    WallpaperItem.DIFF_CALLBACK
) {

    /**
     * Starts as a non-loading value, so no loading row is shown until setStatus is given
     * "loading".
     */
    private var status: String = "failure"
    var category = WallpaperItemCategory()

    /**
     * Shared by every row holder; a slot's tag holds its item's realPosition, and a slot whose tag
     * is null ignores the click.
     */
    private val itemClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            v.tag?.let {
                onWallpaperClickListener.onCategoryItemClick(category, it as Int)
            }
        }
    }

    /**
     * Only the exact string "loading" counts; any other status leaves out the extra row.
     */
    private val isLoading get() = status == "loading"

    /**
     * Ads in the list must be destroyed to free their resources. Only NativeAd items are touched.
     * They are read from the current list, which starts no page load on a pool already shut down.
     */
    fun releaseAds() {
        (0 until super.getItemCount()).forEach { i ->
            when (val item = currentList?.get(i)) {
                is NativeAd -> item.destroy()
            }
        }
    }

    fun setStatus(newStatus: String) {
        val previousStatus = status
        val hadExtraRow = isLoading
        status = newStatus
        val useExtraRow = isLoading

        if (hadExtraRow != useExtraRow) { // Sync extra row
            if (hadExtraRow) {
                // After the status change itemCount no longer counts the loading row, so the
                // removed row's old position equals the new count, e.g. 5 after 5 data rows.
                notifyItemRemoved(itemCount)
            } else {
                // Sent after status changes, so itemCount already counts the new row, which sits
                // at itemCount - 1, e.g. 5 after 5 data rows.
                notifyItemInserted(itemCount - 1)
            }
        } else if (useExtraRow && previousStatus != newStatus) { // Loading state changed, but is still visible
            notifyItemChanged(itemCount - 1)
        }
    }

    /**
     * The loading row, when present, is always the last position, one past the paged data.
     */
    override fun getItemCount(): Int = super.getItemCount() + if (isLoading) 1 else 0

    // View types: 0 loading, 1 wallpaper row, 2 native ad, 3 empty
    override fun getItemViewType(position: Int): Int {
        // Read only past the loading check: the loading row has no item.
        val data by lazy { getItem(position) }
        if (isLoading && position == itemCount - 1) {
            return 0
        }
        // A null item, such as a paging placeholder not yet loaded, and any type other than an
        // array or a NativeAd falls to the empty row.
        return when (data) {
            is Array<*> -> 1
            is NativeAd -> 2
            else -> {
                3
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading and empty rows (types 0 and 3) have nothing to bind, so only ads and wallpaper
        // rows are filled here.
        if (itemCount > 0 && position < itemCount) {
            if (getItemViewType(position) == 2) {
                (holder as NativeAdViewHolder).bind(getItem(position) as NativeAd)
            }
            else if (getItemViewType(position) == 1) {
                (holder as WallpaperRowViewHolder).bindItems(
                    getItem(position) as Array<WallpaperItem?>
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = when (viewType) {
            0 -> {
                val view = inflater.inflate(R.layout.item_loading, parent, false)
                GridViewHolder(view)
            }
            2 -> {
                val view = inflater.inflate(R.layout.layout_ad_list, parent, false)
                NativeAdViewHolder(keyRepository, view)
            }
            3 -> {
                val view = inflater.inflate(R.layout.item_empty, parent, false)
                ItemViewHolder(view)
            }
            else -> {
                // View type 1 and any unknown type get a wallpaper row.
                val view = inflater.inflate(R.layout.item_wallpaper_items_3, parent, false)
                WallpaperRowViewHolder(view)
            }
        }
        return view
    }

    /**
     * Shows up to three wallpapers side by side; with spanCount 2 the third slot is hidden and
     * only indices 0 and 1 of a bound array are read.
     */
    inner class WallpaperRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val firstItemLayout = itemView.findViewById<RelativeLayout>(ViewIds.rv1)
        private val secondItemLayout = itemView.findViewById<RelativeLayout>(ViewIds.rv2)
        private val thirdItemLayout = itemView.findViewById<RelativeLayout>(ViewIds.rv3)
        private val firstCover = itemView.findViewById<RoundedImageView>(ViewIds.riv1)
        private val secondCover = itemView.findViewById<RoundedImageView>(ViewIds.riv2)
        private val thirdCover = itemView.findViewById<RoundedImageView>(ViewIds.riv3)
        private val sizeContainer = itemView.findViewById<LinearLayout>(ViewIds.viewSize)

        init {
            firstItemLayout.setOnClickListener(itemClickListener)
            secondItemLayout.setOnClickListener(itemClickListener)
            thirdItemLayout.setOnClickListener(itemClickListener)

            // Tags start null, so a slot clicked before any binding reports nothing.
            firstItemLayout.tag = null
            secondItemLayout.tag = null
            thirdItemLayout.tag = null

            if (spanCount == 2) {
                thirdItemLayout.visibility = View.GONE
                val params = sizeContainer.layoutParams as ConstraintLayout.LayoutParams
                // The ratio is set in code only for two-column rows; three-column rows keep the
                // one from the layout.
                params.dimensionRatio = "W,30:36"
                sizeContainer.layoutParams = params
            }
        }

        fun bindItems(wallpaperItems: Array<WallpaperItem?>) {
            // The first entry must be non-null; a null there throws.
            val firstItem = wallpaperItems[0]!!
            firstItemLayout.tag = firstItem.realPosition
            ImageHelper.loadRemoteImage(firstCover, firstItem.cover)

            val secondItem = wallpaperItems[1]
            if (secondItem != null) {
                secondItemLayout.tag = secondItem.realPosition
                // Setting VISIBLE undoes the INVISIBLE state a recycled holder may still carry
                // from an earlier, shorter row.
                secondCover.visibility = View.VISIBLE
                ImageHelper.loadRemoteImage(secondCover, secondItem.cover)
            } else {
                secondCover.visibility = View.INVISIBLE
                thirdCover.visibility = View.INVISIBLE

                secondItemLayout.tag = null
                thirdItemLayout.tag = null
                return
            }

            // Two-column rows stop before reading index 2, so their arrays may hold just two
            // entries.
            if (spanCount == 2) return

            val thirdItem = wallpaperItems[2]
            if (thirdItem != null) {
                thirdItemLayout.tag = thirdItem.realPosition
                thirdCover.visibility = View.VISIBLE
                ImageHelper.loadRemoteImage(thirdCover, thirdItem.cover)
            } else {
                // An empty third slot keeps its space but shows no cover and ignores clicks.
                thirdCover.visibility = View.INVISIBLE
                thirdItemLayout.tag = null
                return
            }
        }
    }
}
