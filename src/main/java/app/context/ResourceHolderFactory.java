package app.context;

import app.notify.ForegroundNotifier;

public final class ResourceHolderFactory implements h.a.a {
  public final ContextHolder module;

  public ResourceHolderFactory(ContextHolder module) {
    this.module = module;
  }

  @Override
  public Object get() {
    // A new ForegroundNotifier per call. A null module throws NullPointerException when its
    // context is read.
    ForegroundNotifier notifier = new ForegroundNotifier(module.context);
    e.d.d.m.w.h_2.n(notifier, "Cannot return null from a non-@Nullable @Provides method");
    return notifier;
  }
}
