/*
 * Records an ad click: each accept sends the click-ad analytics event through the presenter's
 * analytics API, tagged as a native ad in the swipe placement, and ignores the passed string.
 */
package app.detail

import app.api.AnalyticsApi.AdType
import app.api.AnalyticsApi.AnalyticsEvent
import app.api.AnalyticsApi.AnalyticsParam
import app.api.AnalyticsApi.RecommendationAction
import app.callback.Callback
import java.util.HashMap

class AdClickCallback(private val presenter: ExplorePresenter) : Callback<String> {

    override fun accept(item: String) {
        val paramMap = HashMap<String, String>()
        paramMap[AnalyticsParam.AD_FORMAT.value] = AdType.NATIVE.value
        paramMap[AnalyticsParam.AD_PLACEMENT.value] = RecommendationAction.SWIPE.value
        presenter.analyticsAPI.trackEventWithParams(AnalyticsEvent.CLICK_AD, paramMap)
    }
}
