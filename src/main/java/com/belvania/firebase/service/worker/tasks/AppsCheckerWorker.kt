/*
 * Keeps a stored map of installed package names to a boolean game flag in step with the device and
 * the backend. On the first run there is no stored map. It then uploads every installed package in
 * groups of ten and stores the map the backend returns. On later runs it diffs the stored map
 * against the installed packages and posts one interaction per install or removal. Once every
 * upload or change has reported, it persists the map, sends the launcher broadcast and passes
 * Success to the worker callback, which unblocks WorkerTaskAPI.doWork.
 */
package com.belvania.firebase.service.worker.tasks

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.WorkerParameters
import app.api.AppInfoProvider
import app.api.BackendApi
import app.api.EventSink
import app.api.JsonSerializer
import app.api.PrefsApi
import app.callback.Consumer
import app.callback.ErrorCallback
import app.config.PreferenceKey
import app.model.InstallAction
import app.di.factory.AppComponent
import app.packages.AppInfo
import app.packages.AppUtils
import app.scheduler.work.callback.AppsBatchCallback
import app.scheduler.work.callback.GameUpdateCallback
import app.scheduler.work.callback.PackageEventData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belvania.data.model.app.UserGameInteractionModel
import com.belvania.data.model.app.UserGameModel
import com.belvania.data.model.response.UserDeviceAppsBatchResponseModel
import com.belvania.firebase.App
import com.belvania.firebase.service.worker.WorkerTaskAPI
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class AppsCheckerWorker(
    private val context: Context,
    params: WorkerParameters
) : WorkerTaskAPI(context, params) {

    override fun runTask(params: Map<String, Any?>, callback: ErrorCallback<Result?>) {
        Log.d("AppsCheckerWorker", "run()")

        // Builds on the application's component; the cast requires the application context to be
        // App.
        val component : AppComponent = AppComponent.builder()
            .app((context.applicationContext as App).appComponent)
            .build()

        // Assigns the lateinit fields that storeDeviceApps and the callbacks below rely on, so
        // none of them may run before runTask reaches this point.
        prefsAPI = component.prefsApi
        jsonParserAPI = component.jsonSerializer
        gamewayAPI = component.backendApi
        localNotifAPI = component.eventSink
        deviceUtilsAPI = component.appInfoProvider

        // Records the run time before either branch, so it is saved even if the run later fails.
        prefsAPI.putLong(PreferenceKey.LastAppsCheckerWorkerRun, System.currentTimeMillis())

        val storedAppsStr = prefsAPI.getString(PreferenceKey.DeviceApps, null)
        // A missing stored map means a first sync: upload everything instead of diffing.
        if (storedAppsStr == null) {
            Log.d("AppsCheckerWorker", "No apps stored")

            // Collects the outcome of the whole upload; the result maps each package name to its
            // game flag.
            val uploadCallback: ErrorCallback<Map<String, Boolean>?> = object : ErrorCallback<Map<String, Boolean>?> {
                override fun accept(result: Map<String, Boolean>?) {

                    // A null map is routed through onError, so the run reports Failure.
                    if (result == null) {
                        onError(NullPointerException("Apps not returned"))
                    } else {
                        storeDeviceApps(result)

                        val associatedAppsProcessed =
                            Intent("com.belvania.andi.GAME_LAUNCHER_START_SERVICE")
                        associatedAppsProcessed.putExtra("result", true)
                        applicationContext.sendBroadcast(associatedAppsProcessed)

                        // Cleared only on this successful upload path.
                        prefsAPI.putBoolean(PreferenceKey.CheckUserDeviceApps, false)
                        callback.accept(Result.Success())
                    }
                }

                override fun onError(error: Throwable?) {
                    Log.e("AppsCheckerWorker", "findAllGames error", error)
                    callback.accept(Result.Failure())
                }
            }

            // Worked number: with a stored counter of 4, the counter becomes 5 and this run's
            // batchId is "batch5"; the very first run yields "batch1".
            val batchNumPref = PreferenceKey.LastUserDeviceAppBatchNum
            // Cleared so the map holds nothing left from an earlier use of this worker object.
            deviceAppsMap.clear()
            val lastBatchNum = prefsAPI.getInt(batchNumPref, 0)

            prefsAPI.incrementInt(batchNumPref, 1)
            val currentBatchNum = lastBatchNum + 1
            val batchId = "batch$currentBatchNum"
            Log.d("AppsCheckerWorker", "batchId=$batchId")

            val deviceApps: List<AppInfo> = AppUtils.getInstalledApps(applicationContext)
            Log.d("AppsCheckerWorker", "Got device apps=" + deviceApps.size)

            // Upload the installed apps in groups of 10
            val appBatches: List<List<AppInfo>> = deviceApps
                .chunked(10)
            // Example: 23 installed packages give batches of 10, 10 and 3, so batchesNum is 3 and
            // indexes 0 to 2 are sent.
            val batchesNum = appBatches.size
            Log.d("AppsCheckerWorker", "Split into device app groups=$batchesNum")
            // One timestamp is shared by every getFirstInstallTime call in this upload.
            val timestamp = System.currentTimeMillis()
            val successCount = AtomicInteger(0)

            for (batchIndex in 0 until batchesNum) {
                val appBatch = appBatches[batchIndex]
                // Maps each package in this batch to the first-install time AppUtils reports for
                // it.
                val appMap = HashMap<String, Long>()
                for (appInfo in appBatch) {

                    appMap[appInfo.packageName] = AppUtils.getFirstInstallTime(applicationContext,
                        appInfo.packageName,
                        timestamp)
                }

                // Each batch gets its own callback, but all of them share successCount and
                // uploadCallback. The run's result reaches the worker only through uploadCallback.
                val batchCallback: ErrorCallback<UserDeviceAppsBatchResponseModel> = AppsBatchCallback(
                    this,
                    batchesNum,
                    successCount,
                    uploadCallback
                )
                // Every upload carries the same batchId plus its own index and the total batch
                // count.
                gamewayAPI.uploadDeviceApps(appMap,
                    batchId,
                    batchIndex,
                    batchesNum,
                    batchCallback)
            }
        } else {
            // The stored string is parsed with Gson and BooleanMapToken, while storeDeviceApps
            // writes it with jsonParserAPI. Both sides must agree on a JSON object of string keys
            // to boolean values.
            val responseType: Type = BooleanMapToken().type
            val storedApps: Map<String, Boolean> = Gson()
                .fromJson(storedAppsStr, responseType)
            deviceAppsMap.putAll(storedApps)
            Log.d("AppsCheckerWorker", "Games stored=" + deviceAppsMap.keys)

            val installedApps : List<AppInfo> = AppUtils.getInstalledApps(applicationContext)
            val deviceList = ArrayList<String>()
            for (app in installedApps) {
                deviceList.add(app.packageName)
            }

            val storedPackages = deviceAppsMap.keys

            // Installed but not stored: new installs.
            val installAppList = HashSet(deviceList)
            installAppList.removeAll(storedPackages)

            // Stored but absent from the installed list. These are only potential removals,
            // because the uninstall branch checks installation again.
            val potentialRemovedApps = HashSet(deviceAppsMap.keys)
            potentialRemovedApps.removeAll(deviceList)

            // Worked example: stored {a=true, b=false} and installed [a, c] give INSTALL c and
            // UNINSTALL b with flag false, so totalCount is 2.
            val appChanges = ArrayList<PackageEventData>()
            for (install in installAppList) {
                val packageEvent = PackageEventData(install, InstallAction.INSTALL, null)
                appChanges.add(packageEvent)
            }

            for (removedPackage in potentialRemovedApps) {
                // The stored game flag travels with the event and decides below whether the
                // backend is told.
                val flag = deviceAppsMap[removedPackage]
                val packageEvent = PackageEventData(removedPackage, InstallAction.UNINSTALL, flag)
                appChanges.add(packageEvent)
            }

            // Nothing changed, so nothing is persisted or broadcast before Success.
            if (appChanges.isEmpty()) {
                Log.d("AppsCheckerWorker", "No app changes, finishing")
                callback.accept(Result.Success())
                return
            }

            val totalCount = appChanges.size
            Log.d("AppsCheckerWorker", "Apps changed=$appChanges")
            // Every change must report through changeCallback exactly once. Only the call that
            // reaches totalCount persists, broadcasts and finishes the work.
            val completedCount = AtomicInteger(0)

            for (appChange in appChanges) {

                // Each change gets its own callback, which captures its own appChange. The
                // argument is the game flag, and the non-null assertion throws if a caller passes
                // null.
                val changeCallback: Consumer<Boolean?> = object : Consumer<Boolean?> {
                    override fun accept(result: Boolean?) {

                        val isGame: Boolean = result!!

                        var storedApps: Map<String, Boolean>

                        when (appChange.packageEvent) {
                            // An install records the reported flag; an uninstall drops the entry
                            // whatever the argument.
                            InstallAction.INSTALL -> deviceAppsMap[appChange.packageName] = isGame
                            InstallAction.UNINSTALL -> deviceAppsMap.remove(appChange.packageName)
                        }

                        // Persist and notify once every change has been processed
                        val changesProcessed = completedCount.incrementAndGet()
                        if (changesProcessed == totalCount) {
                            // Snapshots the concurrent map into a plain HashMap before serializing
                            // it.
                            storedApps = copyAppMap(deviceAppsMap)
                            storeDeviceApps(storedApps)

                            val associatedAppsProcessed = Intent("com.belvania.andi.GAME_LAUNCHER_START_SERVICE")
                            associatedAppsProcessed.putExtra("result", true)
                            applicationContext.sendBroadcast(associatedAppsProcessed)

                            callback.accept(Result.Success())
                        }
                    }
                }

                when (appChange.packageEvent) {
                    InstallAction.INSTALL -> {
                        // The current time is used both as the interaction time and as the
                        // argument to getFirstInstallTime.
                        val firstInstallTime = AppUtils.getFirstInstallTime(applicationContext, appChange.packageName, System.currentTimeMillis())

                        val interactionModel = UserGameInteractionModel(
                            System.currentTimeMillis(), firstInstallTime, null, null, null
                        )

                        // GameUpdateCallback receives the worker, this change's callback and the
                        // change itself.
                        val updateCallback: ErrorCallback<UserGameModel> = GameUpdateCallback(
                            this,
                            changeCallback,
                            appChange
                        )

                        gamewayAPI.postInteraction(
                            appChange.packageName,
                            interactionModel,
                            updateCallback
                        )
                    }
                    InstallAction.UNINSTALL -> {
                        // Skips the backend when the package is still installed or its stored flag
                        // is false. Reporting false still removes it from the map.
                        if (deviceUtilsAPI.isPackageInstalled(appChange.packageName) ||
                            (appChange.flag != null && !appChange.flag)) {
                            // Counts the change at once without a backend call.
                            changeCallback.accept(false)
                        } else {
                            // An uninstall fills the third field with the current time, where an
                            // install fills the second with the first-install time.
                            val interactionModel =
                                UserGameInteractionModel(System.currentTimeMillis(), null, System.currentTimeMillis(), null, null)
                            val updateCallback: ErrorCallback<UserGameModel> = GameUpdateCallback(
                                this,
                                changeCallback,
                                appChange
                            )
                            gamewayAPI.postInteraction(
                                appChange.packageName,
                                interactionModel,
                                updateCallback
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Set at the start of every runTask from the built component.
     */
    lateinit var prefsAPI: PrefsApi
    lateinit var jsonParserAPI: JsonSerializer
    lateinit var gamewayAPI: BackendApi
    lateinit var localNotifAPI: EventSink
    lateinit var deviceUtilsAPI: AppInfoProvider
    /**
     * Package name to game flag. It is filled from storage or from the upload, then changed by the
     * change callbacks of the same run.
     */
    val deviceAppsMap = ConcurrentHashMap<String, Boolean>()

    /**
     * Serializes the whole map and overwrites the stored DeviceApps string. The next run reads
     * that string to choose between upload and diff.
     */
    internal fun storeDeviceApps(apps: Map<String, Boolean>) {

        Log.d("AppsCheckerWorker", "Storing apps, result=$apps")

        val storeStr = jsonParserAPI.toJson(apps)
        prefsAPI.putString(PreferenceKey.DeviceApps, storeStr)
    }

    /**
     * Copies entry by entry, so later writes to the concurrent map do not reach the copy.
     */
    fun copyAppMap(apps: ConcurrentHashMap<String, Boolean>): Map<String, Boolean> {

        val copy = HashMap<String, Boolean>()
        for ((key, value) in apps) {
            copy[key] = value
        }

        return copy
    }

    // Captures the generic map type for Gson
    class BooleanMapToken : TypeToken<Map<String, Boolean>>()
}
