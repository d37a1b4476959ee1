/*
 * Adapts a paged list whose items may be Points or NativeAds, and appends one extra loading row
 * while the status is "loading". getItemViewType maps positions to types: 0 for the loading row, 1
 * for a Point, 2 for a NativeAd, 3 for anything else. onCreateViewHolder inflates the matching
 * layout, with type 1 falling to the point layout. Only types 1 and 2 receive data in
 * onBindViewHolder. setStatus keeps the extra row consistent with RecyclerView by sending insert
 * or remove notifications. Each PointViewHolder shows a region and up to five of its cities; bind
 * stores the bound item in each clickable view's tag, which the shared click listener passes to
 * the callback.
 */
package com.dalleno.wallpapersgrizzly.ui.point

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAd
import com.dalleno.wallpapersgrizzly.ImageHelper
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.ViewIds
import com.dalleno.wallpapersgrizzly.base.GridViewHolder
import com.dalleno.wallpapersgrizzly.base.ItemViewHolder
import com.dalleno.wallpapersgrizzly.base.NativeAdViewHolder
import com.dalleno.wallpapersgrizzly.data.AppPreferences
import com.dalleno.wallpapersgrizzly.model_class.Point

class PointAdapter(
    private val keyRepository: AppPreferences,
    private val onPointClickListener: PointCallback,
    private val selectedPoint: Point
) : PagedListAdapter<Any, RecyclerView.ViewHolder>(Point.DIFF_CALLBACK) {

    /**
     * A single listener serves every holder; it relies on bind having stored the item as the
     * clicked view's tag.
     */
    private val itemClickListener = View.OnClickListener { v ->
        val point = v?.tag as Point
        onPointClickListener.onPointSelected(point)
    }

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {
        // Guards against positions past the end, such as a stale position after the loading row
        // has been removed.
        if (itemCount > 0 && position < itemCount) {
            // Type 0 (loading) and type 3 (other) rows have nothing to bind and are left as
            // inflated.
            if (getItemViewType(position) == 2) {
                val holder = baseHolder as NativeAdViewHolder
                val nativeAdModel = getItem(position) as NativeAd
                holder.bind(nativeAdModel)
            } else if (getItemViewType(position) == 1) {
                val holder = baseHolder as PointViewHolder
                val point = getItem(position) as Point
                holder.bind(point)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> GridViewHolder(
                layoutInflater.inflate(
                    R.layout.item_loading,
                    parent,
                    false
                )
            )
            2 -> NativeAdViewHolder(
                keyRepository, layoutInflater.inflate(
                    R.layout.layout_ad_list,
                    parent, false
                )
            )
            3 -> ItemViewHolder(
                layoutInflater.inflate(
                    R.layout.item_empty,
                    parent,
                    false
                )
            )
            else ->
                PointViewHolder(
                    layoutInflater.inflate(
                        R.layout.item_point,
                        parent, false
                    )
                )
        }

    }

    /**
     * Starting as "failure" means there is no loading row until setStatus("loading") is called.
     */
    private var status = "failure"

    /**
     * For example, 20 paged items while loading gives 21 rows; in any other status it gives 20.
     */
    override fun getItemCount(): Int = super.getItemCount() + if (isLoading()) 1 else 0

    override fun getItemViewType(position: Int): Int {
        // Read only past the loading check: the loading row has no item.
        val item by lazy { getItem(position) }
        return when {
            // With 20 items while loading, itemCount is 21, so position 20 is the loading row and
            // gets type 0.
            isLoading() && position == itemCount - 1 -> 0
            // A null item, such as an unloaded placeholder, matches neither check and becomes type
            // 3 (the empty row).
            item is Point -> 1
            item is NativeAd -> 2
            else -> 3
        }
    }


    private fun isLoading(): Boolean {
        return status == "loading"
    }

    // Adds or removes the trailing loading row when the loading state changes.
    fun setStatus(newStatus: String) {
        val previousStatus = this.status
        val hadExtraRow = isLoading()
        this.status = newStatus
        val hasExtraRow = isLoading()
        if (hadExtraRow != hasExtraRow) {
            if (hadExtraRow) {
                // The status has already changed, so itemCount no longer counts the row. With 20
                // items, the removed row was at index 20, which equals itemCount.
                notifyItemRemoved(itemCount)
            } else {
                // Now itemCount includes the new row, so that row is the last index: 20 for 20
                // items.
                notifyItemInserted(itemCount - 1)
            }
        } else if (hasExtraRow && previousStatus != newStatus) {
            notifyItemChanged(itemCount - 1)
        }
    }

    /**
     * Declared inner so that it can use the adapter's shared click listener and selectedPoint.
     */
    inner class PointViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val mainRegionLayout = itemView.findViewById<LinearLayout>(ViewIds.llMainRegion)
        private val flagImage = itemView.findViewById<ImageView>(ViewIds.ivFlag)
        private val nameText = itemView.findViewById<TextView>(ViewIds.tvName)
        private val selectedImage = itemView.findViewById<ImageView>(ViewIds.ivSelected)
        private val citiesLayout = itemView.findViewById<LinearLayout>(ViewIds.llCities)

        /**
         * There are exactly five city slots in the layout; their order here is the order in which
         * cities fill them.
         */
        private val cityLayouts = arrayOf<View>(
            itemView.findViewById(ViewIds.llCity1),
            itemView.findViewById(ViewIds.llCity2),
            itemView.findViewById(ViewIds.llCity3),
            itemView.findViewById(ViewIds.llCity4),
            itemView.findViewById(ViewIds.llCity5)
        )

        /**
         * Each slot reuses the same child ids, so each lookup is scoped to its slot layout rather
         * than to itemView.
         */
        private val cityFlagImages = cityLayouts.map { cityLayout ->
            cityLayout.findViewById<ImageView>(ViewIds.ivFlag)
        }.toTypedArray()

        private val cityNameTexts = cityLayouts.map { cityLayout ->
            cityLayout.findViewById<TextView>(ViewIds.tvName)
        }.toTypedArray()

        private val cityLatencyImages = cityLayouts.map { cityLayout ->
            cityLayout.findViewById<ImageView>(ViewIds.ivLatency)
        }.toTypedArray()

        private val citySelectedImages = cityLayouts.map { cityLayout ->
            cityLayout.findViewById<ImageView>(ViewIds.ivSelected)
        }.toTypedArray()

        /**
         * Listeners are attached once per holder, while bind updates only the tags, so recycled
         * views report the item currently bound.
         */
        init {
            mainRegionLayout.setOnClickListener(itemClickListener)
            cityLayouts.forEach { cityLayout ->
                cityLayout.setOnClickListener(itemClickListener)
            }
        }

        fun bind(point: Point) {
            // The region row carries the Point itself; the city rows carry their city objects.
            mainRegionLayout.tag = point
            ImageHelper.loadAssetImage(flagImage, "flags/${point.code}")
            nameText.text = point.name
            // Selection is matched by id against the point passed in at construction, not by
            // object equality.
            if (point.id == selectedPoint.id) {
                selectedImage.setImageResource(R.drawable.ic_selected)
            } else {
                selectedImage.setImageResource(R.drawable.ic_not_selected)
            }

            // A region with no cities hides the whole city block, including any slots left visible
            // by a previous bind.
            if (point.pointCities.isEmpty()) {
                citiesLayout.visibility = View.GONE
            } else {
                citiesLayout.visibility = View.VISIBLE
                // Slots past this region's cities are hidden; cities past the five slots are not
                // shown.
                cityLayouts.forEachIndexed { i, cityLayout ->
                    cityLayout.visibility =
                        if (i < point.pointCities.size) View.VISIBLE else View.GONE
                }
                // minOf bounds the loop to filled slots. With 2 cities, slots 0 and 1 are filled
                // and slots 2 to 4 were hidden above. With 7 cities, only slots 0 to 4 are filled.
                for (i in 0 until minOf(point.pointCities.size, cityLayouts.size)) {
                    val pointCity = point.pointCities[i]
                    cityLayouts[i].tag = pointCity
                    // Each city flag uses its parent region's code, so every city in a region
                    // shows the same flag.
                    ImageHelper.loadAssetImage(cityFlagImages[i], "flags/${point.code}")
                    ImageHelper.loadAssetImage(
                        cityLatencyImages[i],
                        "latency/${pointCity.latency}"
                    )

                    cityNameTexts[i].text = pointCity.name
                    // Cities are matched against the same selectedPoint id, so a city row is
                    // marked when its id equals the stored point's id.
                    if (pointCity.id == selectedPoint.id) {
                        citySelectedImages[i].setImageResource(R.drawable.ic_selected)
                    } else {
                        citySelectedImages[i].setImageResource(R.drawable.ic_not_selected)
                    }
                }
            }
        }

    }

}
