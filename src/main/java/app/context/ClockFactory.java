/*
 * Supplies a ConnectivityMonitor built from the module's context, creating a new monitor on each
 * get call. A null module throws NullPointerException when its context is read.
 */
package app.context;

import app.api2.ConnectivityMonitor;

public final class ClockFactory implements javax.inject.Provider {
  public final ContextHolder module;

  public ClockFactory(ContextHolder module) {
    this.module = module;
  }

  @Override
  public Object get() {
    ConnectivityMonitor monitor = new ConnectivityMonitor(module.context);
    dagger.internal.Preconditions.checkNotNull(monitor, "Cannot return null from a non-@Nullable @Provides method");
    return monitor;
  }
}
