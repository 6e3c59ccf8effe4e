// Stands in for Cloud Firestore (com.google.firebase:firebase-firestore): one-time document reads
// of the in-process stand-in backend's store (standin.backend.Backend).
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import standin.backend.Backend

class FirebaseFirestore private constructor() {

    /**
     * Kept as given: the in-memory store has nothing to configure.
     */
    var firestoreSettings = FirebaseFirestoreSettings()

    fun collection(collectionPath: String) = CollectionReference(collectionPath)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class FirebaseFirestoreSettings {
    class Builder {
        /**
         * The flag is ignored here, while in Firestore it turns the offline cache on or off.
         */
        fun setPersistenceEnabled(enabled: Boolean) = this
        fun build() = FirebaseFirestoreSettings()
    }
}

class CollectionReference(private val path: String) {
    fun document(documentPath: String) = DocumentReference(path, documentPath)
}

class DocumentReference(private val collection: String, private val id: String) {
    /**
     * Completes on the main thread; a missing document gives a snapshot without data.
     */
    fun get(): Task<DocumentSnapshot> = Backend.task { DocumentSnapshot(Backend.document(collection, id)) }
}

class DocumentSnapshot(val data: Map<String, Any?>?) {
    /**
     * The fields mapped onto valueType by name; null when the document does not exist.
     */
    fun <T> toObject(valueType: Class<T>): T? = data?.let { Gson().run { fromJson(toJson(it), valueType) } }
}
