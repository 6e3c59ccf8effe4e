/*
 * Runs the Launcher tab of a real MainActivity under Robolectric, with games installed through the
 * shadow package manager and reported to the backend. Each test installs games first and then
 * builds the activity through launcher(), which returns the controller so tests can pause and
 * resume it. grid and titles lay the list out and collect the titles of visible rows. The test
 * then checks taps, removals, reloads driven by broadcasts and offline behaviour against the
 * installed set and the saved preferences.
 */
package app.launcher

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import app.api.AnalyticsApi
import app.callback.ErrorCallback
import app.config.PreferenceKey
import com.belvania.andi.R
import com.belvania.data.model.app.UserGameInteractionModel
import com.belvania.data.model.app.UserGameModel
import com.belvania.firebase.App
import com.belvania.firebase.TestHost
import com.belvania.firebase.app.MainActivity
import com.belvania.firebase.service.worker.tasks.UserGameInteractionWorker
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/**
 * Job 4: the Launcher tab, from MainActivity with the app's component and the stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private val component get() = app.appComponent!!
    private val prefs get() = component.prefsApi
    /**
     * Three games with their labels; Pipe Flow is kept out of games so it can be installed later
     * as a new arrival.
     */
    private val labels = mapOf("com.example.tilematch" to "Tile Match", "com.example.wordgarden" to "Word Garden",
        "com.example.pipeflow" to "Pipe Flow")
    private val games = labels.minus("com.example.pipeflow")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun start() {
        TestHost.start(app)
        TestHost.signIn(app)
        // as the first apps check does once it is through
        prefs.putBoolean(PreferenceKey.CheckUserDeviceApps, false)
    }

    /** Installs the game with its label and launch activity, and reports it installed as the package events do. */
    private fun install(id: String) {
        // The package gets both name and nonLocalizedLabel, so the label shown in the grid is the
        // one in labels.
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = id
            applicationInfo = ApplicationInfo().apply { packageName = id; name = labels[id]; nonLocalizedLabel = labels[id] }
        })
        pm.addActivityIfNotPresent(ComponentName(id, "Main"))
        // A MAIN/LAUNCHER filter gives the package a launch activity, which is what a tap starts.
        pm.addIntentFilterForActivity(ComponentName(id, "Main"), IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // installedAt set and uninstalledAt null tells the backend the game is installed, as a
        // package event would.
        component.backendApi.postInteraction(id, UserGameInteractionModel(installedAt = 1L, uninstalledAt = null,
            swipeStatus = null, click = null), object : ErrorCallback<UserGameModel> {
            override fun accept(arg: UserGameModel) {}
            // Any backend error fails the test at once.
            override fun onError(throwable: Throwable?) = throw AssertionError(throwable)
        })
        // Lets the backend callback and anything it posts finish before the next install or the
        // activity build.
        idle()
    }

    private fun launcher(): ActivityController<MainActivity> {
        // A new activity each call, so a second call builds a launcher from scratch that reads
        // what was saved before.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_launcher
        idle()
        return main
    }

    private fun grid(main: ActivityController<MainActivity>) =
        main.get().findViewById<RecyclerView>(R.id.recyclerView).apply { measure(0, 0); layout(0, 0, 1080, 1920) }

    private fun titles(main: ActivityController<MainActivity>) = grid(main).let { grid ->
        (0 until grid.childCount).map { grid.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
            .map { it.findViewById<TextView>(R.id.txtTitle).text.toString() }.toSet()
    }

    @Test
    fun installedGamesShowAndATapLaunchesTracksAndQueuesTheClick() {
        games.keys.forEach(::install)
        val main = launcher()
        assertEquals(games.values.toSet(), titles(main))
        // The package names shown are saved to preferences.
        assertEquals(games.keys, prefs.getStringSet(PreferenceKey.LauncherPackageNames, null))
        // The grid uses four columns.
        assertEquals(4, (grid(main).layoutManager as GridLayoutManager).spanCount)

        val tapped = grid(main).getChildAt(0)
        // Whichever game the grid placed first is the one tapped; other is the remaining one of
        // the two.
        val id = games.entries.single { it.value == tapped.findViewById<TextView>(R.id.txtTitle).text }.key
        val other = games.getValue(games.keys.single { it != id })
        tapped.performClick()
        idle()
        assertEquals(id, shadowOf(main.get()).nextStartedActivity.component!!.packageName)
        // The tap queues exactly one interaction upload under the worker's class-name tag.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(UserGameInteractionWorker::class.java.name).get().size)
        // The tap is also logged as a select_content event naming the game and the launcher.
        assertTrue(ShadowLog.getLogsForTag(AnalyticsApi.tag).any {
            it.msg.contains("select_content") && it.msg.contains(games.getValue(id)) && it.msg.contains("launcher")
        })

        // a game removed since: on resume after the package event marks the launcher changed
        shadowOf(app.packageManager).deletePackage(id)
        // a row hidden for it shows again when its holder is reused for the other game
        val position = grid(main).getChildAdapterPosition(tapped)
        // A new holder bound at the removed game's position is hidden, and rebinding it at the
        // other position (1 - position, since there are two games) shows it again.
        val adapter = grid(main).adapter as LauncherAdapter
        val holder = adapter.createViewHolder(grid(main), 0)
        adapter.bindViewHolder(holder, position)
        assertEquals(View.GONE, holder.itemView.visibility)
        adapter.bindViewHolder(holder, 1 - position)
        assertEquals(View.VISIBLE, holder.itemView.visibility)
        // The flag stands in for the package event, so the resume after it reloads the list
        // without the removed game.
        prefs.putBoolean(PreferenceKey.LauncherGamesChanged, true)
        main.pause().resume()
        idle()
        assertEquals(setOf(other), titles(main))

        // a package event's broadcast reloads it
        install("com.example.pipeflow")
        // The broadcast alone makes the open launcher reload and pick up the newly installed game.
        app.sendBroadcast(Intent("com.belvania.andi.GAME_LAUNCHER_UPDATED"))
        idle()
        assertEquals(setOf(other, "Pipe Flow"), titles(main))
    }

    @Test
    fun offlineShowsTheErrorOrTheSavedGamesAndTheNetworkComingBackReloads() {
        games.keys.forEach(::install)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Saved before going offline so it can be restored once the grid shows its error.
        val network = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        val main = launcher()
        // With no network and no earlier load, the error view shows and no titles do.
        assertTrue(main.get().findViewById<View>(R.id.vLottieError).isShown)
        assertEquals(emptySet<String>(), titles(main))

        shadowOf(cm).setActiveNetworkInfo(network)
        // Restoring the info fires no callbacks by itself, so each registered callback gets
        // onAvailable.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        idle()
        assertEquals(games.values.toSet(), titles(main))

        shadowOf(cm).setActiveNetworkInfo(null)
        // A newly built launcher, offline again, still shows the games saved by the earlier online
        // load.
        assertEquals(games.values.toSet(), titles(launcher()))
    }
}
