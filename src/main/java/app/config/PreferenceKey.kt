/*
 * Names the keys for stored app preferences, covering device identity, onboarding and tutorial
 * flags, ad view counters, and device or launcher app checks.
 */
package app.config

enum class PreferenceKey {
    DeviceId,
    HasSetupUserSuccess,
    FirstTimeExplore,
    ShownTenthSwipePrompt,
    ForceReloadRecommendations,
    LastRatingReviewTime,
    NumAdsSeenTotal,
    NumInterstitialAdsSeen,
    NumSwipeAdsSeen,
    NumMoreAdsSeen,
    LastUserDeviceAppBatchNum,
    CheckUserDeviceApps,
    LauncherPackageNames,
    LauncherGamesChanged,
    DeviceApps,
    LastAppsCheckerWorkerRun,
    ShowTutorial
}
