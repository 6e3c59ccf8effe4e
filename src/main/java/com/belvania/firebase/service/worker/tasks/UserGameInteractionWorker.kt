/*
 * Posts one user game interaction, built from the worker's input data, to the backend and turns
 * the outcome into a WorkManager result. Unparseable input or a blank gameId gives Failure, a
 * backend error gives Retry and a backend reply gives Success. The result goes back through the
 * WorkerTaskAPI callback, which releases doWork.
 */
package com.belvania.firebase.service.worker.tasks

import android.content.Context
import android.util.Log
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import app.api.BackendApi
import app.callback.ErrorCallback
import app.di.factory.AppComponent
import com.belvania.data.model.app.UserGameInteractionModel
import com.belvania.data.model.app.UserGameModel
import com.belvania.firebase.App
import com.belvania.firebase.service.worker.WorkerTaskAPI
import com.google.android.gms.common.util.Strings

class UserGameInteractionWorker(
    private val context: Context,
    params: WorkerParameters
) : WorkerTaskAPI(context, params) {

    override fun runTask(params: Map<String, Any?>, callback: ErrorCallback<Result?>) {
        Log.d("UserGameInteractionWorker", "run()")

        val component = AppComponent.builder()
            .app((context.applicationContext as App).appComponent)
            .build()

        gamewayAPI = component.backendApi
        // Read from the same input map that fromMap parses; a missing key yields null, which the
        // check below rejects.
        val gameId = params["gameId"] as String?

        val interactionModel: UserGameInteractionModel
        try {
            // Parsed before gameId is checked, so a map that fails to parse ends the run with
            // Failure even when gameId is valid.
            interactionModel = UserGameInteractionModel.fromMap(params)
        } catch (e: Exception) {
            Log.e("UserGameInteractionWorker", "Error parsing UserGaeInteractionModel from map=$params", null)
            callback.accept(Result.Failure())
            return
        }

        if (Strings.isEmptyOrWhitespace(gameId)) {
            Log.e("UserGameInteractionWorker", "Error starting gameId=$gameId", null)
            callback.accept(Result.Failure())
        } else {

            // The non-null assertion relies on the isEmptyOrWhitespace check above rejecting the null case.
            gamewayAPI.postInteraction(gameId!!,
                interactionModel,
                SwipeTrackingCallback(gameId, callback)
            )
        }
    }

    /**
     * Turns the backend reply into the worker result; the returned UserGameModel itself is not
     * read.
     */
    private class SwipeTrackingCallback(
        private val gameId: String,
        private val callback: ErrorCallback<ListenableWorker.Result?>
    ) : ErrorCallback<UserGameModel> {

        override fun accept(result: UserGameModel?) {
            Log.d("UserGameInteractionWorker", "Tracked user game swipe=$gameId")
            callback.accept(ListenableWorker.Result.Success())
        }

        override fun onError(error: Throwable?) {
            Log.e("UserGameInteractionWorker", "Error on game swipe interaction API for=$gameId", error)
            // Retry rather than Failure, so WorkManager schedules the interaction to run again.
            callback.accept(ListenableWorker.Result.Retry())
        }
    }

    /**
     * Assigned at the top of runTask, before the backend call that uses it.
     */
    private lateinit var gamewayAPI: BackendApi
}
