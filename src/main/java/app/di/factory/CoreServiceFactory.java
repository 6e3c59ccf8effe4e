package app.di.factory;

import app.recommendations.RecommendationsPresenter;
import app.scheduler.work.WorkManagerApi;
import app.api.AdCallbacks;
import app.api.AnalyticsApi;
import app.api.AppInfoProvider;
import app.api.BackendApi;
import app.api.BoolSource;
import app.api.PrefsApi;

/**
 * Builds a new RecommendationsPresenter on every get call from seven providers. The module is
 * checked, but it is never passed to the presenter.
 */
public final class CoreServiceFactory implements h.a.a {
  public final ProvidersModule module;

  public final h.a.a<BackendApi> loggerProvider;

  public final h.a.a<AnalyticsApi> analyticsProvider;

  public final h.a.a<AdCallbacks> cacheProvider;

  public final h.a.a<BoolSource> networkProvider;

  public final h.a.a<PrefsApi> prefsProvider;

  public final h.a.a<AppInfoProvider> deviceUtilsProvider;

  public final h.a.a<WorkManagerApi> storageProvider;

  public CoreServiceFactory(
      ProvidersModule module,
      h.a.a<BackendApi> loggerProvider,
      h.a.a<AnalyticsApi> analyticsProvider,
      h.a.a<AdCallbacks> cacheProvider,
      h.a.a<BoolSource> networkProvider,
      h.a.a<PrefsApi> prefsProvider,
      h.a.a<AppInfoProvider> deviceUtilsProvider,
      h.a.a<WorkManagerApi> storageProvider) {
    this.module = module;
    this.loggerProvider = loggerProvider;
    this.analyticsProvider = analyticsProvider;
    this.cacheProvider = cacheProvider;
    this.networkProvider = networkProvider;
    this.prefsProvider = prefsProvider;
    this.deviceUtilsProvider = deviceUtilsProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public Object get() {
    // All seven providers are resolved before the module check, so a null module fails only after
    // each provider's get has run.
    BackendApi backend = loggerProvider.get();
    AnalyticsApi analytics = analyticsProvider.get();
    AdCallbacks adCallbacks = cacheProvider.get();
    BoolSource boolSource = networkProvider.get();
    PrefsApi prefs = prefsProvider.get();
    AppInfoProvider deviceUtils = deviceUtilsProvider.get();
    WorkManagerApi workManager = storageProvider.get();
    // The module is required even though the presenter is built without it.
    if (module == null) {
      throw new NullPointerException();
    }
    // Argument order must match the presenter constructor. Field names differ from the types they
    // supply, so go by each type parameter.
    RecommendationsPresenter presenter =
        new RecommendationsPresenter(
            backend, analytics, adCallbacks, boolSource, prefs, deviceUtils, workManager);
    e.d.d.m.w.h_2.n(presenter, "Cannot return null from a non-@Nullable @Provides method");
    return presenter;
  }
}
