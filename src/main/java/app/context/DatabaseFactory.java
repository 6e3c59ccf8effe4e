package app.context;

import app.scheduler.work.WorkManagerImpl;

public final class DatabaseFactory implements h.a.a {
  public final ContextHolder module;

  public DatabaseFactory(ContextHolder module) {
    this.module = module;
  }

  @Override
  public Object get() {
    WorkManagerImpl workManager = new WorkManagerImpl(module.context);
    e.d.d.m.w.h_2.n(workManager, "Cannot return null from a non-@Nullable @Provides method");
    return workManager;
  }
}
