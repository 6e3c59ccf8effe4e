/*
 * Adapts a callback-based task to WorkManager's synchronous Worker. doWork passes the input data
 * to the subclass's runTask. It then blocks the worker thread on a one-shot latch until the task
 * reports through its callback or throws. The callback stores the Result; an error or a thrown
 * exception becomes Failure.
 */
package com.belvania.firebase.service.worker

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.callback.ErrorCallback
import java.util.concurrent.CountDownLatch

abstract class WorkerTaskAPI(
    ctx: Context,
    params: WorkerParameters
) : Worker(ctx, params) {

    /**
     * Starts as retry, so a task that reports null leaves retry as the outcome.
     */
    var result: Result = Result.retry()
    /**
     * Has a count of one, so the first countDown releases doWork and later calls change nothing.
     */
    private var completionLatch: CountDownLatch = CountDownLatch(1)

    abstract fun runTask(params : Map<String, Any?>, callback: ErrorCallback<Result?>)

    override fun doWork(): Result {
        try {
            runTask(inputData.keyValueMap, object : ErrorCallback<Result?> {
                override fun accept(workerResult: Result?) {
                    if (workerResult != null) {
                        this@WorkerTaskAPI.result = workerResult
                    }
                    this@WorkerTaskAPI.completionLatch.countDown()
                }

                override fun onError(error: Throwable?) {
                    this@WorkerTaskAPI.result = Result.Failure()
                    this@WorkerTaskAPI.completionLatch.countDown()
                }
            })
        } catch (e : Throwable) {
            Log.e("WorkerTaskAPI", "Error running", e)
            this.result = Result.Failure()
            this.completionLatch.countDown()
        }

        // Block until the task reports back through its callback
        try {
            this.completionLatch.await()
        } catch (e : InterruptedException) {
            // On interrupt, doWork returns whatever result holds at that moment, which is retry if
            // the task has not reported yet.
            Log.e("WorkerTaskAPI", "Interrupted waiting for result", e)
        }

        return result
    }
}
