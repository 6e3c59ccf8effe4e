package app.scheduler.work.callback

import android.util.Log
import app.callback.ErrorCallback
import com.belvania.data.model.response.UserDeviceAppsBatchResponseModel
import com.belvania.firebase.service.worker.tasks.AppsCheckerWorker
import java.util.concurrent.atomic.AtomicInteger

/**
 * Called when "sendUserDeviceAppsBatch" gives us a response.
 * <p>
 *     It executes the [callback] task when all batches respond.
 * </p>
 */
class AppsBatchCallback(
        private val worker: AppsCheckerWorker,
        private val total: Int, private val completed: AtomicInteger,
        private val callback: ErrorCallback<Map<String, Boolean>?>
) : ErrorCallback<UserDeviceAppsBatchResponseModel> {

    /**
     * A null response counts as a failed batch but still advances the completion count.
     */
    override fun accept(t: UserDeviceAppsBatchResponseModel?) {

        if (t == null) {
            onError(NullPointerException("Null response from API"))
        } else {
            worker.deviceAppsMap.putAll(t.platformAppIds)
            onPartDone()
        }
    }

    /**
     * Failures count toward total too, so the final callback still fires when some batches fail.
     */
    override fun onError(e: Throwable?) {
        Log.e(AppsCheckerWorker::class.java.simpleName, "Error calling send user device apps batch", e)
        // Continue the loop anyway
        onPartDone()
    }

    /**
     * completed is shared by all batch callbacks. incrementAndGet lets exactly one caller see it
     * reach total, e.g. the third of total=3.
     */
    fun onPartDone() {

        // Check if all tasks have finished, only then executing the callback
        if (completed.incrementAndGet() == total) {
            val apps = worker.copyAppMap(worker.deviceAppsMap)
            Log.d(AppsCheckerWorker::class.java.simpleName, "User batch apps=$apps")
            callback.accept(apps)
        }
    }
}
