/*
 * Builds the app-wide AppComponent when the process starts and then calls refresh on its
 * refreshable once. The activities read appComponent to build their own components, and restart
 * relaunches the app's launch activity.
 */
package com.belvania.firebase

import android.content.Context
import android.content.Intent
import androidx.multidex.MultiDexApplication
import app.di.factory.AppComponent
import app.context.ContextHolder

class App : MultiDexApplication() {

    var appComponent: AppComponent? = null

    companion object {
        fun restart(context: Context) {
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            intent?.run {
                // NEW_TASK is needed because context need not be an Activity; if there is no
                // launch intent, nothing starts.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(this)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        appComponent = AppComponent.builder()
            .contextHolder(ContextHolder(applicationContext))
            .build()

        refreshAll()
    }

    private fun refreshAll() {
        appComponent
            ?.refreshable()
            ?.refresh()
    }
}
