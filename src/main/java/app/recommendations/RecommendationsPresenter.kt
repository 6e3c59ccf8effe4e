/*
 * Fetches recommendations, drops games already installed, caches the result and drives the
 * screen's loading, error and content states. The cached model sits under the "LOCK" monitor
 * shared with RecommendationsAdapter, and isLoading sits under its own monitor. The game-click
 * classes set and clear isClickHandling under "isHandlingClick".
 */
package app.recommendations

import com.belvania.data.error.NotFoundException
import com.belvania.data.model.app.RecommendationsModel
import app.api.AdCallbacks
import app.api.AnalyticsApi
import app.api.BackendApi
import app.api.BoolCallback
import app.api.BoolSource
import app.api.PrefsApi
import app.api.AppInfoProvider
import app.callback.ErrorCallback
import app.config.PreferenceKey
import app.scheduler.work.WorkManagerApi
import app.ui.base.store.GamewayPresenter

/**
 * Presenter for the recommendations screen. It also receives BoolCallback results and uses them to
 * reload when the network comes back.
 */
class RecommendationsPresenter(
        gamewayAPI: BackendApi,
        analyticsAPI: AnalyticsApi,
        adsAPI: AdCallbacks,
        networkConnectionsAPI: BoolSource,
        private val prefsAPI: PrefsApi,
        private val deviceUtilsAPI: AppInfoProvider,
        val workManagerAPI: WorkManagerApi
) : GamewayPresenter<RecommendationsView>(
        gamewayAPI, analyticsAPI, adsAPI, networkConnectionsAPI
), BoolCallback {

    /**
     * Exposed as a plain field so the adapter can read it inside its own synchronized block; it is
     * written only under LOCK in loadRecommendations.
     */
    @JvmField
    var recommendations: RecommendationsModel? = null
    /**
     * Raised when a game tap starts its ad flow and cleared in AdLoadCallback.finishClick; while
     * it is raised, further taps are ignored.
     */
    var isClickHandling = false
    var isLoading = false
    /**
     * Starting true means the first true result does nothing; only a false followed by a true
     * triggers a reload.
     */
    var isConnected = true

    /**
     * Reloads only on an offline-to-online transition. isConnected is updated after the check, so
     * repeated true results do nothing.
     */
    override fun onResult(connected: Boolean) {
        if (!isConnected && connected) {
            view?.setErrorViewVisible(false)
            loadRecommendations(true)
        }
        isConnected = connected
    }

    fun getRecommendations(): RecommendationsModel? {
        synchronized("LOCK") {
            return recommendations
        }
    }

    fun loadRecommendations(forceReload: Boolean) {
        val recommendationsFlag = PreferenceKey.ForceReloadRecommendations
        // The stored flag is read with forceReload as its default, which is false whenever it is
        // consulted. For example, forceReload false with a stored true still reloads.
        val shouldReload = forceReload || prefsAPI.getBoolean(recommendationsFlag, forceReload)
        // Without a reload and with a cached model, the cached content is shown. With no model
        // yet, the code falls through and fetches anyway.
        if (!shouldReload) {
            if (getRecommendations() != null) {
                view?.setLoadingViewVisible(false)
                view?.setErrorViewVisible(false)
                view?.setContentVisible(true)
                return
            }
        }
        // Only one fetch runs at a time; a second call while loading returns without touching the
        // views.
        synchronized("isLoading") {
            if (isLoading) {
                return
            }
            isLoading = true
        }
        if (shouldReload) {
            // The stored flag is one-shot: once it is cleared here, later calls use the cache
            // again.
            prefsAPI.putBoolean(recommendationsFlag, false)
        }
        view?.setContentVisible(false)
        view?.setErrorViewVisible(false)
        view?.setLoadingViewVisible(true)
        gamewayAPI.fetchRecommendations(object : ErrorCallback<RecommendationsModel> {
            override fun accept(recommendations: RecommendationsModel?) {
                if (recommendations == null) {
                    onError(NotFoundException("No recommendations found"))
                    return
                }
                // Drop games that are already installed on the device
                val groupsIterator = recommendations.groups.iterator()
                while (groupsIterator.hasNext()) {
                    val group = groupsIterator.next()
                    // Removing through the iterator edits each group's list in place during the
                    // loop; a group left with no games is still kept.
                    val gamesIterator = group.games.iterator()
                    while (gamesIterator.hasNext()) {
                        val game = gamesIterator.next()
                        if (deviceUtilsAPI.isPackageInstalled(game.platformAppId)) {
                            gamesIterator.remove()
                        }
                    }
                }
                synchronized("LOCK") {
                    this@RecommendationsPresenter.recommendations = recommendations
                }
                view?.setErrorViewVisible(false)
                view?.setLoadingViewVisible(false)
                view?.setContentVisible(true)
                view?.showContent()
                view?.setRefreshing(false)
                synchronized("isLoading") {
                    isLoading = false
                }
            }

            override fun onError(throwable: Throwable?) {
                view?.setLoadingViewVisible(false)
                view?.setContentVisible(false)
                view?.setErrorViewVisible(true)
                view?.setRefreshing(false)
                synchronized("isLoading") {
                    isLoading = false
                }
            }
        })
    }
}
