/*
 * Returns the running Kotlin standard library version string, or null when Kotlin classes are
 * absent.
 */
package com.google.firebase.p;

public final class e_2 {

    public static String a() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError ex) {
            return null;
        }
    }
}
