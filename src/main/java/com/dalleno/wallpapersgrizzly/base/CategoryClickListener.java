/*
 * Callback for taps on categories. Implementers must handle item clicks with a position. The plain
 * category click has a default that only checks its argument and does nothing else.
 */
package com.dalleno.wallpapersgrizzly.base;

import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory;

import kotlin.jvm.internal.Intrinsics;

public interface CategoryClickListener {
    final class Defaults {
        public static void onCategoryClick(CategoryClickListener categoryClickListener, WallpaperItemCategory wallpaperItemCategory) {
            Intrinsics.checkNotNullParameter(wallpaperItemCategory, "wallpaperItemCategory");
        }
    }

    /**
     * Implementers may leave this alone; the default routes to Defaults, which rejects a null
     * category and otherwise ignores the click.
     */
    default void onCategoryClick(WallpaperItemCategory wallpaperItemCategory) {
        Defaults.onCategoryClick(this, wallpaperItemCategory);
    }

    /**
     * The position is handed on as given; its meaning is set by the caller.
     */
    void onCategoryItemClick(WallpaperItemCategory wallpaperItemCategory, int position);
}
