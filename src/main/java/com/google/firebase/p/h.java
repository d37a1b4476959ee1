package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.q;

public class h {

  /**
   * The version is fixed when the component is registered.
   */
  public static com.google.firebase.components.d_2<?> a(String libraryName, String version) {
    return com.google.firebase.components.d_2.g(f_2.a(libraryName, version), f_2.class);
  }

  /**
   * Here the version is computed later from the Context by the extractor, so the component must
   * declare Context as a dependency.
   */
  public static com.google.firebase.components.d_2<?> b(
      String libraryName, a<Context> extractor) {
    com.google.firebase.components.d_2.b_2 component = com.google.firebase.components.d_2.h(f_2.class);
    component.b(q.i(Context.class));
    component.e(g.b(libraryName, extractor));
    return component.c();
  }

  static f_2 access$300(String libraryName, a extractor, com.google.firebase.components.e_2 container) {
    return f_2.a(libraryName, extractor.a((Context) container.a(Context.class)));
  }

  public interface a<T> {
    String a(T t);
  }
}
