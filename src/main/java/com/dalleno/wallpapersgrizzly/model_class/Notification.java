/*
 * Pairs a notification title string resource with an icon drawable. The companion's
 * getNotification turns an integer selector into one of four such pairs, or into null for any
 * value it does not know. A built pair cannot be changed.
 */
package com.dalleno.wallpapersgrizzly.model_class;

import com.dalleno.wallpapersgrizzly.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Notification {

    public static final Companion Companion = new Companion(null);
    private final int title;
    private final int icon;

    public Notification(int title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public final int getIcon() {
        return this.icon;
    }

    public final int getTitle() {
        return this.title;
    }

    public static final class Companion {

        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Traced through the nested checks: 8 gives the good-morning pair, 11 and 17 both reach
         * the we-miss-you pair, 14 gives nice-day and 20 gives good-evening; any other value, such
         * as 9, returns null, so callers must check the result.
         */
        public final Notification getNotification(int i) {
            if (i != 8) {
                if (i != 11) {
                    if (i == 14) {
                        return new Notification(R.string.notification_nice_day, R.drawable.ic_day);
                    }
                    if (i != 17) {
                        if (i == 20) {
                            return new Notification(R.string.notification_good_evening, R.drawable.ic_evening);
                        }
                        return null;
                    }
                }
                return new Notification(R.string.notification_we_miss_you, R.drawable.ic_cup);
            }
            return new Notification(R.string.notification_good_morning, R.drawable.ic_morning);
        }
    }
}
