package notify

import android.app.NotificationManager
import android.content.Context
import notify.channel.NotificationChannels
import notify.style.NotificationDefaults

/**
 * Helper class for managing [notifications][Notification].
 *
 * @property context The context for accessing system services and resources.
 * @constructor Creates a new instance of the [NotificationHelper] class.
 *
 * @param[context] The [Context] to use for creating notifications.
 */
class NotificationHelper(context: Context) {

    var context: Context

    init {
        // Only the application context is kept, so the helper holds no reference to an Activity.
        this.context = context.applicationContext
        // The manager lives in the shared companion defaults: the first instance sets it, and
        // later instances reuse it.
        if (defaults.notificationManager == null) {
            defaults.notificationManager = this.context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        // Runs on every construction, using whatever defaults.channel holds at that moment.
        NotificationChannels.create(defaults.channel)
    }

    companion object {
        /**
         * The default styling attributes for [notifications][Notification].
         */
         var defaults = NotificationDefaults()
    }

}
