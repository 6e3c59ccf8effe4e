/*
 * Entry screen that decides where to go after launch. A user who is logged in and has completed
 * setup is sent on at once, without inflating a layout. Otherwise the splash is shown while
 * createUser runs, and on success navigation is delayed so the splash stays up for about
 * splashDelay ms in total. navigateNext picks TutorialActivity while the ShowTutorial preference
 * is still true, and MainActivity once TutorialActivity has cleared it.
 */
package com.belvania.firebase

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.belvania.andi.R
import com.belvania.data.model.app.UserModel
import com.belvania.firebase.app.MainActivity
import app.api.AnalyticsApi
import app.api.BackendApi
import app.api.PrefsApi
import app.callback.ErrorCallback
import app.config.PreferenceKey
import app.onboarding.SplashNavigateTask
import app.di.factory.AppComponent
import app.scheduler.WorkScheduler
import app.scheduler.work.WorkManagerApi
import java.util.concurrent.atomic.AtomicLong

class SplashActivity : AppCompatActivity() {

    private lateinit var gamewayAPI: BackendApi
    private lateinit var analyticsAPI: AnalyticsApi
    private lateinit var prefsAPI: PrefsApi
    private lateinit var workManagerAPI: WorkManagerApi
    /**
     * Set just before createUser and read in its callback to measure how long the call took.
     */
    private val startTime = AtomicLong(0)
    /**
     * Minimum splash time in milliseconds.
     */
    private val splashDelay = 3000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val appComponent = AppComponent.builder()
            .app((application as App).appComponent)
            .build()

        gamewayAPI = appComponent.getBackendApi()
        analyticsAPI = appComponent.getAnalyticsApi()
        prefsAPI = appComponent.getPrefsApi()
        workManagerAPI = appComponent.getWorkManagerApi()

        analyticsAPI.trackScreen(this, AnalyticsApi.ScreenName.SPLASH)

        // Both checks are needed: being logged in skips setup only if an earlier createUser call
        // also succeeded.
        if (gamewayAPI.isLoggedIn() && prefsAPI.getBoolean(PreferenceKey.HasSetupUserSuccess, false)) {
            navigateNext()
            return
        }

        setContentView(R.layout.activity_splash)

        // Update start time
        startTime.set(System.currentTimeMillis())

        // Set up the user; on success remember it and navigate once the splash delay has passed
        gamewayAPI.createUser(object : ErrorCallback<UserModel> {
            override fun accept(value: UserModel) {
                prefsAPI.putBoolean(PreferenceKey.HasSetupUserSuccess, true)
                // For example, if createUser answers after 1200 ms, navigation waits 3000 - 1200 =
                // 1800 ms more.
                val navigateAfter =
                    splashDelay - (System.currentTimeMillis() - startTime.get())
                Handler().postDelayed(SplashNavigateTask(SplashTask(this@SplashActivity)), navigateAfter)
            }

            override fun onError(throwable: Throwable) {
                // Failure relaunches the app from its launch intent and closes this screen, so the
                // flow starts over from the launch activity.
                App.restart(this@SplashActivity)
                finish()
            }
        })
    }

    internal fun navigateNext() {
        if (prefsAPI.getBoolean(PreferenceKey.ShowTutorial, true)) {
            // The apps check is scheduled only on the tutorial path, that is, until the tutorial
            // has been completed or skipped.
            WorkScheduler.scheduleAppsCheck(prefsAPI, workManagerAPI)
            val intent = Intent(this, TutorialActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
            finish()
        } else {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
            finish()
        }
    }

    /**
     * The activity a delayed SplashNavigateTask navigates from.
     */
    class SplashTask(val activity: SplashActivity)
}
