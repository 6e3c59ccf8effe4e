/*
 * Fragment screen showing a swipe-refreshable list filled from the injected GameDetailsPresenter,
 * and carrying out that presenter's view requests: list, loading and error visibility, rate,
 * feedback and store dialogs, and opening apps, URLs, store pages or email. init injects the
 * dependencies that createPresenter and onResume read. onViewCreated sets up the refresh control
 * and a LauncherAdapter bound to the presenter. Network monitoring is registered in onResume and
 * unregistered in onPause, and onResume either loads data or shows the offline error state.
 */
package app.game.details

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.AnalyticsApi
import app.callback.Callback
import app.callback.Consumer
import app.di.factory.AppComponent
import app.navigation.UrlOpener
import app.navigation.dialog.DialogContract
import app.navigation.dialog.WebDialog
import app.packages.AppUtils
import app.ui.base.BasePresenter
import app.ui.base.PresenterFragment
import com.airbnb.lottie.LottieAnimationView
import com.belvania.andi.R
import com.belvania.firebase.App
import javax.inject.Inject
import android.content.DialogInterface

class MoreFragment : PresenterFragment(), GameDetailsView {

    /**
     * Filled by init(); reading it before injection throws because it is lateinit.
     */
    @Inject lateinit var morePresenter: GameDetailsPresenter
    @Inject lateinit var analyticsApi: AnalyticsApi
    /**
     * Set back to null when the store dialog is dismissed.
     */
    var storeDialog: DialogInterface? = null

    override fun setContentVisible(visible: Boolean) {
        // Posting runs the change on the UI thread. If there is no view yet or any more, nothing
        // is posted, and a view gone by the time it runs makes it a no-op.
        view?.post {
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = (if (visible) View.VISIBLE else View.GONE)
        }
    }

    /**
     * The layout must contain every id this class looks up: recyclerView, swipeContainer,
     * vLottieLoading, vLottieError, txtLoading and root.
     */
    override fun getLayoutId() = R.layout.fragment_recycler_w_error

    override fun getTopPaddingViewId() = R.id.root

    override fun createPresenter(): BasePresenter<*> {
        // Depends on init() having injected morePresenter first.
        return morePresenter
    }

    override fun setErrorViewVisible(visible: Boolean) {
        view?.post {
            view?.findViewById<LottieAnimationView>(R.id.vLottieError)?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun openAppStore(platformAppId: String) {
        UrlOpener.openAppStore(requireActivity(), platformAppId)
    }

    override fun setLoadingViewVisible(visible: Boolean) {
        view?.post {
            view?.findViewById<LottieAnimationView>(R.id.vLottieLoading)?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun init() {
        // The cast expects the hosting activity's application to be App; with no activity
        // attached, the null result fails the cast.
        val component = AppComponent.builder().app((activity?.application as App).appComponent).build()
        component.inject(this)
    }

    override fun showContent() {
        view?.post {
            val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)
            // Rebinds every row from the presenter's current data instead of updating single
            // items.
            recyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    override fun setRefreshing(refreshing: Boolean) {
        // Unlike the other setters this is not posted and uses requireView(), so it must run on
        // the UI thread while the view exists, or it throws.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = refreshing
    }

    override fun showFeedbackDialog() {
        dialog.showMessage(requireActivity(),
                getString(R.string.dialog_feedback_title),
                getString(R.string.dialog_feedback),
                getString(R.string.dialog_feedback_pos),
                getString(android.R.string.cancel),
                DialogContract.DialogType.FEEDBACK,
                Consumer { obj ->
                    if (obj == DialogContract.ButtonResult.POSITIVE) {
                        val detailsPresenter = presenter as GameDetailsPresenter
                        // Rating is marked done before the follow-up action, the same order
                        // showRateDialog uses; cancel does nothing.
                        detailsPresenter.setRatingDone()
                        detailsPresenter.view?.sendFeedbackEmail()
                    }
                })
    }

    override fun showRateDialog() {
        // Rate prompt. A positive answer marks the rating done, then opens this app's own store
        // page through openOwnStorePage().
        dialog.showMessage(requireActivity(),
                getString(R.string.dialog_rate_review_title),
                getString(R.string.dialog_rate_review),
                getString(R.string.dialog_rate_review_pos),
                getString(android.R.string.cancel),
                DialogContract.DialogType.RATE_REVIEW,
                Consumer { obj ->
                    if (obj == DialogContract.ButtonResult.POSITIVE) {
                        val detailsPresenter = presenter as GameDetailsPresenter
                        detailsPresenter.setRatingDone()
                        detailsPresenter.view?.openOwnStorePage()
                    }
                })
    }

    override fun openUrl(clickLinkUrl: String) {
        UrlOpener.openUrl(requireActivity(), clickLinkUrl)
    }

    override fun showStoreDialog(platformAppId: String, resultCallback: Callback<String>) {
        // Example: an id of com.example.game gives the store details page ending in
        // id=com.example.game.
        val url = "https://play.google.com/store/apps/details?id=$platformAppId"
        val webDialog = WebDialog(requireActivity(), platformAppId, null, url)
        // Dismissal resets storeDialog. The dialog's result goes to resultCallback.
        webDialog.dismissCallback = Consumer { storeDialog = null }
        webDialog.resultCallback = resultCallback
        webDialog.present()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        // Pairs with registerNetwork() in onResume, so network monitoring runs only while the
        // fragment is resumed.
        super.onPause()
        (presenter as GameDetailsPresenter).unregisterNetwork()
    }

    override fun onResume() {
        super.onResume()
        // The screen view is tracked on every resume, including returns from other apps or
        // dialogs.
        analyticsApi.trackScreen(requireActivity(), AnalyticsApi.ScreenName.MORE)
        val presenter = presenter as GameDetailsPresenter
        presenter.registerNetwork()
        // When online, any earlier error is cleared and data loads with false, while the swipe
        // refresh passes true.
        if (presenter.isNetworkConnected) {
            presenter.view?.setErrorViewVisible(false)
            presenter.loadDisplay(false)
        } else {
            // When offline, mark the presenter as offline. The error animation appears only
            // when there is no displayModel to show.
            presenter.isConnected = false
            if (presenter.getDisplayModel() == null) {
                presenter.view?.setErrorViewVisible(true)
                presenter.view?.setLoadingViewVisible(false)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loading animation is set here and its text label hidden; its visibility is then
        // driven by setLoadingViewVisible.
        view.findViewById<LottieAnimationView>(R.id.vLottieLoading).setAnimation(R.raw.loading_gameboy_purple)
        view.findViewById<AppCompatTextView>(R.id.txtLoading).visibility = View.GONE
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        // A white spinner is drawn on the accent color background.
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(swipeRefreshLayout.context, android.R.color.white))
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorAccent)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener {
            (presenter as GameDetailsPresenter).loadDisplay(true)
        }
        val layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // The adapter reads its items from the presenter; showContent later only tells it to
        // rebind.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = LauncherAdapter((presenter as GameDetailsPresenter))
    }

    override fun launchGame(platformAppId: String) {
        AppUtils.launchApp(requireContext(), platformAppId)
    }

    override fun sendFeedbackEmail() {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject
            // carries a fixed version tag.
            data = Uri.parse("mailto:support@playhub.example")
            putExtra(Intent.EXTRA_EMAIL, "support@playhub.example")
            putExtra(Intent.EXTRA_SUBJECT, "Playhub Feedback [v3.0.1.005]")
        }
        try {
            startActivity(Intent.createChooser(intent, "Choose Email"))
        } catch (e: Exception) {
            Toast.makeText(requireActivity(), "Unable to start email", Toast.LENGTH_SHORT).show()
        }
    }

    override fun openOwnStorePage() {
        // This app's own package name serves as the store id.
        UrlOpener.openAppStore(requireActivity(), requireContext().packageName)
    }
}
