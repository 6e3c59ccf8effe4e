package notify.style

import android.net.Uri
import android.provider.Settings
import androidx.core.app.NotificationCompat

/**
 * Defines how a notification alerts the user, and the channel it is posted on.
 *
 * @property lockScreenVisibility What of the notification shows on the lock screen.
 * @property channelKey The id of the notification channel.
 * @property channelName The user-visible name of the channel.
 * @property channelDescription The user-visible description of the channel.
 * @property priority The notification priority; below 0 it neither vibrates nor plays a sound.
 * @property lightColor The colour of the notification light. 0 leaves the light off.
 * @property vibrationPattern The vibration pattern in milliseconds. Empty for no vibration.
 * @property sound The sound to play. Null for none.
 */
class Alerting(
    var lockScreenVisibility: Int = NotificationCompat.VISIBILITY_PRIVATE,
    var channelKey: String = "application_notification",
    var channelName: String = "Notifications",
    var channelDescription: String = "General notifications of the app",
    var priority: Int = NotificationCompat.PRIORITY_DEFAULT,
    var lightColor: Int = 0,
    var vibrationPattern: List<Long> = ArrayList(),
    var sound: Uri? = Settings.System.DEFAULT_NOTIFICATION_URI
)
