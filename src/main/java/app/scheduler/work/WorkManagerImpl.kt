/*
 * Queues WorkerTaskAPI classes on the context's WorkManager. Both enqueue methods turn the
 * parameter map into WorkManager Data through toWorkData and build a one-time or periodic request
 * from it. An unsupported value type therefore stops the call with an exception before anything is
 * queued. Periodic requests take their interval in minutes.
 */
package app.scheduler.work

import android.content.Context
import android.util.Log
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.belvania.firebase.service.worker.WorkerTaskAPI
import java.util.concurrent.TimeUnit

class WorkManagerImpl(private val context: Context) : WorkManagerApi {

    private val workManager: WorkManager = WorkManager.getInstance(context)

    override fun <W : WorkerTaskAPI> enqueueOneTime(task: Class<W>, params: Map<String, Any?>) {

        val data = params.toWorkData()
        val request = OneTimeWorkRequest.Builder(task).setInputData(data).build()

        workManager.enqueue(request)
    }

    override fun <W : WorkerTaskAPI> enqueuePeriodic(
            task: Class<W>, params: Map<String, Any?>, interval: Long
    ) {
        // Intervals under 15 minutes, the WorkManager minimum for periodic work, are logged and
        // dropped without queueing; the 30 that WorkScheduler passes is accepted.
        if (15L > interval) {
            Log.e("a", "Minimum interval is 15 minutes", null)
            return
        }

        val data = params.toWorkData()
        val request = PeriodicWorkRequest.Builder(task, interval, TimeUnit.MINUTES)
                .setInputData(data)
                .build()

        workManager.enqueue(request)
    }

    /**
     * Values are matched by exact runtime class, so subclasses and other types such as Short, Char
     * or lists throw IllegalArgumentException.
     */
    fun Map<String, Any?>.toWorkData(): Data {

        val data = Data.Builder()

        this.forEach { (key, value) ->

            // Null values are stored as they are
            if (value == null) {
                data.put(key, value)

            } else {

                when {

                    // A map holds boxed values, so the javaObjectType comparison is the one that
                    // matches; the primitive class check cannot match an object.
                    value.javaClass === Boolean::class.java
                            || value.javaClass === Boolean::class.javaObjectType ->
                        data.putBoolean(key, value as Boolean)

                    value.javaClass === Int::class.java || value.javaClass === Int::class.javaObjectType ->
                        data.putInt(key, value as Int)

                    value.javaClass === Long::class.java || value.javaClass === Long::class.javaObjectType ->
                        data.putLong(key, value as Long)

                    value.javaClass === Float::class.java || value.javaClass === Float::class.javaObjectType ->
                        data.putFloat(key, value as Float)

                    value.javaClass === Double::class.java || value.javaClass === Double::class.javaObjectType ->
                        data.putDouble(key, value as Double)

                    value.javaClass === String::class.java ->
                        data.putString(key, value as String?)

                    // At runtime an Array<String?> has the same String[] class, so arrays that
                    // hold nulls are accepted too.
                    value.javaClass === Array<String>::class.java ->
                        data.putStringArray(key, value as Array<String?>)

                    else ->
                        throw IllegalArgumentException(
                                String.format("Key %s has invalid type %s", key, value.javaClass)
                        )
                }
            }
        }

        return data.build()
    }
}
