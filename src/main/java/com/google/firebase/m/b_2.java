/*
 * Stateless singleton ComponentFactory that builds its component by passing the container to
 * d_2.access$300; b() returns the shared instance.
 */
package com.google.firebase.m;

import com.google.firebase.components.ComponentFactory;

final class b_2 implements ComponentFactory {
  private static final b_2 a = new b_2();

  private b_2() {}

  public static ComponentFactory b() {
    return a;
  }

  @Override
  public Object create(com.google.firebase.components.ComponentContainer container) {
    return d_2.access$300(container);
  }
}
