/*
 * Supplies an AppPreferencesStore built from the module's context and a JsonSerializer taken from
 * the injected provider.
 */
package app.context;

import app.api.JsonSerializer;
import app.api2.AppPreferencesStore;

public final class JsonStoreFactory implements javax.inject.Provider {
  public final ContextHolder module;

  public final javax.inject.Provider<JsonSerializer> jsonParserProvider;

  public JsonStoreFactory(ContextHolder module, javax.inject.Provider<JsonSerializer> jsonParserProvider) {
    this.module = module;
    this.jsonParserProvider = jsonParserProvider;
  }

  @Override
  public Object get() {
    // The serializer is fetched on every get call, before the context is read, so with a null
    // module the provider has already run when get throws.
    JsonSerializer jsonParser = jsonParserProvider.get();
    AppPreferencesStore store = new AppPreferencesStore(module.context, jsonParser);
    dagger.internal.Preconditions.checkNotNull(store, "Cannot return null from a non-@Nullable @Provides method");
    return store;
  }
}
