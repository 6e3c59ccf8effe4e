// Stands in for Firebase callable Functions (com.google.firebase:firebase-functions): each call
// runs the function of the in-process stand-in backend (standin.backend.Backend).
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import standin.backend.Backend

/**
 * The one in-process backend serves every region.
 */
class FirebaseFunctions private constructor() {

    fun getHttpsCallable(name: String) = HttpsCallableReference(name)

    companion object {
        private val instance = FirebaseFunctions()

        @JvmStatic
        fun getInstance(region: String): FirebaseFunctions = instance
    }
}

class HttpsCallableReference(private val name: String) {
    /**
     * Completes on the main thread with the function's answer, or fails with
     * FirebaseFunctionsException when the backend refuses the call.
     */
    fun call(data: Any?): Task<HttpsCallableResult> = Backend.task {
        try {
            HttpsCallableResult(Backend.call(name, data))
        } catch (e: RuntimeException) {
            throw FirebaseFunctionsException("$name: ${e.message}", e)
        }
    }
}

class HttpsCallableResult(val data: Any?)

/**
 * Carries no error code or details, unlike Firebase's FirebaseFunctionsException, which exposes
 * both through getCode and getDetails.
 */
class FirebaseFunctionsException(message: String, cause: Throwable) : FirebaseException(message, cause)
