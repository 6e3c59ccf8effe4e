// Stands in for Firebase Auth (com.google.firebase:firebase-auth): anonymous accounts kept by the
// in-process stand-in backend (standin.backend.Backend).
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import standin.backend.Backend

/**
 * currentUser starts null on each launch here, while Firebase Auth keeps the signed-in user across
 * restarts.
 */
class FirebaseAuth private constructor() {

    /**
     * The signed-in user, null when signed out.
     */
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /**
     * Opens a new anonymous account and signs it in; completes on the main thread.
     */
    fun signInAnonymously(): Task<AuthResult> = Backend.task {
        currentUser = FirebaseUser(Backend.signUp())
        AuthResult()
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser(val uid: String)

class AuthResult
