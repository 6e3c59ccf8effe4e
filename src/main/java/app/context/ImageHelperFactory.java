package app.context;

import app.navigation.dialog.LottieDialogManager;

/**
 * Supplies a new LottieDialogManager on each get call. The holder's context is never read.
 */
public final class ImageHelperFactory implements h.a.a {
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
    e.d.d.m.w.h_2.n(manager, "Cannot return null from a non-@Nullable @Provides method");
    return manager;
  }
}
