package com.dalleno.wallpapersgrizzly.model_class;

import androidx.recyclerview.widget.DiffUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One wallpaper as parsed from the API. Every field has a default, so parsing "{}" gives no nulls.
 */
public final class WallpaperItem implements Serializable {
    /**
     * Items match when their covers are equal. Contents always count as equal.
     */
    public static DiffUtil.ItemCallback<Object> DIFF_CALLBACK = new DiffUtil.ItemCallback<Object>() {

        @Override
        public boolean areContentsTheSame(Object oldItem, Object newItem) {
            // Always equal, so an item whose cover still matches is never redrawn for changed
            // fields.
            return true;
        }

        @Override
        public boolean areItemsTheSame(Object oldItem, Object newItem) {
            // Any other object never matches, not even itself, so such entries are removed and
            // inserted again on every diff.
            if ((oldItem instanceof WallpaperItem) && (newItem instanceof WallpaperItem)) {
                // cover must not be null here, since equals is called on it.
                return ((WallpaperItem) oldItem).getCover().equals(((WallpaperItem) newItem).getCover());
            }
            return false;
        }
    };
    private String cover = "";
    /**
     * Server path of the image or video; empty for a 3D wallpaper.
     */
    private String image = "";
    /**
     * Server paths of the 3D layers; empty for other wallpapers.
     */
    private String[] images3d = new String[0];
    /**
     * savedImage and savedImages3d hold local paths after saving, relative to filesDir, which is
     * how the wallpaper services read them.
     */
    private String savedImage = "";
    private ArrayList<String> savedImages3d = new ArrayList<>();
    /**
     * One of the StateKt strings.
     */
    private String state = StateKt.NOT_INIT;
    private int realPosition;

    public final String getCover() {
        return this.cover;
    }

    public final String getImage() {
        return this.image;
    }

    public final String[] getImages3d() {
        return this.images3d;
    }

    public final int getRealPosition() {
        return this.realPosition;
    }

    public final String getSavedImage() {
        return this.savedImage;
    }

    public final ArrayList<String> getSavedImages3d() {
        return this.savedImages3d;
    }

    public final String getState() {
        return this.state;
    }

    public final void setImage(String str) {
        this.image = str;
    }

    public final void setImages3d(String[] strArr) {
        this.images3d = strArr;
    }

    public final void setRealPosition(int i) {
        this.realPosition = i;
    }

    public final void setSavedImage(String str) {
        this.savedImage = str;
    }

    public final void setState(String str) {
        this.state = str;
    }
}
