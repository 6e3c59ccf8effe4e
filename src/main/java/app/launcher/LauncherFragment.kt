/*
 * Hosts the launcher screen: a four-column grid of installed games backed by LauncherPresenter,
 * with a loading and error overlay. The presenter comes from an app component built in init. It is
 * lateinit, so init must run before createPresenter or onViewCreated reads it. While resumed, the
 * fragment registers two broadcast receivers, each forcing a package reload, and adds the
 * presenter as a network callback; onPause releases all three. View updates are posted to the
 * view's queue and skipped if the view is gone when they run.
 */
package app.launcher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.AnalyticsApi
import app.api.AnalyticsApi.ScreenName
import app.config.PreferenceKey
import app.di.factory.AppComponent
import app.navigation.GridSpacingItemDecoration
import app.packages.AppUtils
import app.scheduler.WorkScheduler
import app.ui.base.PresenterFragment
import com.belvania.andi.R
import com.belvania.firebase.App
import kotlinx.android.synthetic.main.fragment_laucher.*

class LauncherFragment : PresenterFragment(), LauncherView {

    companion object {
        private val TAG = LauncherFragment::class.java.simpleName
    }

    private val launcherStartReceiver = LauncherStartReceiver()
    private val gameUpdatesReceiver = GameUpdatesReceiver()
    // Set in init; reading it earlier throws UninitializedPropertyAccessException.
    private lateinit var launcherPresenter: LauncherPresenter
    private lateinit var analyticsAPI: AnalyticsApi

    override fun createPresenter() = launcherPresenter

    override fun getLayoutId() = R.layout.fragment_laucher

    override fun init() {
        val appComponent = AppComponent.builder()
                .app((activity?.application as App).appComponent)
                .build()

        dialog = appComponent.dialog

        launcherPresenter = appComponent.getLauncherPresenterProvider().get()
        analyticsAPI = appComponent.analyticsApi
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = GridLayoutManager(requireContext(), 4)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        val spacing = resources.getDimensionPixelSize(R.dimen._8sdp)
        // The decoration gets the same column count, 4, as the layout manager, so spacing lines up
        // with the columns.
        recyclerView.addItemDecoration(GridSpacingItemDecoration(4, spacing, true))
        recyclerView.adapter = LauncherAdapter(launcherPresenter)
    }

    override fun getTopPaddingViewId() = R.id.recyclerView

    override fun showError() {
        view?.post {
            // The view can be destroyed between post and run. Returning early keeps the synthetic
            // view properties from being looked up on a missing layout.
            view ?: return@post
            // Error state: the overlay is shown with the error animation in place of the loading
            // one.
            vLoadingContainer.visibility = View.VISIBLE
            vLottieLoading.visibility = View.GONE
            vLottieError.visibility = View.VISIBLE
        }
    }

    override fun setLoading(loading: Boolean) {
        view?.post {
            view ?: return@post
            // The flag only toggles the overlay. Either way the animations reset to loading, which
            // clears any error shown.
            vLoadingContainer.visibility = if (loading) View.VISIBLE else View.GONE
            vLottieLoading.visibility = View.VISIBLE
            vLottieError.visibility = View.GONE
        }
    }

    override fun hideError() {
        view?.post {
            view ?: return@post
            // setLoading posts its own runnable, so the overlay is hidden on a later pass, after
            // the two lines below have run.
            setLoading(false)
            vLottieLoading.visibility = View.VISIBLE
            vLottieError.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()

        // Analytics
        analyticsAPI.trackScreen(requireActivity(), ScreenName.LAUNCHER)

        // Receivers
        requireContext().registerReceiver(
            launcherStartReceiver, IntentFilter("com.belvania.andi.GAME_LAUNCHER_START_SERVICE")
        )

        requireContext().registerReceiver(
                gameUpdatesReceiver, IntentFilter("com.belvania.andi.GAME_LAUNCHER_UPDATED")
        )

        // Add network change listener
        launcherPresenter.networkConnectionsApi.addCallback(launcherPresenter)

        // Schedule the device apps check
        WorkScheduler.scheduleAppsCheck(launcherPresenter.prefsApi, launcherPresenter.workManagerApi)

        // Update stored device applications
        if (!launcherPresenter.prefsApi.getBoolean(PreferenceKey.CheckUserDeviceApps, true)) {
            // This runs only when the stored CheckUserDeviceApps flag is false (default true). The
            // LauncherGamesChanged flag, default false, is passed on as loadPackageNames'
            // argument.
            launcherPresenter.loadPackageNames(
                launcherPresenter.prefsApi.getBoolean(PreferenceKey.LauncherGamesChanged, false)
            )
        }
    }

    override fun onPause() {
        super.onPause()

        // Remove network change listener
        launcherPresenter.networkConnectionsApi.removeCallback(launcherPresenter)

        // Receivers
        requireContext().unregisterReceiver(launcherStartReceiver)
        // Mirrors onResume: both receivers and the network callback are released while paused.
        requireContext().unregisterReceiver(gameUpdatesReceiver)
    }

    override fun showContent() {
        view?.post {
            view ?: return@post
            // Rebinds every row; rows whose package is no longer installed are hidden during
            // binding.
            recyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    // Both receivers react the same way, calling loadPackageNames(true) on any matching broadcast.
    inner class LauncherStartReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.e(TAG, "GameLauncherReceive.onReceive intent=$intent")
            launcherPresenter.loadPackageNames(true)
        }
    }

    inner class GameUpdatesReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.e(TAG, "GameUpdatesReceiver.onReceive intent=$intent")
            launcherPresenter.loadPackageNames(true)
        }
    }

    override fun launchGame(platformAppId: String) {
        // Reached from LaunchGameAction through the presenter's view, with the tapped row's
        // package name.
        AppUtils.launchApp(requireContext(), platformAppId)
    }
}
