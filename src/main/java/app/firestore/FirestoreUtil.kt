/*
 * Holds one process-wide Firestore instance, set up with local persistence on first use of the
 * object, and a one-shot typed document read. fetchDocument pairs a SnapshotCallback and a
 * FailureListener around the same callback, so the caller gets either accept or onError.
 */
package app.firestore

import app.callback.ErrorCallback
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings

object FirestoreUtil {
    val TAG = FirestoreUtil::class.java.getSimpleName()

    enum class CollectionName(val collectionPath: String) {
        GAMES("games"),
        USERS("users")
    }

    val db: FirebaseFirestore

    init {
        db = FirebaseFirestore.getInstance()

        // Settings can only be applied before any other call on db.
        db.firestoreSettings = FirebaseFirestoreSettings.Builder()
            .setPersistenceEnabled(true)
            .build()
    }

    /**
     * Both listeners run on the main thread, so callers may touch UI in the callback.
     */
    fun <T> fetchDocument(
        collection: CollectionName,
        docId: String,
        modelClass: Class<T>,
        simpleCallbackAPI: ErrorCallback<T>
    ) {
        // One-time read of the document
        val task = db.collection(collection.collectionPath).document(docId).get()
        val successListener = SnapshotCallback(simpleCallbackAPI, modelClass)
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener)
        val failureListener = FailureListener(simpleCallbackAPI)
        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureListener)
    }
}
