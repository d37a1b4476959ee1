/*
 * Shows wallpaper categories as a single-selection row of titles. The selected title uses the
 * medium font and shows an indicator, while the others use the regular font with the indicator
 * hidden. A click reads the position stored in the row's tag and passes it to selectPosition. That
 * method updates the selection, rebinds the old and new rows and reports the chosen category to
 * the constructor's listener. setCategories replaces the whole list.
 */
package com.dalleno.wallpapersgrizzly.overview

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.ViewIds
import com.dalleno.wallpapersgrizzly.base.CategoryClickListener
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory

class WallpaperCategoryAdapter(private val onWallpaperClickListener: CategoryClickListener) :
    RecyclerView.Adapter<WallpaperCategoryAdapter.CategoryViewHolder>() {
    private val wallpaperItemCategories: MutableList<WallpaperItemCategory> = ArrayList()
    /**
     * Shared by every holder; it relies on bind having stored an Int in the tag, otherwise the
     * cast throws.
     */
    private val itemClickListener = View.OnClickListener { v ->
        val tag = v.tag as Int
        selectPosition(tag)
    }
    /**
     * Not reset by setCategories, so a new list keeps the old index as selected.
     */
    var selectedPosition = 0
        private set
    fun setCategories(array: Array<WallpaperItemCategory>) {
        wallpaperItemCategories.clear()
        wallpaperItemCategories.addAll(array)
        // Full refresh; an empty array leaves zero rows.
        notifyDataSetChanged()
    }

    fun selectPosition(position: Int) {
        // Repeat taps on the selected row do nothing, not even a listener call. Example: with 0
        // selected, a tap on tag 3 rebinds rows 0 and 3 and passes item 3 to the listener.
        if (selectedPosition != position) {
            val oldPosition = selectedPosition
            selectedPosition = position
            notifyItemChanged(oldPosition)
            notifyItemChanged(selectedPosition)
            // The same value serves as a list index here and as an adapter position above, so it
            // must lie within the list and match the item's realPosition.
            onWallpaperClickListener.onCategoryClick(wallpaperItemCategories[selectedPosition])
        }
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(wallpaperItemCategories[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_wallpaper_item_category_title, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return wallpaperItemCategories.size
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val actvTitle: AppCompatTextView
        private val acivIndicator: AppCompatImageView
        private val regularFont: Typeface
        private val mediumFont: Typeface
        fun bind(wallpaperItemCategory: WallpaperItemCategory) {
            // The tag carries the category's position for the click listener
            itemView.tag = wallpaperItemCategory.realPosition
            this.actvTitle.text = wallpaperItemCategory.nameCategory
            // Compared with realPosition, not the adapter position, so selection and binding agree
            // only while the two match.
            if (selectedPosition == wallpaperItemCategory.realPosition) {
                this.actvTitle.typeface = mediumFont
                acivIndicator.visibility = View.VISIBLE
            } else {
                this.actvTitle.typeface = regularFont
                acivIndicator.visibility = View.GONE
            }
        }

        init {
            actvTitle = itemView.findViewById(ViewIds.actvTitle)
            acivIndicator = itemView.findViewById(ViewIds.acivIndicator)
            // Fonts are resolved once per holder; the !! throws if the resource yields no font.
            regularFont = ResourcesCompat.getFont(itemView.context, R.font.roboto_regular)!!
            mediumFont = ResourcesCompat.getFont(itemView.context, R.font.roboto_medium)!!
            itemView.setOnClickListener(itemClickListener)
        }
    }
}
