package app.detail

import app.ui.base.store.StoreView

/**
 * Screen contract for the Explore cards. The loading and error views are each switched on their
 * own.
 */
interface GameDetailView : StoreView {
    fun setErrorViewVisible(visible: Boolean)

    fun showTenthSwipePrompt()
    fun showSwipeTutorial()
    fun updateGamesView(numAdded: Int)
    fun swipeLeft()
    fun setLoadingViewVisible(visible: Boolean)
    fun swipeRight()
    fun swipeUp()
}
