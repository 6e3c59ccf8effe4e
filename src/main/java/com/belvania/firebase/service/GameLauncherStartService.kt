/*
 * Uploads the device's installed apps to the backend in groups of ten under one batch id from a
 * foreground service. onStartCommand shows the notification and calls sendNextBatch, which fires
 * one upload per group without waiting between them. finishBatch runs when a response reports the
 * batch complete or when any upload fails. It broadcasts the result, saves whether the app check
 * is still needed, cancels the notification and stops the service.
 */
package com.belvania.firebase.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.api.BackendApi
import app.api.NotificationApi
import app.api.PrefsApi
import app.callback.ErrorCallback
import app.config.PreferenceKey
import app.di.factory.AppComponent
import app.packages.AppUtils
import com.belvania.andi.R
import com.belvania.data.model.response.UserDeviceAppsBatchResponseModel
import com.belvania.firebase.App
import com.google.firebase.FirebaseApp
import java.util.HashMap

class GameLauncherStartService : Service() {
    companion object {
        private val TAG = GameLauncherStartService::class.java.simpleName
    }

    lateinit var foregroundNotifAPI: NotificationApi
    lateinit var gamewayAPI: BackendApi
    lateinit var prefsAPI: PrefsApi

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        android.util.Log.d(TAG, "onCreate()")
        FirebaseApp.initializeApp(this)
        val container = (application as App).appComponent
        AppComponent.builder()
                .app(container)
                .build().injectGameLauncherStartService(this)
    }

    override fun onDestroy() {
        this.foregroundNotifAPI.cancel(666)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        android.util.Log.d(TAG, "onStartCommand()")

        // Ensure we aren't running another notification before starting this one
        foregroundNotifAPI.cancel(666)
        val title = getString(R.string.notif_game_launcher_start_service_title)
        val msg = getString(R.string.notif_game_launcher_start_service_desc)
        this.foregroundNotifAPI.showNotification(this, title, msg, 666, NotificationApi.NotificationChannelType.GameLauncherService, true)
        sendNextBatch()
        // START_STICKY lets the system recreate the service after killing it. onStartCommand then
        // runs again and starts a new batch with the next number.
        return Service.START_STICKY

    }

    private fun sendNextBatch() {
        val key = PreferenceKey.LastUserDeviceAppBatchNum
        val lastBatch = this.prefsAPI.getInt(key, 0)
        this.prefsAPI.incrementInt(key, lastBatch + 1)
        // Example: a stored value of 4 gives the id "batch5".
        val batchId = "batch" + (lastBatch + 1) // first batch id time is "batch1" instead of "batch0"
        android.util.Log.d(TAG, "batchId=$batchId")

        // Find all device app names (with first installed time)
        val appInfoList = AppUtils.getInstalledApps(applicationContext)
        android.util.Log.d(TAG, "Got device apps=" + appInfoList.size)

        // Split device app list into smaller groups
        val partitionedApps = appInfoList.chunked(10)
        val numGroups = partitionedApps.size
        android.util.Log.d(TAG, "Split into device app groups=" + partitionedApps.size)

        // Record interactions in groups
        val currentTime = System.currentTimeMillis()

        for (groupNumber in partitionedApps.indices) {
            val packageNames = HashMap<String, Long?>()
            for (info in partitionedApps[groupNumber]) {
                packageNames[info.packageName] = AppUtils.getFirstInstallTime(applicationContext, info.packageName, currentTime)
            }

            // Send a group of interaction updates
            gamewayAPI.uploadDeviceApps(packageNames, batchId, groupNumber, numGroups, object : ErrorCallback<UserDeviceAppsBatchResponseModel> {
                override fun accept(response: UserDeviceAppsBatchResponseModel?) {
                    if (response == null)
                        onError(NullPointerException("Null response from API"))
                    else if (response.isBatchComplete)
                        finishBatch(true)
                }

                override fun onError(e: Throwable) {
                    android.util.Log.e(TAG, "Error calling send user device apps batch", e)
                    finishBatch(false)
                }
            })
        }
    }

    private fun finishBatch(success: Boolean) {
        android.util.Log.w(TAG, "Batch Finished, success=$success")

        android.util.Log.w(TAG, "publish result=$success")
        val intent = Intent("com.belvania.andi.GAME_LAUNCHER_START_SERVICE")
        intent.putExtra("result", success)
        applicationContext.sendBroadcast(intent)

        // The flag is set true after a failure and false after a success, so it stays raised until
        // a batch completes.
        prefsAPI.putBoolean(PreferenceKey.CheckUserDeviceApps, !success)
        this.foregroundNotifAPI.cancel(666)

        // stop the service
        applicationContext.stopService(Intent(applicationContext, GameLauncherStartService::class.java))
    }
}
