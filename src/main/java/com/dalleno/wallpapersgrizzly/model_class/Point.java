/*
 * Builds a fixed list of country points, each with its own list of city points, from string
 * resources that AppUtils looks up by name. Countries get ids 0 to 14 in code order; each city
 * gets a derived id, a name with that id appended, and a random latency, so two calls give
 * different city ids and latencies. A shared DiffUtil callback matches points by id. The string
 * and list setters reject null.
 */
package com.dalleno.wallpapersgrizzly.model_class;

import android.content.Context;

import androidx.recyclerview.widget.DiffUtil;

import com.dalleno.wallpapersgrizzly.AppUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import java.util.ArrayList;

public final class Point {
    public static final Companion Companion = new Companion(null);
    /**
     * Items match only on id and contents always compare equal, so a diff never reports a point
     * with an unchanged id as changed, even if its name or latency differs. It can be swapped
     * through the companion setter.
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
            // Objects of any other type never match, even each other.
            if ((oldItem instanceof Point) && (newItem instanceof Point)) {
                return ((Point) oldItem).id == ((Point) newItem).id;
            }
            return false;
        }
    };
    private int id;
    private String name = "";
    /**
     * Defaults match the first country code "all" and the top of the 2 to 4 latency range given to
     * cities.
     */
    private String code = "all";
    private int latency = 4;
    private ArrayList<Point> pointCities = new ArrayList<>();

    public static final class Companion {

        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final DiffUtil.ItemCallback<Object> getDIFF_CALLBACK() {
            return Point.DIFF_CALLBACK;
        }

        public static final ArrayList<Point> getPoints(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // The loop reads exactly 15 entries by index, so this array must keep at least 15
            // codes; its position becomes each country's id.
            String[] codes = {"all", "us", "de", "ca", "ch", "gb", "fr", "es", "it", "nl", "se", "au", "br", "jp", "kr"};
            ArrayList<Point> arrayList = new ArrayList<>();
            for (int i = 0; i < 15; i++) {
                String str = codes[i];
                // For index 2 this reads the resources country_cities_de and country_de.
                String[] stringArrayByName = AppUtils.getStringArrayByName(context, "country_cities_" + str);
                Point point = new Point();
                point.setId(i);
                point.setName(AppUtils.getStringByName(context, "country_" + str));
                point.setCode(str);
                // Worked id: country index 2, city index 3 and random digit 7 give 200 + 30 + 7 =
                // 237, and the city name ends in " - 237".
                for (int j = 0; j < stringArrayByName.length; j++) {
                    // city id: country index, city index and a random last digit
                    int cityId = (i * 100) + (j * 10) + kotlin.ranges.RangesKt.random(new IntRange(0, 9), kotlin.random.Random.Default);
                    Point cityPoint = new Point();
                    cityPoint.setId(cityId);
                    cityPoint.setName(stringArrayByName[j] + " - " + cityId);
                    cityPoint.setCode(str);
                    // Drawn from 2 to 4 inclusive, separately for each city.
                    cityPoint.setLatency(kotlin.ranges.RangesKt.random(new IntRange(2, 4), kotlin.random.Random.Default));
                    // The getter returns the country's own list object, so this adds straight into
                    // it.
                    point.getPointCities().add(cityPoint);
                }
                arrayList.add(point);
            }
            return arrayList;
        }

        /**
         * Replaces the callback that every later getDIFF_CALLBACK call returns.
         */
        public final void setDIFF_CALLBACK(DiffUtil.ItemCallback<Object> callback) {
            Intrinsics.checkNotNullParameter(callback, "<set-?>");
            Point.DIFF_CALLBACK = callback;
        }
    }

    public final String getCode() {
        return this.code;
    }

    public final int getId() {
        return this.id;
    }

    public final int getLatency() {
        return this.latency;
    }

    public final String getName() {
        return this.name;
    }

    public final ArrayList<Point> getPointCities() {
        return this.pointCities;
    }

    public final void setCode(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.code = str;
    }

    public final void setId(int i) {
        this.id = i;
    }

    public final void setLatency(int i) {
        this.latency = i;
    }

    public final void setName(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.name = str;
    }

    public final void setPointCities(ArrayList<Point> arrayList) {
        Intrinsics.checkNotNullParameter(arrayList, "<set-?>");
        this.pointCities = arrayList;
    }
}
