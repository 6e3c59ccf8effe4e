package app.recommendations

import app.ui.base.store.StoreView

/**
 * Screen-state toggles called from RecommendationsPresenter's load callbacks.
 */
interface RecommendationsView : StoreView {
    fun setLoadingVisible(loading: Boolean)
    fun setContentVisible(loading: Boolean)
    fun setErrorVisible(loading: Boolean)
    fun setRetryVisible(visible: Boolean)
    fun showContent()
    fun showNoConnection()
    fun showEmpty()
}
