/*
 * Mutable id and locale pair; the locale starts as "all", the same code Point uses for its first
 * entry, and both setters reject null.
 */
package com.dalleno.wallpapersgrizzly.model_class;

import kotlin.jvm.internal.Intrinsics;

public final class VpnConfig {
    private String id = "";
    private String locale = "all";

    public final String getId() {
        return id;
    }

    public final String getLocale() {
        return locale;
    }

    public final void setId(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        id = str;
    }

    public final void setLocale(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        locale = str;
    }
}
