/*
 * Turns an Alerting into an Android notification channel and registers it with the manager stored
 * in NotificationHelper's defaults.
 */
package notify.channel

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import notify.NotificationHelper
import notify.style.Alerting

/**
 * Registers the notification channels that [alerting][Alerting] attributes describe.
 */
object NotificationChannels {

    /**
     * Creates the channel of [alerting] through the default manager (Android O and later; earlier
     * versions have no channels). Creating an existing channel again only updates its name and
     * description.
     */
    fun create(alerting: Alerting) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        // Priority -2..2 maps to importance MIN..HIGH.
        val importance = when {
            // Out-of-range values clamp: -5 gives MIN and 7 gives HIGH, and both 1 and 2 give
            // HIGH.
            alerting.priority <= -2 -> NotificationManager.IMPORTANCE_MIN
            alerting.priority == -1 -> NotificationManager.IMPORTANCE_LOW
            alerting.priority == 0 -> NotificationManager.IMPORTANCE_DEFAULT
            else -> NotificationManager.IMPORTANCE_HIGH
        }
        val channel = NotificationChannel(alerting.channelKey, alerting.channelName, importance)
        channel.description = alerting.channelDescription
        channel.lockscreenVisibility = alerting.lockScreenVisibility
        // Any colour other than 0 enables the light in that colour.
        channel.enableLights(alerting.lightColor != 0)
        channel.lightColor = alerting.lightColor
        // An empty list leaves the channel's own vibration pattern untouched.
        if (alerting.vibrationPattern.isNotEmpty()) {
            channel.vibrationPattern = alerting.vibrationPattern.toLongArray()
        }
        // The channel's current audio attributes are passed back, so only the sound Uri changes; a
        // null sound leaves the channel silent.
        channel.setSound(alerting.sound, channel.audioAttributes)
        // Throws NullPointerException if no NotificationHelper has stored a manager in the
        // defaults yet.
        NotificationHelper.defaults.notificationManager!!.createNotificationChannel(channel)
    }
}
