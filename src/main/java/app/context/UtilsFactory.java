package app.context;

import app.api2.GsonSerializer;

/**
 * Supplies a new GsonSerializer on every get call. Nothing from the holder is used beyond the null
 * check.
 */
public final class UtilsFactory implements javax.inject.Provider {
  public final ContextHolder module;

  public UtilsFactory(ContextHolder module) {
    this.module = module;
  }

  @Override
  public Object get() {
    // The module is required even though the serializer is built without it.
    if (module == null) {
      throw new NullPointerException();
    }
    GsonSerializer serializer = new GsonSerializer();
    dagger.internal.Preconditions.checkNotNull(serializer, "Cannot return null from a non-@Nullable @Provides method");
    return serializer;
  }
}
