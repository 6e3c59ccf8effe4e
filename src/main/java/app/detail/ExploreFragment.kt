/*
 * Shows a swipeable stack of game cards and passes card events to ExplorePresenter, which owns the
 * game list and its loading. A dragged card ends in onCardSwiped, which turns the card library's
 * direction into a SwipeDirection and calls onSwipe. The three buttons reach swipeLeft, swipeRight
 * and swipeUp through the presenter's view, and these animate a swipe that ends in the same
 * listener. onResume registers the presenter for connectivity updates and starts loading, and
 * onPause unregisters it. The presenter calls the view methods here to toggle the loading and
 * error animations, insert new cards and show dialogs.
 */
package app.detail

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import app.api.AnalyticsApi
import app.api.AnalyticsApi.ScreenName
import app.callback.Consumer
import app.config.PreferenceKey
import app.di.factory.AppComponent
import app.model.SwipeDirection
import app.navigation.Feature
import app.navigation.dialog.DialogContract.ButtonResult
import app.navigation.dialog.DialogContract.DialogType
import app.ui.base.BasePresenter
import app.ui.base.store.StoreFragment
import com.belvania.andi.R
import com.belvania.data.model.app.SwipeAdGameModel
import com.belvania.firebase.App
import app.navigation.FeatureListener
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.Duration
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_explore.*

class ExploreFragment : StoreFragment(), GameDetailView {
    @Inject
    lateinit var explorePresenter: ExplorePresenter
    @Inject
    lateinit var analyticsAPI: AnalyticsApi

    // Every callback casts presenter to ExplorePresenter, so this listener only works while
    // that presenter backs the fragment.
    private val swipeListener = object : CardStackListener {

        override fun onCardDragging(direction: Direction?, ratio: Float) {}

        override fun onCardRewound() {}

        override fun onCardDisappeared(view: View?, position: Int) {}

        override fun onCardAppeared(view: View?, position: Int) {
            // position is looked up in the presenter's games list, so one ad impression is tracked
            // each time an ad card comes into view.
            if ((presenter as ExplorePresenter).getGame(position) is SwipeAdGameModel) {
                (presenter as ExplorePresenter).trackSwipeAdImpression()
            }
        }

        override fun onCardCanceled() {}

        override fun onCardSwiped(cardDirection: Direction?) {
            // The library passes a nullable direction, so null or any unlisted value throws
            // instead of reporting a swipe.
            val direction = when (cardDirection) {
                Direction.Left -> SwipeDirection.LEFT
                Direction.Right -> SwipeDirection.RIGHT
                Direction.Top -> SwipeDirection.UP
                Direction.Bottom -> SwipeDirection.LEFT
                else -> throw IllegalStateException("Swiped in invalid direction: $cardDirection")
            }
            (presenter as ExplorePresenter).onSwipe(direction)
        }

    }

    override fun swipeRight() {
        swipeCard(Direction.Right)
    }

    override fun showSwipeTutorial() {
        // Called from onResume only while the FirstTimeExplore preference is still unset, so the
        // tutorial shows on the first visit.
        dialog.showFeedback(requireActivity(), getString(R.string.explore_tutorial_title),
                getString(R.string.explore_tutorial_message), DialogType.SWIPE_TUTORIAL, null)
    }

    override fun createPresenter(): BasePresenter<*> = explorePresenter

    override fun init() {
        // Builds a component on top of the application's component and injects explorePresenter
        // and analyticsAPI. createPresenter reads the lateinit explorePresenter, so this must run
        // first or that read throws.
        val builder = AppComponent.builder()
        builder.app((activity?.application as App).appComponent)
        val component = builder.build()
        component.inject(this)
    }

    private fun swipeCard(direction: Direction) {
        val duration = Duration.Normal
        // The setting is stored on the layout manager before swipe(), because swipe() animates
        // with the setting that was set last. The finished swipe still reaches onCardSwiped, as a
        // dragged card does.
        val setting = SwipeAnimationSetting.Builder()
                .setDirection(direction)
                .setDuration(duration.duration)
                .setInterpolator(AccelerateInterpolator())
                .build()
        // The cast only holds after onViewCreated has set a CardStackLayoutManager.
        val layoutManager = cardStackView.layoutManager
        (layoutManager as CardStackLayoutManager).setSwipeAnimationSetting(setting)
        cardStackView.swipe()
    }

    override fun setErrorViewVisible(visible: Boolean) {
        Log.d("ExploreFragment", "setErrorViewVisible() visible=$visible")
        // Posting moves the change onto the UI thread. The view is checked again inside because it
        // may be gone by the time the runnable runs.
        view?.post {
            view ?: return@post
            vLottieError.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun setLoadingViewVisible(visible: Boolean) {
        Log.d("ExploreFragment", "setLoadingViewVisible() visible=$visible")
        // Same posting and re-check as setErrorViewVisible.
        view?.post {
            view ?: return@post
            vLottieLoading.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun updateGamesView(numAdded: Int) {
        Log.d("ExploreFragment", "updateGamesView() numAdded=$numAdded")
        // Reports the last numAdded items as inserted. With 16 items and 6 added, the range
        // starts at 10 and has length 6.
        requireActivity().runOnUiThread {
            // If cardStackView or its adapter is null, nothing is notified, and the !! is never
            // reached.
            cardStackView?.adapter?.notifyItemRangeInserted(cardStackView!!.adapter!!.itemCount - numAdded, numAdded)
        }
    }

    override fun onPause() {
        super.onPause()
        with(presenter as ExplorePresenter) {
            // Undoes the addCallback in onResume, so the presenter gets no onResult while paused.
            networkConnectionsAPI.removeCallback(this)
        }
    }

    override fun onResume() {
        super.onResume()
        analyticsAPI.trackScreen(requireActivity(), ScreenName.EXPLORE)
        with(presenter as ExplorePresenter) {
            val preferenceKey = PreferenceKey.FirstTimeExplore
            // The preference defaults to true, so the tutorial shows once; it is cleared before
            // the dialog opens.
            if (prefsAPI.getBoolean(preferenceKey, true)) {
                prefsAPI.putBoolean(preferenceKey, false)
                view?.showSwipeTutorial()
            }
            networkConnectionsAPI.addCallback(this)
            // When offline, isConnected is set to false so a later onResult(true) forces a
            // reload, and the error view is shown.
            if (networkConnectionsAPI.getValue()) {
                // Not forced, so loadGames fetches only when fewer than 10 fetched games are left
                // unswiped.
                loadGames(false)
            } else {
                isConnected = false
                // updateViewState passes its first argument to setErrorViewVisible, so true shows
                // the error view, and 0 skips the adapter update.
                updateViewState(true, 0)
            }
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Each button calls the presenter's current view, so a press does nothing while no view is
        // attached.
        btnNo.setOnClickListener {
            (presenter as ExplorePresenter).view?.swipeLeft()
        }
        btnYes.setOnClickListener {
            (presenter as ExplorePresenter).view?.swipeRight()
        }
        btnFavourite.setOnClickListener {
            (presenter as ExplorePresenter).view?.swipeUp()
        }

        // Layout manager for card display
        val manager: CardStackLayoutManager = CardStackLayoutManager(requireContext(), swipeListener)

        // config
        manager.setDirections(Direction.FREEDOM)
        // Three cards are drawn at once. FREEDOM allows drags in all four directions, and each one
        // is passed to onCardSwiped.
        manager.setVisibleCount(3)
        cardStackView.layoutManager = manager

        // The adapter takes the presenter; updateGamesView later announces newly added cards to
        // it.
        cardStackView.adapter = ExploreAdapter(presenter as ExplorePresenter)
    }

    override fun swipeLeft() {
        swipeCard(Direction.Left)
    }

    override fun showTenthSwipePrompt() {
        // Shown from ExplorePresenter.onSwipe, which sets ShownTenthSwipePrompt first, so the
        // prompt appears once per stored preference.
        dialog.showMessage(requireActivity(), getString(R.string.explore_tenth_swipe_title),
                getString(R.string.explore_tenth_swipe_message), getString(R.string.explore_tenth_swipe_pos),
                getString(android.R.string.cancel), DialogType.TENTH_SWIPE, object : Consumer<ButtonResult> {
            // Only the positive button switches tab. The activity must implement FeatureListener or
            // the cast throws.
            override fun accept(t: ButtonResult) {
                if (t == ButtonResult.POSITIVE) {
                    (requireActivity() as FeatureListener).onFeatureSelected(Feature.RECOMMENDATIONS)
                }
            }
        })
    }

    override fun swipeUp() {
        // Top becomes SwipeDirection.UP in onCardSwiped, and onSwipe counts it as a like, the same
        // as a right swipe.
        swipeCard(Direction.Top)
    }

    override fun getLayoutId(): Int = R.layout.fragment_explore

    override fun getTopPaddingViewId(): Int = R.id.topPadding
}
