/*
 * Listens to the shown full-screen ad. Success finishes the click at once, and failure keeps a
 * dialog up for a second before finishing it. Dismissal resumes ads and logs an impression.
 */
package app.recommendations

import app.api.AnalyticsApi.AdType
import app.api.AnalyticsApi.AnalyticsEvent
import app.api.AnalyticsApi.AnalyticsParam
import app.api.AnalyticsApi.RecommendationAction
import app.api.Request
import android.os.Handler
import android.os.Looper
import java.util.HashMap

internal class PresenterCallback(private val owner: AdLoadCallback) : Request.Listener {
    override fun onSuccess(successMessage: String) {
        AdLoadCallback.finishClick(owner, owner.clickListener.game)
    }

    override fun onFailure() {
        owner.clickListener.presenter.view?.showDialog()
        // Looper.myLooper() is null on a thread without a looper, and then !! throws, so onFailure
        // must run on a looper thread such as the main one.
        Handler(Looper.myLooper()!!).postDelayed({
            AdLoadCallback.finishClick(owner, owner.clickListener.game)
        }, 1000L)
    }

    override fun onDismiss() {
        owner.clickListener.presenter.adsAPI.onResume()
        val funnelParams: MutableMap<String, String> = HashMap()
        funnelParams[AnalyticsParam.AD_FORMAT.value] = AdType.FULL_SCREEN.value
        funnelParams[AnalyticsParam.AD_PLACEMENT.value] = RecommendationAction.RECOM_GAME_CLICK.value
        owner.clickListener.presenter.analyticsAPI.trackEventWithParams(
                AnalyticsEvent.AD_IMPRESSION, funnelParams
        )
    }
}
