/*
 * b() registers a component of type f_2 that needs a Context and the set of e_2 instances. Its
 * factory, b_2, calls access$300, which builds a d_2 from the container. Storage is reached
 * through a Lazy around the provider from a.a(context), so it is created on the first get. The
 * method a(String) reads two booleans from that storage using one timestamp and maps them to one
 * of four a values.
 */
package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d_2 implements f_2 {
  private static final ThreadFactory c = c_2.a();
  private com.google.firebase.inject.Provider<g> a_4;
  private final Executor b;

  /**
   * Core size 0, at most one thread and an unbounded queue mean tasks run one at a time on a
   * single thread, which ends after 30 seconds idle.
   */
  d_2(Context context, Set<e_2> heartbeatInfos) {
    this(
        new Lazy(com.google.firebase.m.a.a(context)), heartbeatInfos,
        new ThreadPoolExecutor(
            0,
            1,
            30L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            c));
  }

  d_2(com.google.firebase.inject.Provider<g> storageProvider, Set<e_2> infoProviders, Executor executor) {
    this.a_4 = storageProvider;
    this.b = executor;
  }

  public static com.google.firebase.components.Component<f_2> b() {
    com.google.firebase.components.Component.Builder builder = com.google.firebase.components.Component.builder(f_2.class);
    builder.add(Dependency.required(Context.class));
    builder.add(Dependency.setOf(e_2.class));
    builder.factory(b_2.b());
    return builder.build();
  }

  static f_2 access$300(com.google.firebase.components.ComponentContainer container) {
    return new d_2(container.get(Context.class), container.setOf(e_2.class));
  }

  static g access$400(Context context) {
    return g.a(context);
  }

  static Thread access$500(Runnable runnable) {
    return new Thread(runnable, "heartbeat-information-executor");
  }

  @Override
  public a a(String heartbeatPrefix) {
    long now = System.currentTimeMillis();

    boolean shouldSendSdkHeartbeat = a_4.get().d(heartbeatPrefix, now);
    boolean shouldSendGlobalHeartbeat = a_4.get().c(now);

    // Both true gives COMBINED. For example, SDK true with global false gives SDK, and both false
    // gives NONE.
    if (shouldSendSdkHeartbeat && shouldSendGlobalHeartbeat) {
      return a.COMBINED;
    } else if (shouldSendGlobalHeartbeat) {
      return a.GLOBAL;
    } else if (shouldSendSdkHeartbeat) {
      return a.SDK;
    } else {
      return a.NONE;
    }
  }
}
