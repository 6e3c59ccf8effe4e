package app.ui.base.store

import app.api.Request
import app.callback.Callback
import app.ui.base.BaseView

/**
 * Base view that can open an App store URL
 */
interface StoreView : BaseView {
    /**
     * Opens the store listing for platformAppId.
     */
    fun openGame(platformAppId: String)
    /**
     * PresenterFragment already provides a matching implementation.
     */
    fun showFullScreenAd(fullScreenAd: Request<*>)
    /**
     * Open the app's store page in a dialog
     *
     * @param platformAppId the app whose store page is opened
     * @param callback response from the dialog
     */
    fun showStoreDialog(platformAppId: String, callback: Callback<String>)
}
