/*
 * Supplies an AnalyticsImpl built from the module's context. Each call to get constructs a new
 * instance, so nothing is cached between calls.
 */
package app.context;

import app.api2.AnalyticsImpl;

public final class AppInfoFactory implements javax.inject.Provider {
  public final ContextHolder module;

  public AppInfoFactory(ContextHolder module) {
    this.module = module;
  }

  @Override
  public Object get() {
    AnalyticsImpl analytics = new AnalyticsImpl(module.context);
    dagger.internal.Preconditions.checkNotNull(analytics, "Cannot return null from a non-@Nullable @Provides method");
    return analytics;
  }
}
