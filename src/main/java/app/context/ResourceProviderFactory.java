/*
 * Supplies a NotificationPresenter built from the module's context, creating a new presenter per
 * get call. A null module throws NullPointerException when get reads its context.
 */
package app.context;

import app.notify.NotificationPresenter;

public final class ResourceProviderFactory implements javax.inject.Provider {
  public final ContextHolder module;

  public ResourceProviderFactory(ContextHolder module) {
    this.module = module;
  }

  @Override
  public Object get() {
    NotificationPresenter presenter = new NotificationPresenter(module.context);
    dagger.internal.Preconditions.checkNotNull(presenter, "Cannot return null from a non-@Nullable @Provides method");
    return presenter;
  }
}
