/*
 * Once boot completes, builds the dependency component from the application and enqueues
 * AppsCheckerWorker as periodic work with an empty input map and an interval of 30.
 */
package com.belvania.firebase.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.di.factory.AppComponent
import app.scheduler.work.WorkManagerApi
import com.belvania.firebase.App
import com.belvania.firebase.service.worker.tasks.AppsCheckerWorker
import java.util.HashMap

class BootReceiver : BroadcastReceiver() {
    lateinit var workManagerAPI: WorkManagerApi

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context, a null intent or any other action is ignored.
        if (context != null && Intent.ACTION_BOOT_COMPLETED == intent?.action) {
            val appContainer = context.applicationContext as App
            val component = AppComponent.builder().app(appContainer.appComponent).build()
            this.workManagerAPI = component.workManagerApi
            this.workManagerAPI.enqueuePeriodic(AppsCheckerWorker::class.java, HashMap<String, String>(), 30)
        }
    }
}
