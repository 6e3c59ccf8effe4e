/*
 * Chooses how to queue AppsCheckerWorker from two preferences. It queues a one-time run only when
 * the user-device-apps check is off and the last run was within 33 minutes; otherwise it queues a
 * periodic run every 30 minutes.
 */
package app.scheduler

import android.util.Log
import app.api.PrefsApi
import app.config.PreferenceKey
import app.scheduler.work.WorkManagerApi
import com.belvania.firebase.service.worker.tasks.AppsCheckerWorker
import java.util.HashMap
import java.util.concurrent.TimeUnit

object WorkScheduler {

    @JvmStatic
    fun scheduleAppsCheck(prefsAPI: PrefsApi, workManagerAPI: WorkManagerApi) {

        val checkUserDeviceApps = prefsAPI.getBoolean(PreferenceKey.CheckUserDeviceApps, true)

        // Worked example: with no stored last run, the default 0 makes the elapsed time the whole
        // epoch time, far past 33 minutes, so the periodic branch is taken.
        val lastRun = prefsAPI.getLong(PreferenceKey.LastAppsCheckerWorkerRun, 0)
        val interval = TimeUnit.MINUTES.toMillis(33)
        val timeSinceLastRun = System.currentTimeMillis() - lastRun
        val isPastInterval = timeSinceLastRun > interval

        Log.v(WorkScheduler::class.java.simpleName, "checkApps=$checkUserDeviceApps, lastRun=$lastRun, timeSinceLastRun=$interval, isPastInterval=$isPastInterval")

        // Queue a one-time task check
        if (!checkUserDeviceApps && !isPastInterval) {
            workManagerAPI.enqueueOneTime(AppsCheckerWorker::class.java, HashMap())
        }
        // Or schedule periodic task
        else {
            workManagerAPI.enqueuePeriodic(AppsCheckerWorker::class.java, HashMap(), 30)
        }
    }
}
