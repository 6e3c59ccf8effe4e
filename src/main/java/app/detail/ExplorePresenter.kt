/*
 * Holds the explore card list and drives loading, swipe handling and the reaction to connectivity
 * changes. loadGames fetches 15 games when fewer than 10 fetched games are left unswiped and
 * appends them to games. It then requests a banner ad, and the ad's SwipeAdLoadCallback may append
 * an ad card and tell the view how many cards were added. onSwipe advances a swipe position that
 * indexes games, counts likes, may show a one-time prompt, sends analytics and queues a background
 * interaction job, then calls loadGames to top up. While isLoading is set, under the lock,
 * loadGames returns at once.
 */
package app.detail

import android.util.Log
import app.api.AdCallbacks
import app.api.AnalyticsApi.AdType
import app.api.AnalyticsApi
import app.api.AnalyticsApi.AnalyticsEvent
import app.api.AnalyticsApi.AnalyticsParam
import app.api.BackendApi
import app.api.BoolCallback
import app.api.BoolSource
import app.api.AnalyticsApi.GameAction
import app.api.PrefsApi
import app.api.AnalyticsApi.RecommendationAction
import app.callback.ErrorCallback
import app.config.PreferenceKey
import app.model.SwipeDirection
import app.scheduler.work.WorkManagerApi
import app.ui.base.store.GamewayPresenter
import com.belvania.data.error.NotFoundException
import com.belvania.data.model.app.GameModel
import com.belvania.data.model.app.SwipeAdGameModel
import com.belvania.data.model.app.UserGameInteractionModel
import com.belvania.firebase.service.worker.tasks.UserGameInteractionWorker
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

class ExplorePresenter(
        gamewayAPI: BackendApi,
        analyticsAPI: AnalyticsApi,
        adsAPI: AdCallbacks,
        networkConnectionsAPI: BoolSource,
        val prefsAPI: PrefsApi,
        private val workManagerAPI: WorkManagerApi
) : GamewayPresenter<GameDetailView>(gamewayAPI, analyticsAPI, adsAPI, networkConnectionsAPI), BoolCallback {
    companion object {
        /**
         * The lock lives in the companion, so every ExplorePresenter instance shares it, while
         * isLoading belongs to each instance.
         */
        private val lock = Any()
    }

    /**
     * Last known connectivity. onResult reloads only when this changes from false to true, and the
     * fragment sets it false when it resumes offline.
     */
    var isConnected = true
    /**
     * Read by getGame and appended by the fetch and ad callbacks. Ad cards count in its size but
     * not in gamesAdded.
     */
    val games: MutableList<GameModel> = Collections.synchronizedList(arrayListOf<GameModel>())
    private var isLoading = false
    private var likeCount = AtomicInteger(0)
    /**
     * Index in games of the next card to be swiped; onSwipe increments it once per swipe.
     */
    private val swipePosition = AtomicInteger(0)
    /**
     * Total fetched games, not counting ad cards.
     */
    private val gamesAdded = AtomicInteger(0)

    override fun onResult(connected: Boolean) {
        // Example: resuming offline sets isConnected false, and a later onResult(true) hides the
        // error and forces a load. Further onResult(true) calls do nothing.
        if (!isConnected && connected) {
            view?.setErrorViewVisible(false)
            loadGames(true)
        }
        isConnected = connected
    }

    fun loadGames(forceReload: Boolean) {
        // Returns at once while a fetch is in flight. isLoading is read and set in one step under
        // lock.
        synchronized(lock) {
            if (isLoading) {
                Log.d("d", "loadGames() already loading")
                return
            }
            isLoading = true
        }
        isConnected = networkConnectionsAPI.getValue()
        // With 15 fetched and 6 swiped, 15 - 6 = 9 is below 10, so a load starts. With 5 swiped,
        // 10 is not below 10, and nothing loads unless forced.
        val load = (gamesAdded.get() - swipePosition.get()) < 10
        if (!forceReload && !load) {
            Log.d("d", "loadGames() not loading. getNumberGames=${games.size} forceReload=$forceReload, load=$load")
            // This early return must clear isLoading, or every later call would stop at the guard.
            setLoading(false)
            return
        }
        Log.d("d", "loadGames() starting. forceReload=$forceReload, load=$load")
        view?.setLoadingViewVisible(true)
        // onReward runs through the view on the UI thread, so it is skipped while no view is
        // attached.
        view?.runOnUi(Runnable {
            adsAPI.onReward()
        })
        gamewayAPI.fetchGames(15, object : ErrorCallback<List<GameModel>> {
            override fun accept(response: List<GameModel>?) {
                // A null response is routed to onError, which shows the error view and clears
                // isLoading.
                if (response == null) {
                    onError(NotFoundException("No games found"))
                } else {
                    Log.d("d", "loadGames() response. number games=${response.size}")
                    addGames(response)
                    // The adapter is told about the new cards only when SwipeAdLoadCallback
                    // answers, so they are already in games when it is notified.
                    adsAPI.loadBanner(SwipeAdLoadCallback(this@ExplorePresenter, response))
                    setLoading(false)
                }
            }

            override fun onError(throwable: Throwable) {
                Log.e("d", "loadGames() error=$throwable")
                updateViewState(true, 0)
                setLoading(false)
            }
        })
    }

    private fun setLoading(loading: Boolean) {
        synchronized(lock) {
            isLoading = loading
        }
    }

    private fun addGames(response: List<GameModel>) {
        Log.d("d", "addGames() adding games=${response.size}")
        gamesAdded.addAndGet(response.size)
        games.addAll(response)
    }

    fun updateViewState(connected: Boolean, numAdded: Int) {
        // connected goes straight to setErrorViewVisible, so true shows the error view. Callers
        // pass true on failure, or the negated online state.
        view?.setErrorViewVisible(connected)
        view?.setLoadingViewVisible(false)
        if (numAdded > 0) {
            view?.updateGamesView(numAdded)
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position past the end of the list.
     */
    fun getGame(position: Int): GameModel = games[position]

    fun trackSwipeAdImpression() {
        val paramMap = HashMap<String, String>()
        paramMap[AnalyticsParam.AD_FORMAT.value] = AdType.NATIVE.value
        paramMap[AnalyticsParam.AD_PLACEMENT.value] = RecommendationAction.SWIPE.value
        // Called by the fragment each time an ad card appears; it also tells the ads API about the
        // impression.
        analyticsAPI.trackEventWithParams(AnalyticsEvent.AD_IMPRESSION, paramMap)
        adsAPI.onSwipeAdImpression()
    }

    fun onSwipe(swipeDirection: SwipeDirection) {
        val preferenceKey = PreferenceKey.ShownTenthSwipePrompt
        // getAndIncrement returns the index of the card just swiped, so the first swipe uses 0 and
        // the tenth uses 9.
        val swipePosition = this.swipePosition.getAndIncrement()
        if (swipeDirection == SwipeDirection.RIGHT || swipeDirection == SwipeDirection.UP) {
            // Swiped right or up, like
            likeCount.incrementAndGet()
        }

        // liked more than 3 times, prompt not shown before, and at least the 10th swipe
        if (likeCount.get() > 3 && !prefsAPI.getBoolean(preferenceKey, false) && swipePosition >= 9) {
            // Setting the flag first makes the prompt show only once. It also marks
            // recommendations for a forced reload.
            prefsAPI.putBoolean(preferenceKey, true)
            prefsAPI.putBoolean(PreferenceKey.ForceReloadRecommendations, true)
            view?.showTenthSwipePrompt()
        }
        val gameModel = getGame(swipePosition)
        // Ad cards send no analytics, queue no work and do not call loadGames.
        if (gameModel is SwipeAdGameModel) {
            Log.d("d", "onGameCardSwiped advertSwiped, position=$swipePosition")
        } else {
            Log.d("d", "onGameCardSwiped gameId=${gameModel.platformAppId}, direction=${swipeDirection.name}, position=$swipePosition")

            // Analytics
            val paramMap = gameModel.toAnalyticsMap()
            paramMap[AnalyticsParam.CONTENT_TYPE.value] = GameAction.GAME_SWIPE.value
            paramMap[AnalyticsParam.GAME_SWIPE_DIRECTION.value] = swipeDirection.value
            analyticsAPI.trackEventWithParams(AnalyticsEvent.SELECT_CONTENT, paramMap)

            // Only the swipe direction is filled in; the click slot stays null, unlike in
            // GameClickCallback.
            val userGameInteraction = UserGameInteractionModel(System.currentTimeMillis(), null, null, swipeDirection.value, null)
            val workParams = HashMap<String, Any?>()
            workParams["gameId"] = gameModel.platformAppId
            workParams.putAll(userGameInteraction.toMap())
            // Queued as a one-time background job whose input is gameId plus the interaction's map
            // entries.
            workManagerAPI.enqueueOneTime(UserGameInteractionWorker::class.java, workParams)

            // regardless of liked/disliked, load more if running low
            loadGames(false)
        }
    }
}
