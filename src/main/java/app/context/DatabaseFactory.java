/*
 * Supplies a WorkManagerImpl built from the module's context, creating a new instance on every get
 * call. A null module fails with NullPointerException when its context is read.
 */
package app.context;

import app.scheduler.work.WorkManagerImpl;

public final class DatabaseFactory implements javax.inject.Provider {
  public final ContextHolder module;

  public DatabaseFactory(ContextHolder module) {
    this.module = module;
  }

  @Override
  public Object get() {
    WorkManagerImpl workManager = new WorkManagerImpl(module.context);
    dagger.internal.Preconditions.checkNotNull(workManager, "Cannot return null from a non-@Nullable @Provides method");
    return workManager;
  }
}
