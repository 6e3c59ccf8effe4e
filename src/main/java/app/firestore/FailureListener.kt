/*
 * Logs a failed task with its exception under FirestoreUtil's tag, then hands the exception to the
 * wrapped callback's onError.
 */
package app.firestore

import android.util.Log
import app.callback.ErrorCallback
import com.google.android.gms.tasks.OnFailureListener

class FailureListener(val callback: ErrorCallback<*>) : OnFailureListener {

    override fun onFailure(e: Exception) {
        Log.e(FirestoreUtil.TAG, "get failed with ", e);
        callback.onError(e);
    }
}
