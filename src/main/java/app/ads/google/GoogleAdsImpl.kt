/*
 * Serves banner views and a rate-limited full-screen ad through AdCallbacks, and counts each ad
 * shown. loadAd keeps its banner in moreAd until resetAd clears it, while loadBanner passes each
 * new banner straight to its caller without keeping it. Every showInterstitial hands out a new
 * FullScreenRequest, but all of them read and move the shared nextFullScreenAdTime. countAdSeen
 * raises a per-kind count and the total, and reports the totals 5, 10, 20 and 30 to analytics.
 */
package app.ads.google

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.view.View
import app.api.AdCallbacks
import app.api.AnalyticsApi
import app.api.AnalyticsApi.AnalyticsEvent
import app.api.PrefsApi
import app.api.RemoteConfigApi
import app.api.Request
import app.callback.Consumer
import app.config.PreferenceKey
import standin.ads.BannerAd
import standin.ads.FullScreenAd

/**
 * Ad views for Explore and More, a full-screen ad no more often than the remote config's
 * AdIntervalSecs allows, and the ads seen counted in prefs.
 */
class GoogleAdsImpl(private val context: Context, private val remoteConfig: RemoteConfigApi,
                    private val prefs: PrefsApi, private val analytics: AnalyticsApi) : AdCallbacks {

    /** elapsedRealtime before which no other full-screen ad shows. */
    private var nextFullScreenAdTime = 0L
    /** The More page's ad: loadAd loads it, getMoreAd hands it out. */
    private var moreAd: View? = null

    // The ads load at once, so there is nothing to preload, pause or reward.
    override fun onStart() {}
    override fun onResume() {}
    override fun onPause() {}
    override fun onClose() {}
    override fun onReward() {}

    /** A swipe ad was seen. */
    override fun onSwipeAdImpression() = countAdSeen(PreferenceKey.NumSwipeAdsSeen)

    /** The More page's ad was seen; its caller reports this once per display. */
    override fun onMoreAdImpression() = countAdSeen(PreferenceKey.NumMoreAdsSeen)

    override fun resetAd() {
        moreAd = null
    }

    /**
     * Until the banner's callback runs, getMoreAd hands out null; a later loadAd replaces the kept
     * view once its own callback runs.
     */
    override fun loadAd() = BannerAd(context).load { moreAd = it }

    override fun loadBanner(callback: Consumer<View>) = BannerAd(context).load(callback::accept)

    /** Hands the More page's ad to callback, or null when none is loaded. */
    override fun getMoreAd(callback: Consumer<View>) = callback.accept(moreAd)

    override fun showInterstitial(callback: Consumer<Request<*>>) = callback.accept(FullScreenRequest())

    /**
     * Inner, so it reads and moves the outer nextFullScreenAdTime; each request has its own
     * FullScreenAd and listener.
     */
    private inner class FullScreenRequest : Request<FullScreenAd> {
        private val ad = FullScreenAd(AnalyticsApi.AdType.FULL_SCREEN.value)
        private var listener: Request.Listener? = null

        override fun setListener(listener: Request.Listener) {
            this.listener = listener
        }

        // The first check always passes, since elapsedRealtime is never below the starting 0.
        override fun isReady() = SystemClock.elapsedRealtime() >= nextFullScreenAdTime

        /** Shows the ad when the interval allows (success and dismiss follow its close), else fails. */
        override fun isAvailable(activity: Activity): Boolean {
            if (!isReady()) {
                listener?.onFailure()
                return false
            }
            // Example: with AdIntervalSecs 60, an ad shown at 100000 ms elapsed blocks others
            // until 160000 ms; the time moves before show, so a request right after fails.
            nextFullScreenAdTime = SystemClock.elapsedRealtime() +
                    remoteConfig.getLong(RemoteConfigApi.RemoteKey.AdIntervalSecs, null) * 1000
            // Counted when the ad is shown, not when it closes; with no listener set, no listener
            // calls are made.
            countAdSeen(PreferenceKey.NumInterstitialAdsSeen)
            ad.show(activity) {
                listener?.onSuccess(ad.placementId)
                listener?.onDismiss()
            }
            return true
        }
    }

    /** Counts one more ad of key and in total; incrementInt adds and returns the new count. */
    private fun countAdSeen(key: PreferenceKey) {
        prefs.incrementInt(key, 1)
        // Counts rise one at a time, so each milestone fires once: the tenth ad overall tracks
        // ADS_WATCHED_10, the eleventh nothing.
        when (prefs.incrementInt(PreferenceKey.NumAdsSeenTotal, 1)) {
            5 -> AnalyticsEvent.ADS_WATCHED_5
            10 -> AnalyticsEvent.ADS_WATCHED_10
            20 -> AnalyticsEvent.ADS_WATCHED_20
            30 -> AnalyticsEvent.ADS_WATCHED_30
            else -> null
        }?.let { analytics.trackSimpleEvent(it) }
    }
}
