/*
 * Reports an ad click to analytics: the AdLoadedCallback that creates it supplies the presenter,
 * whose analytics API sends CLICK_AD with fixed native-format and more-in-feed placement
 * parameters.
 */
package app.game.details

import app.api.AnalyticsApi
import app.callback.Callback

class AdClickTracker(handler: AdLoadedCallback) : Callback<Any> {

    private val handler: AdLoadedCallback = handler

    /**
     * The event carries only the ad format and placement, whatever the position.
     */
    override fun accept(position: Any?) {
        val paramMap: MutableMap<String, String> = HashMap()
        paramMap[AnalyticsApi.AnalyticsParam.AD_FORMAT.value] = AnalyticsApi.AdType.NATIVE.value
        paramMap[AnalyticsApi.AnalyticsParam.AD_PLACEMENT.value] = AnalyticsApi.RecommendationAction.MORE_IN_FEED.value
        // The analytics API is reached through the handler's public presenter, so clicks are sent
        // by the presenter that owns the ad row.
        handler.presenter.analyticsAPI.trackEventWithParams(AnalyticsApi.AnalyticsEvent.CLICK_AD, paramMap)
    }

}
