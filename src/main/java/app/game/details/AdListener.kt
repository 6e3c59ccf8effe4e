/*
 * Reacts to the outcome of a full-screen ad shown for a game click. Success finishes the click at
 * once. Failure shows the dialog and finishes one second later. Dismissal resumes ads and logs an
 * ad impression. Every path reaches the presenter through the callback's shared presenter and url.
 */
package app.game.details

import android.os.Handler
import android.os.Looper
import app.api.AnalyticsApi
import app.api.Request

class AdListener (private val callback: GameClickCallback) : Request.Listener {

    override fun onSuccess(callbackId: String) {
        callback.finishClick(callback.url)
    }

    override fun onFailure() {
        callback.presenter.view?.showDialog()
        // Looper.myLooper() is null on a thread without a looper, so onFailure must run on a
        // looper thread or it throws here.
        val looper = Looper.myLooper() ?: throw NullPointerException()
        Handler(looper).postDelayed(object : Runnable {
            override fun run() {
                callback.finishClick(callback.url)
            }
        }, 1000)
    }

    override fun onDismiss() {
        callback.presenter.adsAPI.onResume()

        val params: MutableMap<String, String> = HashMap()
        params[AnalyticsApi.AnalyticsParam.AD_FORMAT.value] = AnalyticsApi.AdType.FULL_SCREEN.value
        params[AnalyticsApi.AnalyticsParam.AD_PLACEMENT.value] = AnalyticsApi.RecommendationAction.MORE_ITEM_CLICK.value
        callback.presenter.analyticsAPI.trackEventWithParams(AnalyticsApi.AnalyticsEvent.AD_IMPRESSION, params)
    }

}
