/*
 * Turns a successful document read into a model of modelClass and passes it to accept; a null
 * result passes null. A missing document still arrives as a snapshot whose conversion gives null.
 */
package app.firestore

import android.util.Log
import app.callback.ErrorCallback
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot

class SnapshotCallback<T>(val callback: ErrorCallback<T>, val modelClass: Class<T>) :
    OnSuccessListener<Any?> {

    override fun onSuccess(result: Any?) {
        val document = result as DocumentSnapshot?
        var model: T? = null
        if (document != null) {
            Log.d(FirestoreUtil.TAG, "DocumentSnapshot data: " + document.data)
            model = document.toObject(modelClass)
            callback.accept(model)
        } else {
            callback.accept(null)
        }
    }
}
