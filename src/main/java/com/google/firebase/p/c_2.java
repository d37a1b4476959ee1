/*
 * Builds, once at construction, a string of space-separated "b/c" pairs from the injected f_2 set.
 * Each a() call returns that string, plus pairs from the controller's current set when it has any.
 */
package com.google.firebase.p;

import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements i {
  private final String a;
  private final d_2 b;

  c_2(Set<f_2> sdks, d_2 controller) {
    a = d(sdks);
    b = controller;
  }

  public static com.google.firebase.components.Component<i> b() {
    com.google.firebase.components.Component.Builder builder = com.google.firebase.components.Component.builder(i.class);
    builder.add(Dependency.setOf(f_2.class));
    builder.factory(b_2.b());
    return builder.build();
  }

  static i access$300(com.google.firebase.components.ComponentContainer container) {
    return new c_2(container.setOf(f_2.class), d_2.a());
  }

  /**
   * Joins pairs with single spaces and no trailing space, so two entries give "x/1 y/2" and an
   * empty set gives an empty string.
   */
  private static String d(Set<f_2> sdks) {
    StringBuilder builder = new StringBuilder();
    for (Iterator<f_2> iterator = sdks.iterator(); iterator.hasNext(); ) {
      f_2 info = iterator.next();
      builder.append(info.b()).append('/').append(info.c());
      if (iterator.hasNext()) {
        builder.append(' ');
      }
    }
    return builder.toString();
  }

  @Override
  public String a() {
    // If the controller has entries but the cached string is empty, the result starts with a
    // space.
    if (b.b().isEmpty()) {
      return a;
    } else {
      return a + ' ' + d(b.b());
    }
  }
}
