package app.firestore

import app.callback.ErrorCallback
import com.google.firebase.firestore.FirebaseFirestore
import e.d.d.m.w.h_2
import e.d.d.u.a0.m
import e.d.d.u.e_2
import e.d.d.u.f_2
import e.d.d.u.i_2
import e.d.d.u.j_2
import e.d.d.u.v.d0
import e.d.d.u.v.e0
import e.d.d.u.v.p
import e.d.d.u.v.r
import e.d.d.u.v.y
import e.d.d.u.x.n
import java.util.concurrent.Executor

/**
 * Singleton holding one FirebaseFirestore for the "(default)" database. init runs on first access.
 */
object FirestoreUtil {
    val TAG = FirestoreUtil::class.java.getSimpleName()

    enum class CollectionName(val collectionPath: String) {
        GAMES("games"),
        USERS("users")
    }

    val db: FirebaseFirestore

    init {
        val app = e.d.d.c_2.d()
        h_2.l(app, "Provided FirebaseApp must not be null.")
        app.a()
        val component = app.d_5.a(j_2::class.java)
        h_2.l(component, "Firestore component is not present.")
        // The instance is cached in component.a under the component's monitor, so every caller
        // shares one instance for "(default)".
        val firestore = synchronized(component) {
            var instance = component.a["(default)"]
            if (instance == null) {
                instance = FirebaseFirestore.a(component.c, component.b, component.d, "(default)", component, component.e_4)
                component.a["(default)"] = instance
            }
            instance
        }
        db = firestore

        // Settings can only be applied before the client exists. If db.g is already set with
        // different settings, this throws.
        val builder = i_2.b_2()
        builder.c = true
        val settings = builder.a()
        synchronized(db.b) {
            h_2.l(settings, "Provided settings must not be null.")
            if (db.g != null && !db.f.equals(settings)) {
                throw IllegalStateException("FirebaseFirestore has already been started and its settings can no longer be changed. You can only call setFirestoreSettings() before calling any other methods on a FirebaseFirestore object.")
            }
            db.f = settings
        }
    }

    fun <T> fetchDocument(
        collection: CollectionName,
        docId: String,
        modelClass: Class<T>,
        simpleCallbackAPI: ErrorCallback<T>
    ) {
        val firestore = db
        val collectionPath = collection.collectionPath
        h_2.l(collectionPath, "Provided collection path must not be null.")
        // Starts the Firestore client on first use
        if (firestore.g == null) {
            // The unlocked check skips locking once the client exists. The second check under
            // firestore.b keeps two threads from both creating it.
            synchronized(firestore.b) {
                if (firestore.g == null) {
                    val databaseInfo = e.d.d.u.v.g_2(firestore.b, firestore.c, firestore.f.a_5, firestore.f.b)
                    firestore.g = r(firestore.a_5, databaseInfo, firestore.f, firestore.d, firestore.e_4, firestore.h)
                }
            }
        }
        val collectionResourcePath = n.u(collectionPath)
        val collectionQuery = d0.a(collectionResourcePath)
        // A collection path needs an odd segment count. "games" has 1 segment and passes, while
        // "games/x" has 2 and throws.
        if (collectionResourcePath.q() % 2 != 1) {
            throw IllegalArgumentException(
                "Invalid collection reference. Collection references must have an odd number of segments, but " +
                        collectionResourcePath.i() + " has " + collectionResourcePath.q()
            )
        }
        h_2.l(docId, "Provided document path must not be null.")
        val basePath: e.d.d.u.x.a = collectionQuery.e_4
        val childPath: e.d.d.u.x.a = n.u(docId)
        // The document path is the collection segments followed by the docId segments. "games"
        // plus "abc" gives 2 segments, which is valid. A docId of "a/b" gives 3, which throws.
        val segments = ArrayList(basePath.f)
        segments.addAll(childPath.f)
        val documentPath = n(segments)
        if (documentPath.q() % 2 != 0) {
            throw IllegalArgumentException(
                "Invalid document reference. Document references must have an even number of segments, but " +
                        documentPath.i() + " has " + documentPath.q()
            )
        }
        val documentRef = e_2(e.d.d.u.x.g_2(documentPath), firestore)

        // One-time listen on the document, resolved through resultSource
        val source = e.d.d.u.r.DEFAULT
        val resultSource = e.d.b.b.m.h_2<f_2>()
        val registrationSource = e.d.b.b.m.h_2<Any>()
        val listenOptions = e.d.d.u.v.j_2.a()
        listenOptions.a = true
        listenOptions.b = true
        listenOptions.c = true
        val executor: Executor = m.a
        val snapshotListener = e.d.d.u.c_2(resultSource, registrationSource, source)
        val eventListener = e.d.d.u.d_2(documentRef, snapshotListener)
        val asyncListener = e.d.d.u.v.d_2(executor, eventListener)
        val documentQuery = d0.a(documentRef.a.f)
        val client: r = documentRef.b.g
        client.b()
        val queryListener = e0(documentQuery, listenOptions, asyncListener)
        val asyncQueue: e.d.d.u.a0.d_2 = client.c
        val listenTask = p(client, queryListener)
        asyncQueue.a(e.d.d.u.a0.b_2(listenTask))
        val registration = y(documentRef.b.g, queryListener, asyncListener)
        registrationSource.a.p(registration)

        val task = resultSource.a
        val successListener = SnapshotCallback(simpleCallbackAPI, modelClass)
        // Success goes to SnapshotCallback and failure to FailureListener, both on the same
        // executor.
        task.d(e.d.b.b.m.i_2.a, successListener)
        val failureListener = FailureListener(simpleCallbackAPI)
        task.c(e.d.b.b.m.i_2.a, failureListener)
    }
}
