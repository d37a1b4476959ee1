/*
 * Lists one category's wallpapers horizontally and adds a trailing card that opens the whole
 * category. setCategory replaces the category and redraws every row. A tap on a thumbnail reports
 * the item's realPosition, read from the view tag, together with the category current at the time
 * of the tap. A tap on the trailing card reports only the category.
 */
package com.dalleno.wallpapersgrizzly.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalleno.wallpapersgrizzly.ImageHelper
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.ViewIds
import com.dalleno.wallpapersgrizzly.base.CategoryClickListener
import com.dalleno.wallpapersgrizzly.base.ItemViewHolder
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItem
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory
import com.makeramen.roundedimageview.RoundedImageView

class WallpaperItemAdapter(private val listener: CategoryClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds a default-constructed category until the first setCategory call.
     */
    private var category = WallpaperItemCategory()

    /**
     * One listener is shared by every thumbnail holder; it reads the index from the tag that bind
     * sets, and the category from the field at click time.
     */
    private val itemClickListener = View.OnClickListener {
        val index = it.tag as Int
        listener.onCategoryItemClick(category, index)
    }

    fun setCategory(category: WallpaperItemCategory) {
        this.category = category
        // The whole list is replaced, so every row is redrawn.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // One more than the wallpaper count: with 5 wallpapers there are 6 rows, and position 5 is
        // the card.
        return category.array.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position is the card, so every earlier position indexes category.array
        // directly.
        if (position == itemCount - 1) {
            return 4 //THE RECYCLER VIEW CARD WHICH INCLUDES THE VIEW ALL BUTTON
        }
        return 1 //THE WALLPAPER THUMBNAIL
    }

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        if (viewType == 4) {
            val holder = baseHolder as ItemViewHolder
            // Set again on each bind so the card opens the category currently shown.
            holder.itemView.setOnClickListener {
                listener.onCategoryClick(category)
            }

        } else {
            val holder = baseHolder as WallpaperItemHolder
            holder.bind(category.array[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        if (viewType == 4) {
            val itemView = inflater.inflate(R.layout.item_last, parent, false)
            return ItemViewHolder(itemView)
        } else {
            val view = inflater.inflate(R.layout.item_wallpaper_item, parent, false)
            return WallpaperItemHolder(view)
        }
    }

    /*
     * EACH WALLPAPER
     */
    inner class WallpaperItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val thumbnail = itemView.findViewById<RoundedImageView>(ViewIds.thumbnail)

        init {
            // Attached once when the holder is created; later binds only change the tag.
            itemView.setOnClickListener(itemClickListener)
        }


        fun bind(item: WallpaperItem) {
            // The tag is the item's realPosition rather than the adapter position, and the click
            // listener casts it to Int.
            itemView.tag = item.realPosition
            ImageHelper.loadRemoteImage(thumbnail, item.cover)

        }

    }
}
