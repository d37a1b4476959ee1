/*
 * Values for WallpaperItemCategory's type field; STATIC equals that field's default.
 */
package com.dalleno.wallpapersgrizzly.model_class;

public final class WallpaperItemCategoryKt {
    public static final String WALLPAPER_CATEGORY_3D = "3D";
    public static final String WALLPAPER_CATEGORY_LIVE = "live";
    public static final String WALLPAPER_CATEGORY_STATIC = "static";
}
