/*
 * Shows the recommendations list as a RecommendationsView, with loading, error and pull-to-refresh
 * states driven by RecommendationsPresenter. init injects analyticsAPI and recomPresenter, and
 * createPresenter hands recomPresenter to the base fragment. onViewCreated sets up the loader,
 * swipe refresh and adapter. onResume registers the presenter for connection changes and then
 * either loads or shows the error; onPause unregisters it. Most view-state setters post their work
 * onto the view, and openMore and openExplore pass navigation to the host activity.
 */
package app.recommendations

import android.view.View
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.AnalyticsApi
import app.di.factory.AppComponent
import app.navigation.Feature
import app.ui.base.BasePresenter
import app.ui.base.store.StoreFragment
import com.airbnb.lottie.LottieAnimationView
import com.belvania.andi.R
import com.belvania.firebase.App
import app.navigation.FeatureListener
import javax.inject.Inject

class RecommendationsFragment : StoreFragment(), RecommendationsView {

    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_w_error
    }

    @Inject
    lateinit var analyticsAPI: AnalyticsApi

    @Inject
    lateinit var recomPresenter: RecommendationsPresenter

    override fun createPresenter(): BasePresenter<*> {
        return recomPresenter
    }

    override fun init() {
        // Requires an attached activity whose application is App; otherwise this cast throws
        // before any field is injected.
        AppComponent.builder()
                .app((activity?.application as App).appComponent)
                .build()
                .also {
                    dialog = it.dialog
                    it.inject(this)
                }
    }


    override fun showContent() {
        // Posting runs the update on the view's thread; nothing is posted once the view is gone,
        // and nothing runs if it is gone by then.
        view?.post {
            // Every row is redrawn, because no per-item change is reported.
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
        }

    }

    override fun setErrorViewVisible(visible: Boolean) {
        view?.post {
            view?.findViewById<LottieAnimationView>(R.id.vLottieError)?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun setLoadingViewVisible(visible: Boolean) {
        view?.post {
            view?.findViewById<LottieAnimationView>(R.id.vLottieLoading)?.visibility = if (visible) View.VISIBLE else View.GONE
            // The text and the animation follow the same flag, so they appear and disappear
            // together.
            view?.findViewById<AppCompatTextView>(R.id.txtLoading)?.visibility = if (visible.not()) View.GONE else View.VISIBLE
        }
    }

    override fun setRefreshing(refreshing: Boolean) {
        // Unlike the other setters, this runs at once on the calling thread rather than being
        // posted, and view!! throws if the fragment has no view.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = refreshing

    }

    override fun setContentVisible(visible: Boolean) {
        view?.post {
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun onPause() {
        // Unregisters the presenter so it stops receiving connection changes while paused; this
        // pairs with addCallback in onResume.
        super.onPause()
        (presenter as RecommendationsPresenter).networkConnectionsAPI.removeCallback(presenter as RecommendationsPresenter)
    }

    override fun onResume() {
        super.onResume()

        // The screen is tracked on every resume, not only the first.
        analyticsAPI.trackScreen(requireActivity(), AnalyticsApi.ScreenName.RECOMMENDATIONS)

        // Listen for connection changes while resumed
        (presenter as RecommendationsPresenter).networkConnectionsAPI.addCallback(presenter as RecommendationsPresenter)

        val connections = (presenter as RecommendationsPresenter).networkConnectionsAPI
        val recommendationsPresenter = presenter as RecommendationsPresenter
        // When connected, the error view is cleared and a load starts with false, whereas pull to
        // refresh passes true.
        if (connections.getValue()) {
            recommendationsPresenter.view?.setErrorViewVisible(false)
            recommendationsPresenter.loadRecommendations(false)
        } else {
            // When offline, the presenter is marked disconnected. The error replaces the loader
            // only while recommendations is still null; otherwise the views are left as they are.
            recommendationsPresenter.isConnected = false

            if (recommendationsPresenter.recommendations == null) {
                recommendationsPresenter.view?.setErrorViewVisible(true)
                recommendationsPresenter.view?.setLoadingViewVisible(false)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set loader image and text
        (view.findViewById(R.id.vLottieLoading) as LottieAnimationView).setAnimation(R.raw.loading_ai_robot)
        val text = view.findViewById(R.id.txtLoading) as AppCompatTextView
        text.text = getString(R.string.recommendations_loading)

        // Set up pull to refresh
        val swipeContainer = view.findViewById(R.id.swipeContainer) as SwipeRefreshLayout
        // White progress colour on an accent-coloured spinner background.
        swipeContainer.setColorSchemeColors(ContextCompat.getColor(swipeContainer.context, android.R.color.white))
        swipeContainer.setProgressBackgroundColorSchemeResource(R.color.colorAccent)
        // Each pull reloads through the presenter with true as the argument.
        swipeContainer.setOnRefreshListener {
            (presenter as RecommendationsPresenter).loadRecommendations(true)
        }

        // Setup recycler
        val layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // The adapter is built from the presenter; showContent later only notifies it to redraw.
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = RecommendationsAdapter((presenter as RecommendationsPresenter))

    }

    /**
     * Throws ClassCastException if the host activity does not implement FeatureListener.
     */
    override fun openMore() {
        (requireActivity() as FeatureListener).onFeatureSelected(Feature.MORE)
    }

    /**
     * Throws ClassCastException if the host activity does not implement FeatureListener.
     */
    override fun openExplore() {
        (requireActivity() as FeatureListener).onFeatureSelected(Feature.EXPLORE)
    }

}
