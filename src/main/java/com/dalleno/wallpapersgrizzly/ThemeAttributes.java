package com.dalleno.wallpapersgrizzly;

/** Attribute ids used to obtain styled attributes. */
public final class ThemeAttributes {
  /**
   * Holds a single raw attribute id, so index 0 is its only entry.
   */
  public static final int[] themeAttrs = {2130969332};
}
