package app.firestore

import android.util.Log
import app.callback.ErrorCallback
import e.d.b.b.m.e_2
import e.d.d.m.w.h_2
import e.d.d.u.a0.k_2
import e.d.d.u.f_2

/**
 * Converts the snapshot to modelClass and passes it to callback.accept. A null result or a
 * document without data leads to accept(null).
 */
class SnapshotCallback<T>(val callback: ErrorCallback<T>, val modelClass: Class<T>) :
    e_2<Any?> {

    override fun a(result: Any?) {
        val document = result as f_2?
        var model: T? = null
        if (document != null) {
            // The data is read here only for the log and read again below for conversion.
            Log.d(FirestoreUtil.TAG, "DocumentSnapshot data: " + document.a(f_2.a.i))
            val behavior = f_2.a.i
            h_2.l(modelClass, "Provided POJO type must not be null.")
            h_2.l(behavior, "Provided serverTimestampBehavior value must not be null.")
            val data = document.a(behavior)
            if (data != null) {
                val documentRef = e.d.d.u.e_2(document.b, document.a_5)
                model = k_2.c(data, modelClass, k_2.b_2(k_2.c_2.d, documentRef))
            }
            callback.accept(model)
        } else {
            callback.accept(null)
        }
    }
}
