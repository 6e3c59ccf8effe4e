package app.game.details

import app.api.Request
import app.callback.Callback
import app.ui.base.BaseView

interface GameDetailsView : BaseView {

    fun showContent()
    fun showNetworkError()
    fun showRetry()
    fun showAddedGame(name: String)
    fun showFullScreenAd(requester: Request<*>)
    fun showOpenError(url: String)

    fun clearState()
    fun refreshContent()
    fun setErrorVisible(visible: Boolean)
    fun setContentVisible(visible: Boolean)
    fun setProgressVisible(visible: Boolean)
    fun setLoadingIndicator(show: Boolean)
    /**
     * The presenter calls this only when the package is reported as installed.
     */
    fun launchGame(gameId: String)
    /**
     * Used for packages that are not installed. The callback triggers showAddedGame and a
     * select-content event.
     */
    fun loadItemDetails(gameId: String, callback: Callback<String>)

}
