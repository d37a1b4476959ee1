/*
 * Provider created through the static a(context); each get() returns d_2.access$400 applied to the
 * stored Context.
 */
package com.google.firebase.m;

import android.content.Context;

final class a implements com.google.firebase.inject.Provider {
  private final Context a;

  private a(Context context) {
    this.a = context;
  }

  public static com.google.firebase.inject.Provider a(Context context) {
    return new a(context);
  }

  @Override
  public Object get() {
    return d_2.access$400(a);
  }
}
