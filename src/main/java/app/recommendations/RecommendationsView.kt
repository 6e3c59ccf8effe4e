/*
 * Screen operations a presenter drives: loading, error and content visibility, refresh state, and
 * opening more or explore.
 */
package app.recommendations

import app.ui.base.store.StoreView

interface RecommendationsView : StoreView {
    fun setErrorViewVisible(visible: Boolean)
    fun setLoadingViewVisible(visible: Boolean)
    fun setRefreshing(refreshing: Boolean)
    fun setContentVisible(visible: Boolean)
    fun showContent()
    fun openMore()
    fun openExplore()
}
