/*
 * Checks NotificationPresenter and ForegroundNotifier against the shadow NotificationManager under
 * a plain Application. The presenter posts notifications whose content intent opens the linked
 * screen or the splash screen. The notifier creates every channel type and then shows and cancels
 * a foreground service notification. The notify defaults are rebuilt before each test so they use
 * the current test's manager.
 */
package app.notify

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import app.api.NotificationApi.NotificationChannelType
import notify.NotificationHelper
import notify.style.NotificationDefaults
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationsTest {

    /**
     * Robolectric gives each test a new application, so this context and the manager below are
     * fresh per test.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    private val manager = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    // The notify defaults keep the first manager of the process; each test has a new application
    @Before
    fun resetDefaults() {
        // A new NotificationDefaults drops the manager kept from an earlier test.
        NotificationHelper.defaults = NotificationDefaults()
    }

    @Test
    fun showNotificationPostsANotificationThatOpensItsLinkOrTheSplash() {
        val presenter = NotificationPresenter(context)
        // One notification carries a deep link and one does not, so both content-intent paths are
        // covered.
        presenter.showNotification("New game", "Chess was added", "gameway://feature/launcher", null)
        presenter.showNotification("Hello", "Welcome", null, null)

        // Partitioned by title, and single() on each side requires exactly one linked and one
        // plain notification.
        val (link, plain) = manager.allNotifications.partition {
            it.extras.getCharSequence(Notification.EXTRA_TITLE) == "New game"
        }.let { it.first.single() to it.second.single() }
        assertEquals("Chess was added", link.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val linkIntent = shadowOf(link.contentIntent).savedIntent
        assertEquals("gameway://feature/launcher", linkIntent.dataString)
        // The deep link resolves to MainActivity through the app's intent filters.
        assertEquals("com.belvania.firebase.app.MainActivity",
                context.packageManager.resolveActivity(linkIntent, 0)!!.activityInfo.name)
        assertEquals("Welcome", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // With no link, the content intent targets the splash activity explicitly.
        assertEquals("com.belvania.firebase.SplashActivity",
                shadowOf(plain.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun foregroundNotifierCreatesChannelsAndShowsAndCancelsAServiceNotification() {
        val notifier = ForegroundNotifier(context)
        // Creating the notifier alone registers one channel for every NotificationChannelType id.
        assertEquals(NotificationChannelType.values().map { it.id }.toSet(),
                manager.notificationChannels.map { (it as NotificationChannel).id }.toSet())

        val service = Robolectric.setupService(TestService::class.java)
        // 666 is the notification id later used to read and cancel it; the final true makes it
        // ongoing.
        notifier.showNotification(service, "Preparing", "Looking for games", 666,
                NotificationChannelType.GameLauncherService, true)
        assertEquals(666, shadowOf(service).lastForegroundNotificationId)
        val shown = manager.getNotification(666)
        assertEquals("gameLauncherService", shown.channelId)
        // The ongoing flag is set on the posted notification.
        assertTrue(shown.flags and Notification.FLAG_ONGOING_EVENT != 0)

        notifier.cancel(666)
        // Cancelling by the same id removes it from the manager.
        assertNull(manager.getNotification(666))
    }

    class TestService : Service() {
        /**
         * The service is never bound; it only needs to exist so the notifier can put it in the
         * foreground.
         */
        override fun onBind(intent: Intent?): IBinder? = null
    }
}
