package app.context;

import app.navigation.dialog.LottieDialogManager;

/**
 * Supplies a new LottieDialogManager on each get call. The holder's context is never read.
 */
public final class ImageHelperFactory implements javax.inject.Provider {
  public final ContextHolder module;

  public ImageHelperFactory(ContextHolder module) {
    this.module = module;
  }

  @Override
  public Object get() {
    // The module is required even though the manager is built without it.
    if (module == null) {
      throw new NullPointerException();
    }
    LottieDialogManager manager = new LottieDialogManager();
    dagger.internal.Preconditions.checkNotNull(manager, "Cannot return null from a non-@Nullable @Provides method");
    return manager;
  }
}
