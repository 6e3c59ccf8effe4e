package app.context;

import app.ads.google.GoogleAdsImpl;
import app.api.AnalyticsApi;
import app.api.PrefsApi;
import app.api.RemoteConfigApi;

/**
 * Produces a new GoogleAdsImpl on each get call, wired with the holder's context and three
 * providers.
 */
public final class ConfigServiceFactory implements h.a.a {
  public final ContextHolder module;

  public final h.a.a<RemoteConfigApi> remoteConfigProvider;

  public final h.a.a<PrefsApi> prefsProvider;

  public final h.a.a<AnalyticsApi> analyticsProvider;

  public ConfigServiceFactory(
      ContextHolder module,
      h.a.a<RemoteConfigApi> remoteConfigProvider,
      h.a.a<PrefsApi> prefsProvider,
      h.a.a<AnalyticsApi> analyticsProvider) {
    this.module = module;
    this.remoteConfigProvider = remoteConfigProvider;
    this.prefsProvider = prefsProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public Object get() {
    RemoteConfigApi remoteConfig = remoteConfigProvider.get();
    PrefsApi prefs = prefsProvider.get();
    AnalyticsApi analytics = analyticsProvider.get();
    // module.context is read only after the providers have run. A null module throws
    // NullPointerException here.
    GoogleAdsImpl ads = new GoogleAdsImpl(module.context, remoteConfig, prefs, analytics);
    e.d.d.m.w.h_2.n(ads, "Cannot return null from a non-@Nullable @Provides method");
    return ads;
  }
}
