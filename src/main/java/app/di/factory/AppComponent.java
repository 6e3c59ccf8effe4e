/*
 * Wires every app service from one ContextHolder and hands them out through getters and inject
 * methods. The constructor builds providers in dependency order, passing earlier providers into
 * later factories; DoubleCheck makes each wrapped one build on its first get and return that
 * instance afterwards, so nothing is created until asked for. Presenters are not cached:
 * getLauncherPresenterProvider and the fragment inject methods build one per call from the shared
 * services. The inject methods assign fragment and service fields directly, so they must run
 * before those fields are read.
 */
package app.di.factory;

import app.api.AdCallbacks;
import app.api.AnalyticsApi;
import app.api.AppInfoProvider;
import app.api.BackendApi;
import app.api.BoolSource;
import app.api.EventSink;
import app.api.JsonSerializer;
import app.api.NotificationApi;
import app.api.PrefsApi;
import app.api.Refreshable;
import app.api.RemoteConfigApi;
import app.api.StringCallback;
import app.context.AppInfoFactory;
import app.context.ClockFactory;
import app.context.ConfigServiceFactory;
import app.context.ContextHolder;
import app.context.DatabaseFactory;
import app.context.ImageHelperFactory;
import app.context.JsonStoreFactory;
import app.context.MessagingServiceFactory;
import app.context.PrefsRepositoryFactory;
import app.context.PrefsStoreFactory;
import app.context.ResourceHolderFactory;
import app.context.ResourceProviderFactory;
import app.context.SettingsFactory;
import app.context.TokenManagerFactory;
import app.context.UtilsFactory;
import app.detail.ExploreFragment;
import app.detail.ExplorePresenter;
import app.game.details.GameDetailsPresenter;
import app.game.details.MoreFragment;
import app.launcher.LauncherPresenter;
import app.navigation.dialog.DialogContract;
import app.recommendations.RecommendationsFragment;
import app.recommendations.RecommendationsPresenter;
import app.scheduler.work.WorkManagerApi;
import com.belvania.firebase.service.AppPackageEventService;
import com.belvania.firebase.service.GameLauncherStartService;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

/**
 * The app's one dependency graph, written by hand in the form Dagger generates: each service is
 * made once by its factory and shared (DoubleCheck), each presenter is new on every request.
 * App builds it once from a ContextHolder; everything else gets that one through
 * builder().app(appComponent).build().
 */
@SuppressWarnings("unchecked")
public final class AppComponent {
  private final Provider<JsonSerializer> jsonSerializerProvider;
  private final Provider<PrefsApi> prefsApiProvider;
  private final Provider<AnalyticsApi> analyticsApiProvider;
  private final Provider<BoolSource> networkProvider;
  private final Provider<RemoteConfigApi> remoteConfigProvider;
  private final Provider<AdCallbacks> adsProvider;
  private final Provider<WorkManagerApi> workManagerApiProvider;
  private final Provider<DialogContract> dialogProvider;
  private final Provider<AppInfoProvider> appInfoProviderProvider;
  private final Provider<StringCallback> tokenProvider;
  private final Provider<BackendApi> backendApiProvider;
  private final Provider<NotificationApi> notificationApiProvider;
  private final Provider<EventSink> eventSinkProvider;
  private final Provider<Refreshable> refreshableProvider;
  private final Provider<RecommendationsPresenter> recommendationsPresenterProvider;

  /**
   * Each provider is assigned before the factories that take it, e.g. jsonSerializerProvider
   * before the prefs store, and prefsApiProvider before the ad, app-info and refreshable
   * factories.
   */
  private AppComponent(ContextHolder module) {
    jsonSerializerProvider = DoubleCheck.provider(new UtilsFactory(module));
    prefsApiProvider = DoubleCheck.provider(new JsonStoreFactory(module, jsonSerializerProvider));
    // Analytics, network state and remote config come from AppInfoFactory, ClockFactory and
    // SettingsFactory, each needing only the module.
    analyticsApiProvider = DoubleCheck.provider(new AppInfoFactory(module));
    networkProvider = DoubleCheck.provider(new ClockFactory(module));
    remoteConfigProvider = DoubleCheck.provider(new SettingsFactory(module));
    // The ad callbacks take remote config, prefs and analytics, the same shared instances the rest
    // of the graph gets.
    adsProvider = DoubleCheck.provider(
        new ConfigServiceFactory(module, remoteConfigProvider, prefsApiProvider, analyticsApiProvider));
    workManagerApiProvider = DoubleCheck.provider(new DatabaseFactory(module));
    dialogProvider = DoubleCheck.provider(new ImageHelperFactory(module));
    appInfoProviderProvider = DoubleCheck.provider(new PrefsStoreFactory(module, prefsApiProvider));
    tokenProvider = DoubleCheck.provider(new MessagingServiceFactory(module));
    // The backend is built from the app-info and token providers.
    backendApiProvider = DoubleCheck.provider(
        new TokenManagerFactory(module, appInfoProviderProvider, tokenProvider));
    notificationApiProvider = DoubleCheck.provider(new ResourceHolderFactory(module));
    eventSinkProvider = DoubleCheck.provider(new ResourceProviderFactory(module));
    refreshableProvider = DoubleCheck.provider(new PrefsRepositoryFactory(module, prefsApiProvider));
    // Not wrapped in DoubleCheck, so no instance is cached here; every get goes through
    // CoreServiceFactory.
    recommendationsPresenterProvider = new CoreServiceFactory(module, backendApiProvider,
        analyticsApiProvider, adsProvider, networkProvider, prefsApiProvider,
        appInfoProviderProvider, workManagerApiProvider);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each of these getters returns the shared instance, creating it on its first call.
   */
  public Refreshable refreshable() {
    return refreshableProvider.get();
  }

  public BackendApi getBackendApi() {
    return backendApiProvider.get();
  }

  public AnalyticsApi getAnalyticsApi() {
    return analyticsApiProvider.get();
  }

  public PrefsApi getPrefsApi() {
    return prefsApiProvider.get();
  }

  public WorkManagerApi getWorkManagerApi() {
    return workManagerApiProvider.get();
  }

  public JsonSerializer getJsonSerializer() {
    return jsonSerializerProvider.get();
  }

  public EventSink getEventSink() {
    return eventSinkProvider.get();
  }

  public AppInfoProvider getAppInfoProvider() {
    return appInfoProviderProvider.get();
  }

  public DialogContract getDialog() {
    return dialogProvider.get();
  }

  /**
   * The services are resolved when get() is called, not when this method is; each get() gives a
   * new LauncherPresenter.
   */
  public Provider<LauncherPresenter> getLauncherPresenterProvider() {
    return () -> new LauncherPresenter(backendApiProvider.get(), analyticsApiProvider.get(),
        adsProvider.get(), networkProvider.get(), prefsApiProvider.get(),
        appInfoProviderProvider.get(), workManagerApiProvider.get());
  }

  /**
   * A new ExplorePresenter on each inject, built from the shared services; unlike the More page's
   * presenter it takes no AppInfoProvider.
   */
  public void inject(ExploreFragment fragment) {
    fragment.explorePresenter = new ExplorePresenter(backendApiProvider.get(),
        analyticsApiProvider.get(), adsProvider.get(), networkProvider.get(),
        prefsApiProvider.get(), workManagerApiProvider.get());
    fragment.analyticsAPI = analyticsApiProvider.get();
    fragment.dialog = dialogProvider.get();
  }

  /**
   * The GameDetailsPresenter also takes the AppInfoProvider, and is new on each inject.
   */
  public void inject(MoreFragment fragment) {
    fragment.morePresenter = new GameDetailsPresenter(backendApiProvider.get(),
        analyticsApiProvider.get(), adsProvider.get(), networkProvider.get(),
        prefsApiProvider.get(), appInfoProviderProvider.get(), workManagerApiProvider.get());
    fragment.analyticsApi = analyticsApiProvider.get();
    fragment.dialog = dialogProvider.get();
  }

  /**
   * This fragment gets no dialog; its presenter comes from the uncached provider.
   */
  public void inject(RecommendationsFragment fragment) {
    fragment.analyticsAPI = analyticsApiProvider.get();
    fragment.recomPresenter = recommendationsPresenterProvider.get();
  }

  /**
   * Sets five fields; GameLauncherStartService below gets only notification, backend and prefs.
   */
  public void injectAppPackageEventService(AppPackageEventService service) {
    service.foregroundNotifAPI = notificationApiProvider.get();
    service.localNotifAPI = eventSinkProvider.get();
    service.gamewayAPI = backendApiProvider.get();
    service.prefsAPI = prefsApiProvider.get();
    service.deviceUtilsAPI = appInfoProviderProvider.get();
  }

  public void injectGameLauncherStartService(GameLauncherStartService service) {
    service.foregroundNotifAPI = notificationApiProvider.get();
    service.gamewayAPI = backendApiProvider.get();
    service.prefsAPI = prefsApiProvider.get();
  }

  /**
   * contextHolder builds the graph (App does this once); app hands on one already built.
   */
  public static final class Builder {
    private ContextHolder contextHolder;
    private AppComponent app;

    public Builder contextHolder(ContextHolder contextHolder) {
      this.contextHolder = contextHolder;
      return this;
    }

    public Builder app(AppComponent app) {
      this.app = app;
      return this;
    }

    /**
     * When both are set, app wins and contextHolder is ignored; with neither, the constructor
     * receives a null holder.
     */
    public AppComponent build() {
      return app != null ? app : new AppComponent(contextHolder);
    }
  }
}
