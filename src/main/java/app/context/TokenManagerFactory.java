/*
 * Supplies a GameRepository built from the module's context, an AppInfoProvider and a
 * StringCallback, each of the last two taken from its own provider. Each get call resolves both
 * providers, app info first, and builds a new repository.
 */
package app.context;

import app.api.AppInfoProvider;
import app.api.StringCallback;
import app.api2.GameRepository;

public final class TokenManagerFactory implements javax.inject.Provider {
  public final ContextHolder module;

  public final javax.inject.Provider<AppInfoProvider> deviceUtilsProvider;

  public final javax.inject.Provider<StringCallback> tokenHelperProvider;

  public TokenManagerFactory(
      ContextHolder module,
      javax.inject.Provider<AppInfoProvider> deviceUtilsProvider,
      javax.inject.Provider<StringCallback> tokenHelperProvider) {
    this.module = module;
    this.deviceUtilsProvider = deviceUtilsProvider;
    this.tokenHelperProvider = tokenHelperProvider;
  }

  @Override
  public Object get() {
    AppInfoProvider deviceUtils = deviceUtilsProvider.get();
    StringCallback tokenHelper = tokenHelperProvider.get();
    // The argument order is context, app info, callback. Both providers have been called before
    // module.context is read, so a null module fails only after them.
    GameRepository repository = new GameRepository(module.context, deviceUtils, tokenHelper);
    dagger.internal.Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable @Provides method");
    return repository;
  }
}
