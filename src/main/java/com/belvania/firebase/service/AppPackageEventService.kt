/*
 * Records one package install or uninstall with the backend from a foreground service, then
 * updates preferences, notifies the user, broadcasts the result and stops itself. Callers go
 * through startPackageEvent, which drops a repeat event for a package already in progress, marks
 * the package as running in one of two lock-guarded lists and starts the service with the package
 * name and event name as extras. onCreate injects the APIs, and onStartCommand shows the
 * foreground notification, checks the extras and passes them to recordInteraction. The backend
 * callback leads to handleSuccess or handleError. Both finish through onBatchFinished, and both
 * clear the running mark when they know the package.
 */
package com.belvania.firebase.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import app.api.AppInfoProvider
import app.api.BackendApi
import app.api.EventSink
import app.api.NotificationApi
import app.api.PrefsApi
import app.callback.ErrorCallback
import app.config.PreferenceKey
import app.model.InstallAction
import app.di.factory.AppComponent
import app.navigation.Feature
import app.packages.AppUtils
import com.belvania.andi.R
import com.belvania.data.model.app.GameModel
import com.belvania.data.model.app.UserGameInteractionModel
import com.belvania.data.model.app.UserGameModel
import com.belvania.firebase.App
import com.google.android.gms.common.util.Strings
import com.google.firebase.FirebaseApp
import java.util.HashSet

class AppPackageEventService : Service() {
    companion object {
        private val TAG = AppPackageEventService::class.java.simpleName
        /**
         * These lists live in the companion, so they are shared by every call and service instance
         * in the process. A name stays in a list from startPackageEvent until handleSuccess or
         * handleError removes it.
         */
        private val installingPackages = mutableListOf<String>()
        private val uninstallingPackages = mutableListOf<String>()
        /**
         * Each list has its own lock, so install and uninstall bookkeeping never wait on each
         * other. Every read or change of a list happens inside its lock.
         */
        private val installLock = Any()
        private val uninstallLock = Any()

        /**
         * Example: two INSTALL calls for the same package before the first finishes start the
         * service once, and the second call only logs. An UNINSTALL for that package still goes
         * through, because the two kinds are tracked separately.
         */
        fun startPackageEvent(context: Context, packageName: String, packageEvent: InstallAction) {
            // Skip the event if it is already running for this package; installs and uninstalls are tracked separately
            val alreadyRunning = when (packageEvent) {
                InstallAction.INSTALL -> synchronized(installLock) { installingPackages.contains(packageName) }
                InstallAction.UNINSTALL -> synchronized(uninstallLock) { uninstallingPackages.contains(packageName) }
            }
            if (alreadyRunning) {
                android.util.Log.d(TAG, "Already running package event, $packageName -> ${packageEvent.name}")
                return
            }
            else
                setRunningState(true, packageName, packageEvent)

            val intent = Intent(context, AppPackageEventService::class.java)
            intent.putExtra("packageName", packageName)
            // The event is stored by its enum name, and onStartCommand turns it back with valueOf.
            intent.putExtra("packageEvent", packageEvent.name)

            // From Android O on, a service started from the background must be started as a
            // foreground service, while older versions use a plain start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        /**
         * True adds the name and false removes one occurrence. The when over the action means each
         * list is touched only under its own lock.
         */
        private fun setRunningState(running: Boolean, packageName: String, packageEvent: InstallAction) {
            when(packageEvent) {
                InstallAction.INSTALL -> synchronized(installLock) {
                    when(running) {
                        true -> installingPackages.add(packageName)
                        false -> installingPackages.remove(packageName)
                    }
                }
                InstallAction.UNINSTALL -> synchronized(uninstallLock) {
                    when(running) {
                        true -> uninstallingPackages.add(packageName)
                        false -> uninstallingPackages.remove(packageName)
                    }
                }
            }
        }
    }

    /**
     * These are set by injection in onCreate, and reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var foregroundNotifAPI: NotificationApi
    lateinit var localNotifAPI: EventSink
    lateinit var gamewayAPI: BackendApi
    lateinit var prefsAPI: PrefsApi
    lateinit var deviceUtilsAPI: AppInfoProvider

    /**
     * Returns null, so the service cannot be bound and is only ever started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        android.util.Log.d(TAG, "onCreate()")
        // onCreate always runs before onStartCommand, so every lateinit API is injected before any
        // event is handled.
        FirebaseApp.initializeApp(this)
        val container = (application as App).appComponent
        AppComponent.builder()
                .app(container)
                .build().injectAppPackageEventService(this)
    }

    override fun onDestroy() {
        // Id 667 is the same notification id that onStartCommand shows and onBatchFinished
        // cancels.
        this.foregroundNotifAPI.cancel(667)
        super.onDestroy()
    }

    /**
     * Returns START_NOT_STICKY, so the system does not recreate the service after killing it. A
     * null intent, a blank name or event, or this app's own package leads to handleError(null,
     * null), which stops the service but leaves the running lists unchanged.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        android.util.Log.d(TAG, "onStartCommand()")

        // Ensure we aren't running another notification before starting this one
        foregroundNotifAPI.cancel(667)
        val title = getString(R.string.notif_app_package_event_title)
        val msg = getString(R.string.notif_app_package_event_desc)
        this.foregroundNotifAPI.showNotification(this, title, msg, 667, NotificationApi.NotificationChannelType.GameLauncherService, true)

        if (intent == null) {
            android.util.Log.e(TAG, "onStartCommand intent is empty")
            handleError(null, null)
        } else {
            val packageName = intent.getStringExtra("packageName")
            val packageEventStr = intent.getStringExtra("packageEvent")
            if (packageName == applicationContext.packageName || Strings.isEmptyOrWhitespace(packageName)
                    || Strings.isEmptyOrWhitespace(packageEventStr)) {
                android.util.Log.e(TAG, "onStartCommand packageName or packageEventStr are empty")
                handleError(null, null)
            } else {
                // valueOf throws for a name that is not an InstallAction constant.
                // startPackageEvent writes the extra with .name, so a value it wrote converts
                // back.
                val packageEvent = InstallAction.valueOf(packageEventStr!!)
                recordInteraction(packageName!!, packageEvent)
            }
        }
        return Service.START_NOT_STICKY
    }

    /**
     * Exactly one of installTime and uninstallTime is set. An INSTALL sends an install time and a
     * null uninstall time, and an UNINSTALL does the reverse.
     */
    private fun recordInteraction(packageName: String, packageEvent: InstallAction) {
        val installTime: Long?
        val uninstallTime: Long?

        when (packageEvent) {
            InstallAction.INSTALL -> {
                // get install time if possible
                installTime = AppUtils.getFirstInstallTime(applicationContext, packageName, System.currentTimeMillis())
                uninstallTime = null
            }
            InstallAction.UNINSTALL -> {
                installTime = null

                // Make sure this is a game in the launcher before recording the uninstall time
                val gameLauncherPackageNames = prefsAPI.getStringSet(PreferenceKey.LauncherPackageNames, null)
                // A missing preference set counts the same as a package not in it. Either way
                // there is no backend call, and handleError gets the package, so its running mark
                // is cleared.
                if (gameLauncherPackageNames == null || !gameLauncherPackageNames.contains(packageName)) {
                    android.util.Log.w(TAG, "package is not in the launcher games")
                    handleError(packageName, packageEvent)
                    return
                }

                // The time that the game was seen uninstalling
                uninstallTime = System.currentTimeMillis()
            }
        }

        // A null response is passed into onError, so both failure kinds end in handleError with
        // the package, while a non-null model goes to handleSuccess.
        gamewayAPI.postInteraction(packageName, UserGameInteractionModel(System.currentTimeMillis(), installTime, uninstallTime, null, null), object : ErrorCallback<UserGameModel> {
            override fun accept(response: UserGameModel?) {
                if (response == null) {
                    onError(NullPointerException("onUserGameInteraction - No user game model returned"))
                } else {
                    this@AppPackageEventService.handleSuccess(packageName, packageEvent)
                }
            }

            override fun onError(throwable: Throwable) {
                android.util.Log.e(TAG, "gamewayAPI.onUserGameInteraction error", throwable)
                this@AppPackageEventService.handleError(packageName, packageEvent)
            }
        })
    }

    /**
     * An install raises LauncherGamesChanged and shows a notification with the app label. An
     * uninstall drops the package from the cached launcher set and fetches the game so the
     * notification can show its name. The service is then finished and the running mark cleared.
     */
    private fun handleSuccess(packageName: String, packageEvent: InstallAction) {
        android.util.Log.w(TAG, "Finished with success, packageName=$packageName, packageEvent=$packageEvent")

        when(packageEvent) {
            InstallAction.INSTALL -> {
                // Mark launcher apps as dirty, which will cause a refresh of the game launcher page
                this.prefsAPI.putBoolean(PreferenceKey.LauncherGamesChanged, true)

                // Notify the user that the game has been added to the launcher
                val notifTitle = applicationContext.getString(R.string.new_game_install_title)
                val notifBodyTemplate = applicationContext.getString(R.string.new_game_install_msg)
                val gameName = this.deviceUtilsAPI.getAppLabel(packageName)
                // The app label fills the placeholder in the message template.
                val notifBody = String.format(notifBodyTemplate, gameName)
                localNotifAPI.showNotification(notifTitle, notifBody, Feature.LAUNCHER.toUri(), null)
            }
            InstallAction.UNINSTALL -> {
                // Remove the uninstalled package name from the cached launcher package names
                val launcherPackageNamesKey = PreferenceKey.LauncherPackageNames
                // The default and the ?: fallback both give an empty set, so a missing preference
                // acts as no cached packages.
                val cachedLauncherGamePackageNames:Set<String> = prefsAPI.getStringSet(launcherPackageNamesKey, HashSet()) ?: HashSet()
                // Copies every entry except packageName into a new set, so {a, b, c} minus b is
                // written back as {a, c}.
                val updatedLauncherGamePackageNames = HashSet<String>().apply { cachedLauncherGamePackageNames.forEach { if (it != packageName) add(it) } }
                prefsAPI.putStringSet(launcherPackageNamesKey, updatedLauncherGamePackageNames)

                // If the game is null, accept sends it to onError, which only logs, so no
                // uninstall notification is shown for that package.
                gamewayAPI.fetchGame(packageName, false, false, object : ErrorCallback<GameModel> {
                    override fun accept(game: GameModel?) {
                        if (game == null) {
                            onError(NullPointerException("Game not found for package=$packageName"))
                        } else {
                            // Notify the user that the game is discoverable again
                            val notifTitle = applicationContext.getString(R.string.notif_game_uninstall_title)
                            val notifBodyTemplate = application.getString(R.string.notif_game_uninstall_msg)
                            val notifBody = String.format(notifBodyTemplate, game.name)

                            localNotifAPI.showNotification(notifTitle, notifBody, Feature.RECOMMENDATIONS.toUri(), null)
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        android.util.Log.e(TAG, "Game not found for package=$packageName", throwable)
                    }
                })
            }
        }
        // The result is broadcast and the service stopped before the running mark is cleared.
        onBatchFinished(true)
        setRunningState(false, packageName, packageEvent)
    }

    /**
     * The arguments are null when the intent or its extras were missing or invalid; otherwise the
     * package's running flag is cleared, so a later event for it starts the service again.
     */
    private fun handleError(packageName: String?, packageEvent: InstallAction?) {
        android.util.Log.e(TAG, "Finished with error, packageName=$packageName, packageEvent=$packageEvent")
        onBatchFinished(false)
        if (packageName != null && packageEvent != null) setRunningState(false, packageName, packageEvent)
    }

    /**
     * Receivers of this action get the outcome in the boolean "result" extra. The foreground
     * notification is cancelled and the service stopped whatever the outcome.
     */
    private fun onBatchFinished(success: Boolean) {
        android.util.Log.w(TAG, "Batch Finished, success=$success")

        android.util.Log.w(TAG, "publish result=$success")
        val intent = Intent("com.belvania.andi.GAME_LAUNCHER_UPDATED")
        intent.putExtra("result", success)
        applicationContext.sendBroadcast(intent)

        this.foregroundNotifAPI.cancel(667)

        // stop the service
        applicationContext.stopService(Intent(applicationContext, AppPackageEventService::class.java))
    }
}
