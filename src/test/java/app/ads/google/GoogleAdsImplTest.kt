/*
 * Robolectric tests of GoogleAdsImpl against in-memory fakes: prefs keeps counters in a map,
 * analytics records simple events, and remote config answers 60 for every key. They check that a
 * banner reaches its consumer, that a full-screen ad reports success and then dismiss, that later
 * requests are refused until the interval has passed, and that the fifth ad seen across both
 * placements sends a single tracking event.
 */
package app.ads.google

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import app.api.AnalyticsApi
import app.api.AnalyticsApi.AnalyticsEvent
import app.api.PrefsApi
import app.api.RemoteConfigApi
import app.api.Request
import app.callback.Consumer
import app.config.PreferenceKey
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GoogleAdsImplTest {
    /**
     * Counters written by GoogleAdsImpl through prefs, read back by the assertions.
     */
    private val counts = HashMap<PreferenceKey, Int>()
    private val events = ArrayList<AnalyticsEvent>()
    private val prefs = object : PrefsApi {
        override fun incrementInt(key: PreferenceKey, delta: Int) = (getInt(key, 0) + delta).also { counts[key] = it }
        override fun getInt(key: PreferenceKey, defaultValue: Int) = counts[key] ?: defaultValue
        override fun putBoolean(key: PreferenceKey, value: Boolean) = TODO()
        override fun getBoolean(key: PreferenceKey, defaultValue: Boolean) = TODO()
        override fun putLong(key: PreferenceKey, value: Long) = TODO()
        override fun getLong(key: PreferenceKey, defaultValue: Long) = TODO()
        override fun putString(key: PreferenceKey, value: String?) = TODO()
        override fun getString(key: PreferenceKey, defaultValue: String?) = TODO()
        override fun putStringSet(key: PreferenceKey, value: Set<String>) = TODO()
        override fun getStringSet(key: PreferenceKey, defaultValue: Set<String>?) = TODO()
    }
    private val analytics = object : AnalyticsApi {
        override fun trackScreen(activity: Activity, screenName: AnalyticsApi.ScreenName) = TODO()
        override fun trackEvent(event: String, params: Map<String, Any?>) = TODO()
        override fun trackEventWithParams(event: AnalyticsEvent, params: Map<String, Any?>) = TODO()
        override fun trackSimpleEvent(event: AnalyticsEvent) { events.add(event) }
    }
    private val remoteConfig = object : RemoteConfigApi {
        // Every key answers 60, which the interstitial test relies on as a 60-second interval.
        override fun getLong(key: RemoteConfigApi.RemoteKey, defaultValue: Long?) = 60L
    }
    /**
     * A started Activity supplies the application and serves as the activity passed to
     * isAvailable.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Built on the fakes above, so its counters and events can be read from counts and events.
     */
    private val ads = GoogleAdsImpl(activity.application, remoteConfig, prefs, analytics)

    @Test
    fun loadBannerHandsAnAdView() {
        var ad: View? = null
        // Nothing idles the looper before the check, so the consumer must be called synchronously.
        ads.loadBanner(Consumer { ad = it })
        assertNotNull(ad)
    }

    @Test
    fun fullScreenAdReportsToItsListenerAndWaitsOutTheInterval() {
        val heard = ArrayList<String>()
        val listener = object : Request.Listener {
            override fun onSuccess(placementId: String) { heard.add("success") }
            override fun onFailure() { heard.add("failure") }
            override fun onDismiss() { heard.add("dismiss") }
        }
        val shown = ArrayList<Boolean>()
        // Each request gets the listener and records whether it was available when the consumer
        // saw it.
        val show = Consumer<Request<*>> { it.setListener(listener); shown.add(it.isAvailable(activity)) }
        // The test moves main-looper time forward by hand with idle and idleFor.
        val looper = shadowOf(Looper.getMainLooper())

        // The first request shows a dialog; dismissing it and idling delivers success then dismiss
        // and counts one interstitial seen.
        ads.showInterstitial(show)
        ShadowDialog.getLatestDialog().dismiss()
        looper.idle()
        assertEquals(listOf("success", "dismiss"), heard)
        assertEquals(1, counts[PreferenceKey.NumInterstitialAdsSeen])

        // Straight after the first ad the next request is unavailable, and after 59 seconds it
        // still is; at 60 seconds, matching the remote value, one is available again.
        ads.showInterstitial(show)
        looper.idleFor(Duration.ofSeconds(59))
        ads.showInterstitial(show)
        looper.idleFor(Duration.ofSeconds(1))
        ads.showInterstitial(show)
        assertEquals(listOf(true, false, false, true), shown)
        // The first refused request reported failure, right after success and dismiss.
        assertEquals("failure", heard[2])
    }

    @Test
    fun theFifthAdSeenIsTracked() {
        // Four swipe impressions keep the total below five, so nothing is tracked yet.
        repeat(4) { ads.onSwipeAdImpression() }
        assertEquals(listOf<AnalyticsEvent>(), events)
        // A More-page impression is the fifth in total and sends ADS_WATCHED_5; counts then holds
        // each placement's counter plus the shared total, 4 plus 1 making 5.
        ads.onMoreAdImpression()
        assertEquals(listOf(AnalyticsEvent.ADS_WATCHED_5), events)
        assertEquals(mapOf(PreferenceKey.NumSwipeAdsSeen to 4, PreferenceKey.NumMoreAdsSeen to 1,
                PreferenceKey.NumAdsSeenTotal to 5), counts)
    }
}
