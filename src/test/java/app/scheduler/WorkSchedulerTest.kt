/*
 * Tests WorkScheduler.scheduleAppsCheck against Robolectric's test WorkManager. A dynamic-proxy
 * PrefsApi decides what each pref read answers. The resulting work is found through the tag
 * WorkManager gives every request, which is the AppsCheckerWorker class name.
 */
package app.scheduler

import android.app.Application
import android.content.Context
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.api.PrefsApi
import app.scheduler.work.WorkManagerImpl
import com.belvania.firebase.service.worker.tasks.AppsCheckerWorker
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WorkSchedulerTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /** Prefs answering the apps-check flag and the time of the last run. */
    private fun prefs(checkApps: Boolean, lastRun: Long) = Proxy.newProxyInstance(
            javaClass.classLoader, arrayOf(PrefsApi::class.java)) { _, method, _ ->
        if (method.name == "getBoolean") checkApps else lastRun
    } as PrefsApi

    private fun scheduled() = WorkManager.getInstance(context)
            .getWorkInfosByTag(AppsCheckerWorker::class.java.name).get()

    @Test
    fun schedulesAPeriodicCheckUnlessAppsWereCheckedRecently() {
        // The test WorkManager runs enqueued work synchronously and must exist before
        // WorkManagerImpl or getInstance touches WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val workManager = WorkManagerImpl(context)

        WorkScheduler.scheduleAppsCheck(prefs(true, 0), workManager)
        // With the flag set and a last run at 0, exactly one request is expected, repeating every
        // 30 minutes (1,800,000 ms).
        assertEquals(TimeUnit.MINUTES.toMillis(30), scheduled().single().periodicityInfo!!.repeatIntervalMillis)

        WorkScheduler.scheduleAppsCheck(prefs(false, System.currentTimeMillis()), workManager)
        // The flag is cleared and the last run is now, so a one-time request (null
        // periodicityInfo) is expected beside the periodic one. sortedDescending turns [false,
        // true] into [true, false] whatever the query order.
        assertEquals(listOf(true, false), scheduled().map { it.periodicityInfo != null }.sortedDescending())
    }
}
