package app.firestore

import android.util.Log
import app.callback.ErrorCallback

/**
 * Logs every failure and forwards it unchanged to callback.onError.
 */
class FailureListener(val callback: ErrorCallback<*>) : e.d.b.b.m.d_2 {

    override fun d(e: Exception) {
        Log.e(FirestoreUtil.TAG, "get failed with ", e);
        callback.onError(e);
    }
}
