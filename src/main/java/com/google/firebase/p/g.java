/*
 * Factory returned by h.b. It keeps a name and an h.a extractor and, on create, hands both plus
 * the container to h.access$300.
 */
package com.google.firebase.p;

import android.content.Context;

final class g implements com.google.firebase.components.ComponentFactory {
  private final String a;
  private final h.a b;

  private g(String name, h.a extractor) {
    this.a = name;
    this.b = extractor;
  }

  public static com.google.firebase.components.ComponentFactory b(String name, h.a extractor) {
    return new g(name, extractor);
  }

  @Override
  public Object create(com.google.firebase.components.ComponentContainer container) {
    return h.access$300(a, b, container);
  }
}
