/*
 * Supplies a PackageChangeReceiver built from the module's context and a PrefsApi from the
 * injected provider. Each get call fetches prefs again and constructs a new receiver.
 */
package app.context;

import app.receiver.PackageChangeReceiver;
import app.api.PrefsApi;

public final class PrefsRepositoryFactory implements javax.inject.Provider {
  public final ContextHolder module;

  public final javax.inject.Provider<PrefsApi> prefsProvider;

  public PrefsRepositoryFactory(ContextHolder module, javax.inject.Provider<PrefsApi> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public Object get() {
    PrefsApi prefs = prefsProvider.get();
    // By this point the prefs provider has already run, even when a null module makes this line
    // throw.
    PackageChangeReceiver receiver = new PackageChangeReceiver(module.context, prefs);
    dagger.internal.Preconditions.checkNotNull(receiver, "Cannot return null from a non-@Nullable @Provides method");
    return receiver;
  }
}
