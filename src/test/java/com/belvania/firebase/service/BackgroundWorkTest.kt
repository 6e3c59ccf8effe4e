/*
 * Exercises the app's background parts without WorkManager running anything. Package broadcasts
 * are sent and the service they start is built by hand. Workers are built with
 * TestListenableWorkerBuilder and run on a thread of their own, and the boot receiver and start
 * service are driven directly. Each test starts with TestHost.start, fresh notification defaults
 * and a signed-in user. Outcomes are read from the user document's launcherGames map, the prefs,
 * posted notifications and the broadcasts the app sent.
 */
package com.belvania.firebase.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.Worker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import app.config.PreferenceKey
import com.belvania.firebase.App
import com.belvania.firebase.TestHost
import com.belvania.firebase.service.worker.tasks.AppsCheckerWorker
import com.belvania.firebase.service.worker.tasks.UserGameInteractionWorker
import notify.NotificationHelper
import notify.style.NotificationDefaults
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.Backend
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * Jobs 8 to 11: package events, the apps check, the interaction upload, the device apps service,
 * and the boot-time schedule.
 */
@RunWith(RobolectricTestRunner::class)
class BackgroundWorkTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private val component get() = app.appComponent!!
    private val prefs get() = component.prefsApi

    @Before
    fun start() {
        TestHost.start(app)
        // the notify defaults keep the first notification manager of the process
        NotificationHelper.defaults = NotificationDefaults()
        TestHost.signIn(app)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun install(packageName: String, label: String) = shadowOf(app.packageManager).installPackage(
        PackageInfo().apply {
            this.packageName = packageName
            firstInstallTime = 1000L
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                // nonLocalizedLabel gives the app's label without resources. A source path under
                // /data/app keeps the package from counting as a system app.
                nonLocalizedLabel = label
                sourceDir = "/data/app/$packageName.apk"
            }
        })

    @Suppress("UNCHECKED_CAST")
    private fun launcherGames() =
        (Backend.document("users", component.backendApi.getToken())!!["launcherGames"] as Map<String, Any?>).keys

    /**
     * A missing text extra turns into the string "null" here, so it matches no name.
     */
    private fun notificationTexts() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        .allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }

    /** Delivers a package broadcast and runs the package event service it starts, if any. */
    private fun packageEvent(action: String, packageName: String): Boolean {
        app.sendBroadcast(Intent(action, Uri.parse("package:$packageName")))
        idle()
        // nextStartedService consumes the intent, so each call sees only the service its own
        // broadcast started. false means the receiver started none for this event.
        val started = shadowOf(app).nextStartedService ?: return false
        Robolectric.buildService(AppPackageEventService::class.java, started).create().startCommand(0, 1)
        idle()
        return true
    }

    /** Runs a worker on its own thread, as WorkManager does, while the main looper delivers answers. */
    private fun run(worker: Worker): ListenableWorker.Result {
        // The worker's thread waits on results delivered through the main looper, so the test
        // thread must keep idling it. get rethrows a failure of doWork wrapped in
        // ExecutionException.
        val result = Executors.newSingleThreadExecutor().submit(Callable { worker.doWork() })
        while (!result.isDone) {
            idle()
            Thread.sleep(5)
        }
        return result.get()
    }

    @Test
    fun packageEventsMoveGamesInAndOutOfTheLauncher() {
        install("com.example.tilematch", "Tile Match")
        assertTrue(packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.tilematch"))
        assertTrue("com.example.tilematch" in launcherGames())
        assertTrue(notificationTexts().any { "Tile Match" in it })
        // The launcher update broadcast is expected with result true.
        val update = shadowOf(app).broadcastIntents.last { it.action == "com.belvania.andi.GAME_LAUNCHER_UPDATED" }
        assertTrue(update.getBooleanExtra("result", false))

        // Seeds the launcher list so the removal below finds the game in it.
        prefs.putStringSet(PreferenceKey.LauncherPackageNames, setOf("com.example.tilematch"))
        // a change to a game that stays installed is no removal
        assertFalse(packageEvent(Intent.ACTION_PACKAGE_CHANGED, "com.example.tilematch"))
        shadowOf(app.packageManager).removePackage("com.example.tilematch")
        assertTrue(packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.example.tilematch"))
        assertFalse("com.example.tilematch" in launcherGames())
        assertTrue(notificationTexts().any { "Tile Match" in it && "discover" in it })
        // The removed game is taken out of the stored launcher list, leaving it empty.
        assertEquals(emptySet<String>(), prefs.getStringSet(PreferenceKey.LauncherPackageNames, null))

        // an app that is no game is refused by the backend, so nothing announces it
        install("com.example.camera", "Pocket Camera")
        assertTrue(packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.camera"))
        assertFalse(notificationTexts().any { "Pocket Camera" in it })
        // the refused event is over, so the next one for the app runs again
        assertTrue(packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.camera"))

        // a package that is no launcher game is ignored on removal
        assertFalse(packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.example.other"))
    }

    @Test
    fun theAppsCheckUploadsAllAppsFirstAndThenOnlyWhatChanged() {
        // Eleven packages, each labelled with its own name. Only skyrunner is expected to end up
        // as a launcher game.
        val apps = (1..10).map { "com.example.app$it" } + "com.example.skyrunner"
        apps.forEach { install(it, it) }
        val first = TestListenableWorkerBuilder<AppsCheckerWorker>(app).build()
        assertEquals(ListenableWorker.Result.success(), run(first))
        assertTrue("com.example.skyrunner" in launcherGames())
        // The default is true, so false shows the first check cleared the full-upload flag.
        assertFalse(prefs.getBoolean(PreferenceKey.CheckUserDeviceApps, true))
        assertTrue(apps.all { prefs.getString(PreferenceKey.DeviceApps, null)!!.contains(it) })

        install("com.example.turbolap", "Turbo Lap")
        val second = TestListenableWorkerBuilder<AppsCheckerWorker>(app).build()
        assertEquals(ListenableWorker.Result.success(), run(second))
        assertTrue("com.example.turbolap" in launcherGames())
        assertTrue(prefs.getString(PreferenceKey.DeviceApps, null)!!.contains("com.example.turbolap"))

        // a new app that is no game is stored as such; a game removed unnoticed is posted as removed
        install("com.example.notes", "Notes")
        shadowOf(app.packageManager).removePackage("com.example.skyrunner")
        val third = TestListenableWorkerBuilder<AppsCheckerWorker>(app).build()
        assertEquals(ListenableWorker.Result.success(), run(third))
        // DeviceApps is stored as a JSON object from package name to a game flag, so the non-game
        // notes app appears with false.
        assertTrue(prefs.getString(PreferenceKey.DeviceApps, null)!!.contains("\"com.example.notes\":false"))
        assertFalse("com.example.skyrunner" in launcherGames())
    }

    @Test
    fun theInteractionUploadSucceedsForAGameAndFailsWithoutOne() {
        // UserGameInteractionWorker reads gameId, createdAt and swipeStatus from its input. The
        // second worker lacks gameId and is expected to fail.
        val data = workDataOf("gameId" to "com.example.farmtown", "createdAt" to 5L, "swipeStatus" to 1)
        val good = TestListenableWorkerBuilder<UserGameInteractionWorker>(app).setInputData(data).build()
        assertEquals(ListenableWorker.Result.success(), run(good))
        val noGame = TestListenableWorkerBuilder<UserGameInteractionWorker>(app)
            .setInputData(workDataOf("createdAt" to 5L)).build()
        assertEquals(ListenableWorker.Result.failure(), run(noGame))
    }

    @Test
    fun theDeviceAppsServiceSendsEveryAppUnderTheNextBatch() {
        install("com.example.castlecraft", "Castle Craft")
        Robolectric.buildService(GameLauncherStartService::class.java).create().startCommand(0, 1)
        idle()
        // One batch was sent, so the batch number moves from the default 0 to 1.
        assertEquals(1, prefs.getInt(PreferenceKey.LastUserDeviceAppBatchNum, 0))
        assertTrue("com.example.castlecraft" in launcherGames())
        val done = shadowOf(app).broadcastIntents.last { it.action == "com.belvania.andi.GAME_LAUNCHER_START_SERVICE" }
        assertTrue(done.getBooleanExtra("result", false))
        assertFalse(prefs.getBoolean(PreferenceKey.CheckUserDeviceApps, true))
    }

    @Test
    fun bootSchedulesThePeriodicAppsCheck() {
        // onReceive is called directly, without a broadcast. The query counts work that is
        // enqueued or running, and single requires exactly one request, repeating every 1,800,000
        // ms (30 minutes).
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        val work = WorkManager.getInstance(app)
            .getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)).get()
        assertEquals(30 * 60_000L, work.single().periodicityInfo!!.repeatIntervalMillis)
    }
}
