/*
 * Adapts a paged list of mixed items into rows, with view types 0 for a trailing loading row, 1
 * for a category section, 2 for a native ad and 3 for anything else. A category section holds its
 * own horizontal WallpaperItemAdapter. The sections share one RecycledViewPool so thumbnail
 * holders move between them. The status string from setStatus decides whether one extra row
 * follows the paged items, and getItemCount, getItemViewType and setStatus all read it to keep
 * positions in step.
 */
package com.dalleno.wallpapersgrizzly.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAd
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.ViewIds
import com.dalleno.wallpapersgrizzly.base.CategoryClickListener
import com.dalleno.wallpapersgrizzly.base.GridViewHolder
import com.dalleno.wallpapersgrizzly.base.ItemViewHolder
import com.dalleno.wallpapersgrizzly.base.NativeAdViewHolder
import com.dalleno.wallpapersgrizzly.data.AppPreferences
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory

/**
 * Items are typed Any because ads and categories share one list; diffing uses the category
 * callback.
 */
class WallpaperCategoryAdapter(
    private val keyRepository: AppPreferences,
    private val clickListener: CategoryClickListener
) : PagedListAdapter<Any, RecyclerView.ViewHolder>(WallpaperItemCategory.DIFF_CALLBACK) {

    private val viewPool = RecyclerView.RecycledViewPool()//Shared by the nested horizontal lists

    /**
     * Starts as a non-loading value, so no loading row exists until setStatus("loading").
     */
    private var status: String = "failure"

    // Read from the current list, which starts no page load on a pool already shut down.
    fun clearAds() {
        (0 until super.getItemCount()).map { currentList?.get(it) }.forEach {
            // Only NativeAd entries are destroyed; categories and null placeholders fall through
            // untouched.
            when (it) {
                is NativeAd -> {
                    it.destroy()
                }
            }
        }
    }

    private fun isLoading(): Boolean {
        return status == "loading"
    }

    /*
     * HANDLES NETWORK LOADING STATUS
     */
    fun setStatus(status: String) {
        // With 10 paged items, a change from "failure" to "loading" inserts row 10, and a later
        // change to "success" removes row 10.
        val preState = this.status
        val hadExtraRow = isLoading()
        this.status = status
        val hasExtraRow = isLoading()
        if (hadExtraRow != hasExtraRow) {
            // The paged count without the extra row is exactly the extra row's position.
            val index = super.getItemCount()
            if (hadExtraRow) {
                notifyItemRemoved(index)

            } else {
                notifyItemInserted(index)

            }
        } else if (hasExtraRow == true && preState != status) {
            notifyItemChanged(itemCount - 1)

        }
    }

    /**
     * For example, 10 paged items while loading give 11 rows, the last one being the loading row.
     */
    override fun getItemCount(): Int = super.getItemCount() + if (isLoading()) 1 else 0

    override fun getItemViewType(position: Int): Int {
        // Read only past the loading check: the loading row has no item.
        val rowItem by lazy { getItem(position) }

        // The loading row is always the last position, after every paged item.
        if (isLoading() && position == itemCount - 1) {
            return 0

        } else if (rowItem is WallpaperItemCategory) {
            return 1 //THE RECYCLER VIEW FOR THAT CATEGORY

        } else if (rowItem is NativeAd) {
            return 2
        } else {
            // Null placeholders from unloaded pages and any other item type land here.
            return 3 //EMPTY PLACE HOLDER
        }
    }

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {

        // Loading and placeholder rows (types 0 and 3) have nothing bound here.
        if (itemCount > 0 && position < itemCount) {

            if (getItemViewType(position) == 2) {
                //NATIVE ADS
                val holder = baseHolder as NativeAdViewHolder
                val nativeAd = getItem(position) as NativeAd
                holder.bind(nativeAd)

            } else if (getItemViewType(position) == 1) {
                //CATEGORY SECTION HOLDER
                val holder = baseHolder as CategorySectionHolder
                val category = getItem(position) as WallpaperItemCategory
                // Set on every bind so a reused holder reports the category it now shows.
                holder.itemView.setOnClickListener {
                    clickListener.onCategoryClick(category)
                }
                holder.itemView.tag = category
                holder.bind(category)

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        if (viewType == 0) {
            val view = inflater.inflate(R.layout.item_loading, parent, false)
            // Type 0 reuses the grid holder with the loading layout.
            return GridViewHolder(view)

        } else if (viewType == 2) {
            val itemView = inflater.inflate(R.layout.layout_ad_list, parent, false)
            return NativeAdViewHolder(
                keyRepository,
                itemView
            )

        } else if (viewType == 3) {
            // EMPTY PLACE HOLDER
            val view = inflater.inflate(R.layout.item_empty, parent, false)
            // Placeholders get a plain holder and are never bound.
            return ItemViewHolder(view)
        } else {
            //CATEGORY SECTION HOLDER
            val view = inflater.inflate(R.layout.item_wallpaper_item_category, parent, false)
            // Every type other than 0, 2 and 3, which in practice means type 1, gets a category
            // section.
            return CategorySectionHolder(view, clickListener, viewPool)
        }
    }




    /*
     * Wallpaper item that is inflated for each recycler view;
     * EACH CATEGORY
     */
    inner class CategorySectionHolder(
        itemView: View,
        onWallpaperClickListener: CategoryClickListener,
        viewPool: RecyclerView.RecycledViewPool
    ) : RecyclerView.ViewHolder(itemView) {
        private val titleView = itemView.findViewById<AppCompatTextView>(ViewIds.title)
        private val recyclerView = itemView.findViewById<RecyclerView>(ViewIds.recyclerView)
        /**
         * Built once per holder and reused; bind only swaps its category.
         */
        private val adapter = WallpaperItemAdapter(onWallpaperClickListener)

        init {
            // Sharing the pool lets thumbnail holders scrolled out of one section serve another.
            recyclerView.setRecycledViewPool(viewPool)
            val rv = recyclerView.findViewById<RecyclerView>(ViewIds.recyclerView)
            recyclerView.layoutManager =
                LinearLayoutManager(rv.context, RecyclerView.HORIZONTAL, false)
            recyclerView.scrollToPosition(0)
            recyclerView.adapter = adapter

        }

        /**
         * Setting the category makes the nested adapter redraw all its rows.
         */
        fun bind(category: WallpaperItemCategory) {
            titleView.text = category.nameCategory
            adapter.setCategory(category)

        }


    }
}
