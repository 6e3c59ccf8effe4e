/*
 * Plays the app's launch as a single Robolectric test with native graphics, so drawing the last
 * window into a bitmap gives real pixels. Each pass of the loop builds the activity named by the
 * current intent, lets it run, and takes the intent it started as the next one. The loop ends on
 * the first activity that starts none.
 */
package com.belvania.firebase

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.firebase.FirebaseApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README): starts the manifest's launcher activity in the manifest's App, as
 * Android does after the host's part, follows every activity the app opens while the main looper
 * runs (the splash delay included), printing each with its visible texts, until the app waits for
 * the user, and saves a screenshot of that screen to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // the host's part: what Firebase's and WorkManager's merged providers do before the app runs
        FirebaseApp.initializeApp(app)
        // Both must run before the first activity is built. WorkManager.initialize throws if
        // WorkManager is already initialized in the process.
        WorkManager.initialize(app, Configuration.Builder().build())
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent != null) {
            // asSubclass throws ClassCastException if the named class is no Activity.
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className)
                .asSubclass(Activity::class.java), intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            println("${activity.javaClass.simpleName}: ${texts(activity.window.decorView)}")
            // ten seconds of the app's time, while answers from other threads arrive
            for (step in 1..100) {
                if (shadowOf(activity).peekNextStartedActivity() != null) break
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
            intent = shadowOf(activity).nextStartedActivity
        }
        // activity is null only when the package has no launch intent.
        val screen = activity!!.window.decorView
        // createBitmap throws for a zero width or height, so the window must already be laid out.
        // The path is relative to the working directory, whose target folder must exist.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
    }

    /**
     * Subtrees that are not shown are pruned and blank texts dropped. A visible row with "Play"
     * and an empty label gives ["Play"].
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
