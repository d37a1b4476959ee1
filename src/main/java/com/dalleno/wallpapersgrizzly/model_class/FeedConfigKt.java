/*
 * String keys for feed categories; WALLPAPER_ITEM matches the category value that a new FeedConfig
 * starts with.
 */
package com.dalleno.wallpapersgrizzly.model_class;

public final class FeedConfigKt {
    public static final String POINTS = "points";
    public static final String WALLPAPER_ITEM = "wallpaper_item";
    public static final String WALLPAPER_ITEM_CATEGORY = "wallpaper_item_category";
}
