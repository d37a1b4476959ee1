package com.google.firebase.p;

/**
 * One shared stateless instance that creates c_2 from a component container.
 */
final class b_2 implements com.google.firebase.components.h {
  private static final b_2 a = new b_2();

  private b_2() {}

  public static com.google.firebase.components.h b() {
    return a;
  }

  @Override
  public Object a(com.google.firebase.components.e_2 container) {
    return c_2.access$300(container);
  }
}
