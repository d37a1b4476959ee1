/*
 * Serializable wallpaper category that holds an array of WallpaperItem, a type string, a display
 * name, a link, a photo URL and a position. Only the type field has a Gson name mapping, to the
 * key "type"; the other fields map by their own names. A shared DiffUtil callback treats
 * categories with equal links as the same item. The string and array setters reject null, and each
 * field starts non-null.
 */
package com.dalleno.wallpapersgrizzly.model_class;

import androidx.recyclerview.widget.DiffUtil;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class WallpaperItemCategory implements Serializable {
    public static final Companion Companion = new Companion(null);
    /**
     * Links are the only identity test and contents always compare equal, so a change in name,
     * photo or items under the same link is not reported by a diff; two categories that both keep
     * the empty default link also match.
     */
    public static DiffUtil.ItemCallback<Object> DIFF_CALLBACK = new DiffUtil.ItemCallback<Object>() {

        @Override
        public boolean areContentsTheSame(Object oldItem, Object newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            return true;
        }

        @Override
        public boolean areItemsTheSame(Object oldItem, Object newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            if ((oldItem instanceof WallpaperItemCategory) && (newItem instanceof WallpaperItemCategory)) {
                // Intrinsics.areEqual compares with equals and accepts null on either side.
                return Intrinsics.areEqual(((WallpaperItemCategory) oldItem).getLink(), ((WallpaperItemCategory) newItem).getLink());
            }
            return false;
        }
    };
    private WallpaperItem[] array = new WallpaperItem[0];
    @SerializedName("type")
    private String category = "static";
    /**
     * Final with no setter: the constructor sets it empty, so only deserialization can give it
     * another value.
     */
    private final String nameCategory;
    private String link = "";
    private String urlPhoto = "";
    /**
     * Starts at zero and changes only through setRealPosition.
     */
    private int realPosition;

    public WallpaperItemCategory() {
        nameCategory = "";
    }

    public static final class Companion {

        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final DiffUtil.ItemCallback<Object> getDIFF_CALLBACK() {
            return WallpaperItemCategory.DIFF_CALLBACK;
        }

        /**
         * Swaps the callback for every later getDIFF_CALLBACK caller in the process.
         */
        public final void setDIFF_CALLBACK(DiffUtil.ItemCallback<Object> callback) {
            Intrinsics.checkNotNullParameter(callback, "<set-?>");
            WallpaperItemCategory.DIFF_CALLBACK = callback;
        }
    }

    /**
     * Returns the stored array itself, so a caller's writes to its slots change this category's
     * items.
     */
    public final WallpaperItem[] getArray() {
        return this.array;
    }

    public final String getCategory() {
        return this.category;
    }

    public final String getLink() {
        return this.link;
    }

    public final String getNameCategory() {
        return this.nameCategory;
    }

    public final int getRealPosition() {
        return this.realPosition;
    }

    public final String getUrlPhoto() {
        return this.urlPhoto;
    }

    public final void setArray(WallpaperItem[] wallpaperItemArr) {
        Intrinsics.checkNotNullParameter(wallpaperItemArr, "<set-?>");
        this.array = wallpaperItemArr;
    }

    public final void setCategory(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.category = str;
    }

    public final void setLink(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.link = str;
    }

    public final void setRealPosition(int i) {
        this.realPosition = i;
    }

    public final void setUrlPhoto(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.urlPhoto = str;
    }
}
