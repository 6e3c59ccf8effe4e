/*
 * Supplies a RecommendationsPresenter whose seven collaborators each come from their own injected
 * provider. The held module adds nothing to the presenter; get only requires it to be non-null.
 * Each get call resolves every provider anew and builds a new presenter, so sharing across
 * presenters depends on the providers' own scoping.
 */
package app.di.factory;

import app.recommendations.RecommendationsPresenter;
import app.scheduler.work.WorkManagerApi;
import app.api.AdCallbacks;
import app.api.AnalyticsApi;
import app.api.AppInfoProvider;
import app.api.BackendApi;
import app.api.BoolSource;
import app.api.PrefsApi;
import app.context.ContextHolder;

public final class CoreServiceFactory implements javax.inject.Provider {
  public final ContextHolder module;

  public final javax.inject.Provider<BackendApi> backendProvider;

  public final javax.inject.Provider<AnalyticsApi> analyticsProvider;

  public final javax.inject.Provider<AdCallbacks> adsProvider;

  /**
   * Yields the BoolSource, which is passed fourth to the presenter.
   */
  public final javax.inject.Provider<BoolSource> networkProvider;

  public final javax.inject.Provider<PrefsApi> prefsProvider;

  public final javax.inject.Provider<AppInfoProvider> deviceUtilsProvider;

  public final javax.inject.Provider<WorkManagerApi> workManagerProvider;

  /**
   * The module and every provider are stored as given, with no null checks, so a null provider
   * fails only when get calls it.
   */
  public CoreServiceFactory(
      ContextHolder module,
      javax.inject.Provider<BackendApi> backendProvider,
      javax.inject.Provider<AnalyticsApi> analyticsProvider,
      javax.inject.Provider<AdCallbacks> adsProvider,
      javax.inject.Provider<BoolSource> networkProvider,
      javax.inject.Provider<PrefsApi> prefsProvider,
      javax.inject.Provider<AppInfoProvider> deviceUtilsProvider,
      javax.inject.Provider<WorkManagerApi> workManagerProvider) {
    this.module = module;
    this.backendProvider = backendProvider;
    this.analyticsProvider = analyticsProvider;
    this.adsProvider = adsProvider;
    this.networkProvider = networkProvider;
    this.prefsProvider = prefsProvider;
    this.deviceUtilsProvider = deviceUtilsProvider;
    this.workManagerProvider = workManagerProvider;
  }

  @Override
  public Object get() {
    // All seven providers are called in field order before the module check, so each one still
    // runs when get then throws for a null module.
    BackendApi backend = backendProvider.get();
    AnalyticsApi analytics = analyticsProvider.get();
    AdCallbacks adCallbacks = adsProvider.get();
    BoolSource boolSource = networkProvider.get();
    PrefsApi prefs = prefsProvider.get();
    AppInfoProvider deviceUtils = deviceUtilsProvider.get();
    WorkManagerApi workManager = workManagerProvider.get();
    // The module is required even though the presenter is built without it.
    if (module == null) {
      throw new NullPointerException();
    }
    // Argument order must match the presenter constructor.
    RecommendationsPresenter presenter =
        new RecommendationsPresenter(
            backend, analytics, adCallbacks, boolSource, prefs, deviceUtils, workManager);
    dagger.internal.Preconditions.checkNotNull(presenter, "Cannot return null from a non-@Nullable @Provides method");
    return presenter;
  }
}
