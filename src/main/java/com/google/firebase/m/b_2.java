package com.google.firebase.m;

import com.google.firebase.components.h;

/**
 * One shared stateless instance that builds d_2 from the component container.
 */
final class b_2 implements h {
  private static final b_2 a = new b_2();

  private b_2() {}

  public static h b() {
    return a;
  }

  @Override
  public Object a(com.google.firebase.components.e_2 container) {
    return d_2.access$300(container);
  }
}
