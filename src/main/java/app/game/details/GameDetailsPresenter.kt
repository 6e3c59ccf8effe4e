/*
 * Drives the game details screen. It loads a DisplayModel from the backend and reloads it when the
 * network comes back. It also routes clicks on game links. A click passes through handleClick,
 * either straight or through a full-screen ad via GameClickCallback and AdListener. It ends in
 * openGame, which launches an installed package, offers the store or opens the URL, then queues a
 * sync worker. The handlingClick and loading flags each sit behind their own synchronized block
 * and stop a second click or load while one is running. displayModel is read and written under a
 * separate lock.
 */
package app.game.details

import android.net.Uri
import app.api.AdCallbacks
import app.api.AnalyticsApi
import app.api.AppInfoProvider
import app.api.BackendApi
import app.api.BoolCallback
import app.api.BoolSource
import app.api.PrefsApi
import app.callback.Callback
import app.callback.ErrorCallback
import app.config.PreferenceKey
import app.model.event.ClickEvent
import app.scheduler.work.WorkManagerApi
import app.ui.base.BasePresenter
import com.belvania.data.error.NotFoundException
import com.belvania.data.model.app.BaseViewModel
import com.belvania.data.model.app.DisplayModel
import com.belvania.data.model.app.TrackEventModel
import com.belvania.data.model.app.UserGameInteractionModel
import com.belvania.firebase.service.worker.tasks.UserGameInteractionWorker
import common.util.StringUtils
import java.security.InvalidParameterException
import java.util.concurrent.atomic.AtomicBoolean

class GameDetailsPresenter
constructor(val gamewayAPI: BackendApi,
            val analyticsAPI: AnalyticsApi,
            val adsAPI: AdCallbacks,
            private val networkConnectionsAPI: BoolSource,
            val prefsAPI: PrefsApi,
            private val deviceUtilsAPI: AppInfoProvider,
            private val workManagerAPI: WorkManagerApi) : BasePresenter<GameDetailsView>(), BoolCallback {

    // Last display fetched successfully; a later failed fetch leaves it in place, so the old
    // content stays on screen.
    private var displayModel: DisplayModel? = null

    // Set from the start of a click until the game opens, so taps during an ad are ignored; every
    // click path must clear it, or later clicks are dropped.
    private var handlingClick = false
    private var loading = false

    // Any stored nonzero time counts as rated; the default 0 means the prompt was never answered.
    var rated = prefsAPI.getLong(PreferenceKey.LastRatingReviewTime, 0) != 0L
    var isConnected = true

    var adImpressionTracked = AtomicBoolean(false)

    /**
     * Reloads the display when the state changes from false to true.
     *
     * @param connected Boolean - New state.
     */
    override fun onResult(connected: Boolean) {
        // Reloads only on an offline-to-online transition. Since isConnected starts true, the first
        // true result does nothing, and repeated true results do not reload.
        if (!this.isConnected && connected) {
            // if coming from offline -> online
            view?.setErrorViewVisible(false)
            loadDisplay(true)
        }
        this.isConnected = connected
    }

    /** Whether the network is connected now. */
    val isNetworkConnected: Boolean
        get() = networkConnectionsAPI.getValue()

    /** Starts hearing of network changes through [onResult]. */
    fun registerNetwork() = networkConnectionsAPI.addCallback(this)

    // Pairs with registerNetwork; after it, onResult no longer receives connectivity changes.
    fun unregisterNetwork() = networkConnectionsAPI.removeCallback(this)

    /** The rating prompt was answered: the about card hides it for the next 72 hours. */
    fun setRatingDone() {
        rated = true
        // Stores the current time in milliseconds, which makes the key nonzero, so rated is true
        // again on the next construction.
        prefsAPI.putLong(PreferenceKey.LastRatingReviewTime, System.currentTimeMillis())
    }

    /**
     * Gets the current [DisplayModel].
     *
     * @return [DisplayModel] or null if none has been loaded
     */
    fun getDisplayModel(): DisplayModel? = synchronized("LOCK") { displayModel }

    /**
     * Gets the [BaseViewModel] of the Display at specified position.
     *
     * @param position Int - Position of Display
     * @return [BaseViewModel] of Display
     */
    fun getItem(position: Int): BaseViewModel {
        val displayModel = getDisplayModel() ?: throw IllegalStateException("Getting position of item on null display object")
        // An index outside views throws IndexOutOfBoundsException.
        return displayModel.views[position]
    }

    fun handleClick(fullscreenAd: Boolean, url: String, event: TrackEventModel?) {
        val isHandlingClick = synchronized("isHandlingClick") { handlingClick }
        if (!isHandlingClick) {
            setHandlingClick(true)

            if (event != null) {
                // A null params map becomes an empty map, so trackEvent always receives a map.
                val params: Map<String, Any?> = if (event.params == null) {
                    HashMap()
                } else {
                    event.params
                }!!
                analyticsAPI.trackEvent(event.name, params)
            }

            if (fullscreenAd) {
                view?.showDialog()
                // handlingClick stays true here; GameClickCallback or AdListener clears it once
                // the ad flow ends.
                adsAPI.showInterstitial(GameClickCallback(this, url))
            } else {
                openGame(url)
                // The direct path has no ad to wait for, so the flag is cleared right away.
                setHandlingClick(false)
            }
        }
    }

    fun setHandlingClick(handlingClick: Boolean) {
        synchronized("isHandlingClick") {
            this.handlingClick = handlingClick
        }
    }

    private fun setLoading(loading: Boolean) {
        synchronized("isLoading") {
            this.loading = loading
        }
    }

    fun openGame(urlStr: String) {
        try {
            val gameId = if (urlStr.contains("market://details") || urlStr.contains("play.google.com/store/apps/details")) {
                Uri.parse(urlStr).getQueryParameter("id")
            } else {
                null
            }

            // A blank or missing id throws, and the catch then opens urlStr as an ordinary link.
            if (StringUtils.isBlank(gameId)) {
                throw InvalidParameterException("Does not contain a game")
            }

            if (gameId == null) {
                throw NullPointerException()
            }

            // Installed packages launch directly; others get the store dialog, whose callback
            // opens the store and logs SELECT_CONTENT.
            if (deviceUtilsAPI.isPackageInstalled(gameId)) {
                view?.launchGame(gameId)
            } else {
                view?.showStoreDialog(gameId, Callback<String> { item ->
                    view?.openAppStore(gameId)
                    val params: MutableMap<String, String> = HashMap()
                    params[AnalyticsApi.AnalyticsParam.CONTENT_TYPE.value] = AnalyticsApi.GameAction.PLAY_STORE_GAME.value
                    params[AnalyticsApi.AnalyticsParam.SCREEN.value] = AnalyticsApi.ScreenName.MORE.value
                    analyticsAPI.trackEventWithParams(AnalyticsApi.AnalyticsEvent.SELECT_CONTENT, params)
                })
            }

            val model = UserGameInteractionModel(System.currentTimeMillis(),
                    null,
                    null,
                    null,
                    ClickEvent(System.currentTimeMillis(),
                            AnalyticsApi.ScreenName.MORE.value))

            /**
             * Queue data sync to backend
             */
            workManagerAPI.enqueueOneTime(UserGameInteractionWorker::class.java, hashMapOf<String, Any?>(
                    "gameId" to gameId
            ).let {
                // The model's entries are added after gameId, so a "gameId" key from toMap would
                // replace it.
                it.putAll(model.toMap())
                it
            })

        } catch (e: Exception) {
            // Any exception above, from launching or enqueueing as well, falls back to opening the
            // original string, and the sync worker is then not queued.
            view?.openUrl(urlStr)
        }
    }

    // Resets and reloads the ad on the UI thread on every call. With clear false and a model
    // already loaded, it only shows content and skips the fetch.
    fun loadDisplay(clear: Boolean) {
        view?.runOnUi (Runnable {
            adsAPI.resetAd()
            adsAPI.loadAd()
        })

        if (!clear && getDisplayModel() != null) {
            view?.setLoadingViewVisible(false)
            view?.setErrorViewVisible(false)
            view?.setContentVisible(true)
            return
        }

        // Reads the old flag and sets it true in one block, so only the first caller fetches. For
        // two calls, the first sees false and proceeds; the second sees true and returns.
        val isLoading = synchronized("isLoading") { loading.also { loading = true } }
        if (isLoading) {
            return
        }

        view?.setErrorViewVisible(false)
        view?.setContentVisible(false)
        view?.setLoadingViewVisible(true)

        gamewayAPI.fetchDisplay(object : ErrorCallback<DisplayModel> {
            override fun accept(display: DisplayModel?) {
                // A null result goes down the error path instead of replacing the stored model.
                if (display == null) {
                    this.onError(NotFoundException("No DisplayModel returned"))
                } else {
                    synchronized("LOCK") {
                        displayModel = display
                    }
                    view?.setLoadingViewVisible(false)
                    view?.setErrorViewVisible(false)
                    view?.setContentVisible(true)
                    view?.showContent()
                    view?.setRefreshing(false)
                    // Clears loading so the next loadDisplay can fetch again.
                    setLoading(false)
                }
            }

            override fun onError(t: Throwable) {
                view?.setLoadingViewVisible(false)
                // A failed fetch keeps earlier content visible when one exists; the error view
                // appears only when nothing has been loaded yet.
                if (getDisplayModel() == null) {
                    view?.setContentVisible(false)
                    view?.setErrorViewVisible(true)
                } else {
                    view?.setErrorViewVisible(false)
                    view?.setContentVisible(true)
                    view?.showContent()
                }
                view?.setRefreshing(false)
                setLoading(false)
            }
        })
    }

}
