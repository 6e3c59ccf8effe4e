/*
 * Receives FCM registration token updates and supplies the current token to callers through the
 * StringCallback interface. gamewayAPI is built in onCreate and used by onNewToken, which forwards
 * a refreshed token to the backend only for a logged-in user; UserUpdateCallback logs the outcome.
 * fetchPushToken asks FirebaseMessaging for the token asynchronously, and TokenFetchCallback
 * passes it, or null on failure, to the caller's Consumer.
 */
package com.belvania.firebase.messaging

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.belvania.data.model.app.UserModel
import com.belvania.firebase.App
import app.api.BackendApi
import app.api.StringCallback
import app.callback.Consumer
import app.callback.ErrorCallback
import app.di.factory.AppComponent

class MyFirebaseMessagingService : FirebaseMessagingService(), StringCallback {

    /**
     * Set in onCreate, so onNewToken depends on the service having been created first.
     */
    lateinit var gamewayAPI: BackendApi

    override fun onCreate() {
        super.onCreate()

        gamewayAPI = AppComponent.builder()
            .app((application as App).appComponent)
            .build()
            .backendApi
    }

    override fun fetchPushToken(resultCallbackAPI: Consumer<String>) {
        // Returns at once; the caller's consumer is invoked later, when the task completes.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(TokenFetchCallback(resultCallbackAPI))
    }

    /**
     * Called when the FCM registration token is updated.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")

        // Only signed-in users get the new token sent to the backend
        if (!gamewayAPI.isLoggedIn()) {
            return
        }
        gamewayAPI.updateUserDevice(token, UserUpdateCallback())
    }

    internal class TokenFetchCallback(private val resultCallback: Consumer<String>) :
        OnCompleteListener<String> {
        override fun onComplete(task: Task<String>) {
            // A failed task hands the consumer null rather than an exception, so callers must
            // handle a null token.
            if (!task.isSuccessful) {
                Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                resultCallback.accept(null)
            } else {
                // Get new FCM registration token
                val token: String? = task.result
                // Log
                val msg = "Got FCM registration token $token"
                Log.w(TAG, msg)
                resultCallback.accept(token)
            }
        }
    }

    internal class UserUpdateCallback : ErrorCallback<UserModel> {
        override fun accept(o: UserModel?) {
            // The cast throws if the result is null.
            val user = o as UserModel
            Log.w(TAG, "Updated user (new token)=" + user)
        }

        override fun onError(e: Throwable) {
            Log.e(TAG, "Update user error", e)
        }
    }

    companion object {
        /**
         * Shared with the nested callback classes, which hold no reference to the service.
         */
        val TAG: String = MyFirebaseMessagingService::class.java.simpleName
    }
}
