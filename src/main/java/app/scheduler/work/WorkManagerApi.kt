/*
 * Abstracts queueing WorkerTaskAPI classes with a map of input values, either once or
 * periodically.
 */
package app.scheduler.work

import com.belvania.firebase.service.worker.WorkerTaskAPI

interface WorkManagerApi {

    fun <W : WorkerTaskAPI> enqueueOneTime(task: Class<W>, params: Map<String, Any?>)

    fun <W : WorkerTaskAPI> enqueuePeriodic(task: Class<W>, params: Map<String, Any?>, interval: Long)
}
