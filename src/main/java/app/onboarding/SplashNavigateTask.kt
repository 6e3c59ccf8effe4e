/*
 * Moves the splash activity to its next screen when run, unless that activity is finishing or
 * destroyed.
 */
package app.onboarding

import com.belvania.firebase.SplashActivity

class SplashNavigateTask(private val splashTask: SplashActivity.SplashTask) : Runnable {
    override fun run() {
        if (!splashTask.activity.isFinishing && !splashTask.activity.isDestroyed) {
            splashTask.activity.navigateNext()
        }
    }
}
