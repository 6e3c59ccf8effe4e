package app.context;

import app.receiver.PackageChangeReceiver;
import app.api.PrefsApi;

public final class PrefsRepositoryFactory implements h.a.a {
  public final ContextHolder module;

  public final h.a.a<PrefsApi> prefsProvider;

  public PrefsRepositoryFactory(ContextHolder module, h.a.a<PrefsApi> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public Object get() {
    PrefsApi prefs = prefsProvider.get();
    // Returns a fresh PackageChangeReceiver per call. A null module throws NullPointerException
    // here, after the prefs provider has already run.
    PackageChangeReceiver receiver = new PackageChangeReceiver(module.context, prefs);
    e.d.d.m.w.h_2.n(receiver, "Cannot return null from a non-@Nullable @Provides method");
    return receiver;
  }
}
