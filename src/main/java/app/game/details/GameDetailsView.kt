package app.game.details

import app.api.Request
import app.callback.Callback
import app.ui.base.BaseView

interface GameDetailsView : BaseView {

    fun showContent()
    fun showFeedbackDialog()
    fun sendFeedbackEmail()
    fun openAppStore(platformAppId: String)
    fun showFullScreenAd(requester: Request<*>)
    fun openUrl(url: String)

    fun openOwnStorePage()
    fun showRateDialog()
    fun setRefreshing(refreshing: Boolean)
    fun setContentVisible(visible: Boolean)
    fun setErrorViewVisible(visible: Boolean)
    fun setLoadingViewVisible(visible: Boolean)
    /**
     * The presenter calls this only when the package is reported as installed.
     */
    fun launchGame(gameId: String)
    /**
     * Used for packages that are not installed. The callback triggers openAppStore and a
     * select-content event.
     */
    fun showStoreDialog(gameId: String, callback: Callback<String>)

}
