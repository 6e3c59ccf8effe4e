package app.context;

import app.notify.NotificationPresenter;

public final class ResourceProviderFactory implements h.a.a {
  public final ContextHolder module;

  public ResourceProviderFactory(ContextHolder module) {
    this.module = module;
  }

  @Override
  public Object get() {
    // A new NotificationPresenter per call. A null module throws NullPointerException when its
    // context is read.
    NotificationPresenter presenter = new NotificationPresenter(module.context);
    e.d.d.m.w.h_2.n(presenter, "Cannot return null from a non-@Nullable @Provides method");
    return presenter;
  }
}
