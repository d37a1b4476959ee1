/*
 * Pager adapter that gives each entry of a category array its own page. Each page is a new
 * category image fragment built from that entry, and the page count is the array length.
 */
package com.dalleno.wallpapersgrizzly.overview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory;

import kotlin.jvm.internal.Intrinsics;

public final class CategoryPagerAdapter extends FragmentStatePagerAdapter {
    private final WallpaperItemCategory[] categories;

    public CategoryPagerAdapter(FragmentManager fragmentManager, WallpaperItemCategory[] wallpaperItemCategories) {
        // In this mode only the visible page is resumed; any other pages the pager keeps stay at
        // the started state.
        super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
        Intrinsics.checkNotNullParameter(wallpaperItemCategories, "wallpaperItemCategories");
        // The array is kept by reference, not copied.
        this.categories = wallpaperItemCategories;
    }

    @Override
    public int getCount() {
        return this.categories.length;
    }

    @Override
    public Fragment getItem(int i) {
        // The pager calls this only when it needs a new fragment for position i, which must lie
        // between 0 and getCount() - 1, or the array access throws.
        return CategoryImageFragment.Companion.newInstance(this.categories[i]);
    }
}
