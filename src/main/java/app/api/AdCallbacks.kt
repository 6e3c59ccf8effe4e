package app.api

import android.view.View
import app.callback.Consumer

/// Callback for lifecycle elements that an ad should implement.
interface AdCallbacks {
    fun onStart()
    fun onResume()
    fun onPause()
    fun onDestroy()
    fun onClose()
    fun onReward()
    fun onAdImpression()
    fun resetAd()
    fun loadAd()
    /**
     * Results are delivered through the given Consumer rather than returned.
     */
    fun loadBanner(callback: Consumer<View>)
    fun hideBanner(callback: Consumer<View>)
    fun showInterstitial(callback: Consumer<Request<*>>)
}
