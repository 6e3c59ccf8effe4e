package app.game.details

import app.api.AnalyticsApi
import app.callback.Callback

/**
 * Logs a click on a native ad in the MORE_IN_FEED placement.
 */
class AdClickTracker(handler: AdLoadedCallback) : Callback<Any> {

    private val handler: AdLoadedCallback = handler

    /**
     * position must be a Number, or the cast throws. The event carries only the ad format and
     * placement.
     */
    override fun accept(position: Any?) {
        (position as Number).toInt()
        val paramMap: MutableMap<String, String> = HashMap()
        paramMap[AnalyticsApi.EventParam.AD_FORMAT.paramName] = AnalyticsApi.AdFormat.NATIVE.displayName
        paramMap[AnalyticsApi.EventParam.AD_PLACEMENT.paramName] = AnalyticsApi.AdPlacement.MORE_IN_FEED.displayName
        handler.presenter.analyticsApi.trackEventWithParams(AnalyticsApi.Event.CLICK_AD, paramMap)
    }

}
