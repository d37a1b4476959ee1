package com.dalleno.wallpapersgrizzly.overview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.m;

import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory;

import e.p.c.h;

/**
 * Pages map one to one onto the category array given at construction.
 */
public final class CategoryPagerAdapter extends m {
    private final WallpaperItemCategory[] categories;

    public CategoryPagerAdapter(FragmentManager fragmentManager, WallpaperItemCategory[] wallpaperItemCategories) {
        super(fragmentManager, 1);
        h.e(fragmentManager, "fragmentManager");
        h.e(wallpaperItemCategories, "wallpaperItemCategories");
        // The array is kept, not copied, so later changes to it affect the pages.
        this.categories = wallpaperItemCategories;
    }

    @Override
    public int c() {
        return this.categories.length;
    }

    @Override
    public Fragment p(int i) {
        // Index i must lie within categories; every call creates a new fragment.
        return CategoryImageFragment.companion.create(this.categories[i]);
    }
}
