/*
 * Gson-mapped pair of category arrays read from the JSON keys favorites_cat and categories_all;
 * both start as empty arrays, so a key missing from the JSON reads back as empty rather than null.
 */
package com.dalleno.wallpapersgrizzly.model_class;

import com.google.gson.annotations.SerializedName;

public final class Overview {
    @SerializedName("favorites_cat")
    private final WallpaperItemCategory[] favorites = new WallpaperItemCategory[0];
    @SerializedName("categories_all")
    private final WallpaperItemCategory[] all = new WallpaperItemCategory[0];

    public final WallpaperItemCategory[] getAll() {
        return this.all;
    }

    public final WallpaperItemCategory[] getFavorites() {
        return this.favorites;
    }
}
