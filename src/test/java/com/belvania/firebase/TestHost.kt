/*
 * Gives tests the start-up work they call before touching the app, with start called first in each
 * test's setup. start initializes Firebase once per process and swaps in a test WorkManager whose
 * executor only queues work. idleUntil pumps the main looper up to a 20-second wall-clock
 * deadline. signIn creates a fresh user through the app's backend client and waits on its callback
 * with idleUntil.
 */
package com.belvania.firebase

import android.content.Context
import android.os.Looper
import androidx.work.Configuration
import androidx.work.testing.WorkManagerTestInitHelper
import app.callback.ErrorCallback
import com.belvania.data.model.app.UserModel
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The host's part that Android does through the merged providers before the app runs (Firebase's
 * init provider, WorkManager's initializer) and Robolectric leaves out. Work the app enqueues is
 * recorded but not run; a test runs a worker itself.
 */
object TestHost {
    /**
     * The work WorkManager hands its executor, held and never run: a dropped one would be garbage
     * collected, and WorkManager then marks its work failed.
     */
    private val heldWork = ConcurrentLinkedQueue<Runnable>()

    fun start(context: Context) {
        // FirebaseApp.initializeApp throws when the default app already exists, and tests share
        // one process, so it runs only once.
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        // Drops the runnables held from an earlier test before the new WorkManager takes over.
        heldWork.clear()
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor { heldWork.add(it) }.build())
    }

    /**
     * Runs the main looper until done, while answers arrive from other threads (the push token).
     */
    fun idleUntil(done: () -> Boolean) {
        // When the deadline passes, the loop returns without an error, leaving the caller's own
        // assertion to fail.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep gives real time to the threads whose answers the looper then delivers.
            Thread.sleep(10)
        }
    }

    /**
     * Signs a new user in through the app's own backend client, as the splash does.
     */
    fun signIn(app: App) {
        FirebaseAuth.getInstance().signOut()
        var done = false
        app.appComponent!!.backendApi.createUser(object : ErrorCallback<UserModel> {
            override fun accept(arg: UserModel) {
                done = true
            }
            // An error fails the test from wherever the callback runs. Without it, idleUntil would
            // just wait out its 20 seconds.
            override fun onError(throwable: Throwable?) = throw AssertionError(throwable)
        })
        idleUntil { done }
    }
}
