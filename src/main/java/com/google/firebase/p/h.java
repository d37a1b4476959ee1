/*
 * Helpers that build components contributing an f_2 into a set. a(...) uses a fixed version
 * string. b(...) declares a Context dependency and, through g's factory and access$300, computes
 * the second value by applying the extractor to the container's Context when the component is
 * created.
 */
package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.Dependency;

public class h {

  public static com.google.firebase.components.Component<?> a(String libraryName, String version) {
    return com.google.firebase.components.Component.intoSet(f_2.a(libraryName, version), f_2.class);
  }

  public static com.google.firebase.components.Component<?> b(
      String libraryName, a<Context> extractor) {
    com.google.firebase.components.Component.Builder component = com.google.firebase.components.Component.intoSetBuilder(f_2.class);
    // Declaring Context here is what lets the factory request it from the container in access$300.
    component.add(Dependency.required(Context.class));
    component.factory(g.b(libraryName, extractor));
    return component.build();
  }

  static f_2 access$300(String libraryName, a extractor, com.google.firebase.components.ComponentContainer container) {
    return f_2.a(libraryName, extractor.a(container.get(Context.class)));
  }

  public interface a<T> {
    String a(T t);
  }
}
