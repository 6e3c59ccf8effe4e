package app.context;

import app.api.JsonSerializer;
import app.api2.AppPreferencesStore;

public final class JsonStoreFactory implements h.a.a {
  public final ContextHolder module;

  public final h.a.a<JsonSerializer> jsonParserProvider;

  public JsonStoreFactory(ContextHolder module, h.a.a<JsonSerializer> jsonParserProvider) {
    this.module = module;
    this.jsonParserProvider = jsonParserProvider;
  }

  @Override
  public Object get() {
    JsonSerializer jsonParser = jsonParserProvider.get();
    // Each call builds a new AppPreferencesStore. The serializer provider runs first, so a null
    // module fails only after it.
    AppPreferencesStore store = new AppPreferencesStore(module.context, jsonParser);
    e.d.d.m.w.h_2.n(store, "Cannot return null from a non-@Nullable @Provides method");
    return store;
  }
}
