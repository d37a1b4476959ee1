/*
 * Stateless singleton factory that creates its component by passing the container to
 * c_2.access$300, which builds a c_2.
 */
package com.google.firebase.p;

final class b_2 implements com.google.firebase.components.ComponentFactory {
  private static final b_2 a = new b_2();

  private b_2() {}

  public static com.google.firebase.components.ComponentFactory b() {
    return a;
  }

  @Override
  public Object create(com.google.firebase.components.ComponentContainer container) {
    return c_2.access$300(container);
  }
}
