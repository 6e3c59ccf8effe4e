/*
 * Supplies a GoogleAdsImpl built from the module's context plus a remote config, preferences and
 * analytics object, each taken from its own provider. Every get call asks all three providers
 * again and builds a new ads object, so whether these collaborators are shared depends on how the
 * providers themselves are scoped.
 */
package app.context;

import app.ads.google.GoogleAdsImpl;
import app.api.AnalyticsApi;
import app.api.PrefsApi;
import app.api.RemoteConfigApi;

public final class ConfigServiceFactory implements javax.inject.Provider {
  public final ContextHolder module;

  public final javax.inject.Provider<RemoteConfigApi> remoteConfigProvider;

  public final javax.inject.Provider<PrefsApi> prefsProvider;

  public final javax.inject.Provider<AnalyticsApi> analyticsProvider;

  public ConfigServiceFactory(
      ContextHolder module,
      javax.inject.Provider<RemoteConfigApi> remoteConfigProvider,
      javax.inject.Provider<PrefsApi> prefsProvider,
      javax.inject.Provider<AnalyticsApi> analyticsProvider) {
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
    // The arguments go in the order context, remote config, prefs, analytics. A null module throws
    // here, after all three providers have already been called.
    GoogleAdsImpl ads = new GoogleAdsImpl(module.context, remoteConfig, prefs, analytics);
    dagger.internal.Preconditions.checkNotNull(ads, "Cannot return null from a non-@Nullable @Provides method");
    return ads;
  }
}
