package app.api

import android.view.View
import app.callback.Consumer

/// Callback for lifecycle elements that an ad should implement.
interface AdCallbacks {
    fun onStart()
    fun onResume()
    fun onPause()
    fun onMoreAdImpression()
    fun onClose()
    fun onReward()
    fun onSwipeAdImpression()
    fun resetAd()
    fun loadAd()
    /**
     * Results are delivered through the given Consumer rather than returned.
     */
    fun loadBanner(callback: Consumer<View>)
    fun getMoreAd(callback: Consumer<View>)
    fun showInterstitial(callback: Consumer<Request<*>>)
}
