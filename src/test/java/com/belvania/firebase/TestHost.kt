package com.belvania.firebase

import android.content.Context
import androidx.work.Configuration
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.FirebaseApp

/**
 * The host's part that Android does through the merged providers before the app runs (Firebase's
 * init provider, WorkManager's initializer) and Robolectric leaves out. Work the app enqueues is
 * recorded but not run; a test runs a worker itself.
 */
object TestHost {
    fun start(context: Context) {
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor { }.build())
    }
}
