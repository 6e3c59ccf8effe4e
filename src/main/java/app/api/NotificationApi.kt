/*
 * Declares how notifications are shown from a Service and cancelled by numeric id. Each channel
 * type bundles the id, user-facing name and description of one notification channel. Showing and
 * cancelling share the Int id, so a caller cancels with the id it passed to showNotification.
 */
package app.api

import android.app.Service

interface NotificationApi {
    enum class NotificationChannelType(val id: String, val displayName: String, val description: String) {
        General("general", "General", "Updates about Playnest, the app, the mobile gaming world"),
        Recommendations("recommendations", "Recommendations", "Game recommendations found by our algorithms"),
        News("news", "News", "Interesting stories and updates about the games you play"),
        PlayReminders("playReminders", "Play Reminders", "Reminders to keep you playing your games"),
        GameLauncherService("gameLauncherService", "Game Launcher", "Shows updates about preparing game launcher")
    }

    /**
     * showProgress adds an indeterminate progress bar to the notification.
     */
    fun showNotification(
        service: Service, title: String, message: String, id: Int,
        channel: NotificationChannelType, showProgress: Boolean
    )

    fun cancel(id: Int)
}
