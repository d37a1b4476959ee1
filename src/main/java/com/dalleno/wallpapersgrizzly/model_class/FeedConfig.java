/*
 * Mutable holder for one feed's settings: a category key, a type, a link, a tag prefix and a
 * column count, each read and written through its own getter and setter. The string setters reject
 * null with an exception, and every string starts non-null, so these fields stay non-null. Column
 * takes any int with no range check.
 */
package com.dalleno.wallpapersgrizzly.model_class;

import kotlin.jvm.internal.Intrinsics;

public final class FeedConfig {
    private String tagPrefix = "";
    /**
     * Starts equal to FeedConfigKt.WALLPAPER_ITEM; the other string fields start empty and column
     * starts at 1.
     */
    private String cat = "wallpaper_item";
    private String type = "";
    private String link = "";
    private int column = 1;

    public final String getCat() {
        return cat;
    }

    public final int getColumn() {
        return column;
    }

    public final String getLink() {
        return link;
    }

    public final String getTagPrefix() {
        return tagPrefix;
    }

    public final String getType() {
        return type;
    }

    public final void setCat(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        cat = str;
    }

    public final void setColumn(int i) {
        column = i;
    }

    public final void setLink(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        link = str;
    }

    public final void setTagPrefix(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        tagPrefix = str;
    }

    public final void setType(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        type = str;
    }
}
