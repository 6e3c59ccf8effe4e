package app.context;

import app.api2.RemoteConfigImpl;

public final class SettingsFactory implements javax.inject.Provider {
  public final ContextHolder module;

  public SettingsFactory(ContextHolder module) {
    this.module = module;
  }

  @Override
  public Object get() {
    // The module is required even though the config is built without it.
    if (module == null) {
      throw new NullPointerException();
    }
    // A new RemoteConfigImpl on every call. The holder is checked above but not otherwise read.
    RemoteConfigImpl remoteConfig = new RemoteConfigImpl();
    dagger.internal.Preconditions.checkNotNull(remoteConfig, "Cannot return null from a non-@Nullable @Provides method");
    return remoteConfig;
  }
}
