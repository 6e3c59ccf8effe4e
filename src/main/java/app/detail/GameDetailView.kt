package app.detail

import app.ui.base.store.StoreView

/**
 * Screen contract for game details. Loading, error and empty states are each switched on their
 * own.
 */
interface GameDetailView : StoreView {
    fun setInstalled(installed: Boolean)

    fun showEmptyState()
    fun hideEmptyState()
    fun setScreenshotCount(screenshotCount: Int)
    fun swipeLeft()
    fun setLoading(loading: Boolean)
    fun swipeRight()
    fun swipeUp()
}
