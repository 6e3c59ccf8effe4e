package notify.style

import android.app.NotificationManager

/**
 * The defaults that every notification starts from.
 *
 * @property notificationManager The manager notifications are posted through. Null until the
 * first [NotificationHelper][notify.NotificationHelper] sets it.
 * @property header The styling of the notification header.
 * @property channel The alerting attributes, which are also those of the notification channel.
 */
class NotificationDefaults(
    var notificationManager: NotificationManager? = null,
    var header: Header = Header(),
    var channel: Alerting = Alerting()
)
