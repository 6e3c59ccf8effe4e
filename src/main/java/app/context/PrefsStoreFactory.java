/*
 * Supplies an AppInfoProviderImpl built from the module's context and a PrefsApi taken from the
 * injected provider, with a new object on each get call.
 */
package app.context;

import app.api.PrefsApi;
import app.api2.AppInfoProviderImpl;

public final class PrefsStoreFactory implements javax.inject.Provider {
  public final ContextHolder module;

  public final javax.inject.Provider<PrefsApi> prefsProvider;

  public PrefsStoreFactory(ContextHolder module, javax.inject.Provider<PrefsApi> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public Object get() {
    // Prefs are resolved before the context is read, so the provider runs even when the module is
    // null.
    PrefsApi prefs = prefsProvider.get();
    AppInfoProviderImpl appInfo = new AppInfoProviderImpl(module.context, prefs);
    dagger.internal.Preconditions.checkNotNull(appInfo, "Cannot return null from a non-@Nullable @Provides method");
    return appInfo;
  }
}
