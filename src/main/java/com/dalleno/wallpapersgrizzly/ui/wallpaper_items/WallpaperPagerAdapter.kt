/*
 * A ViewPager2 adapter over a list fixed at construction: the page count is the list size, and
 * each position gets its own detail fragment built from the category name and the item at that
 * index.
 */
package com.dalleno.wallpapersgrizzly.ui.wallpaper_items

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dalleno.wallpapersgrizzly.detail.WallpaperDetailFragment
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItem
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory

/**
 * One WallpaperDetailFragment page per wallpaper of the category.
 */
class WallpaperPagerAdapter(
    fragment: Fragment,
    private val category: WallpaperItemCategory,
    private val items: List<WallpaperItem>
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = items.size

    override fun createFragment(position: Int): Fragment {
        // position must stay below getItemCount, which holds while the list passed in is not
        // changed.
        return WallpaperDetailFragment.newInstance(category.category, items[position])
    }
}
