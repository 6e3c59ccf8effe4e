/*
 * Supplies a ForegroundNotifier built from the module's context, constructing a new notifier on
 * each get call. A null module throws NullPointerException when get reads its context.
 */
package app.context;

import app.notify.ForegroundNotifier;

public final class ResourceHolderFactory implements javax.inject.Provider {
  public final ContextHolder module;

  public ResourceHolderFactory(ContextHolder module) {
    this.module = module;
  }

  @Override
  public Object get() {
    ForegroundNotifier notifier = new ForegroundNotifier(module.context);
    dagger.internal.Preconditions.checkNotNull(notifier, "Cannot return null from a non-@Nullable @Provides method");
    return notifier;
  }
}
