package app.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat

import com.belvania.andi.R
import com.belvania.firebase.SplashActivity

import app.api.NotificationApi
import app.api.NotificationApi.NotificationChannelType

/** Manages usual notifications (pending ones, ones in the tray) */
class ForegroundNotifier(private val context: Context): NotificationApi {

	private var notificationManager: NotificationManager? = null

	init {
		// All notification channels that this app uses. Each channel configures notifications in different ways. User's may customize the notifications on each channel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// a list of notification types presented to the user
			for (notificationType in NotificationChannelType.values()) {
				val mChannel = NotificationChannel(notificationType.id, notificationType.displayName, NotificationManager.IMPORTANCE_DEFAULT)
				mChannel.description = notificationType.description
				mChannel.enableLights(true)
				mChannel.enableVibration(true)
				mChannel.lightColor = Color.GREEN
				mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
				val nManager = getNotificationManager()
				nManager.createNotificationChannel(mChannel)
			}
		}
	}

	override fun cancel(id: Int) {
		getNotificationManager().cancel(id)
	}


	/**
	 * Starts a notification in the tray. Used for foreground notifications
	 */
	override fun showNotification(
			service: Service, title: String, body: String, notificationId: Int,
			notifChannel: NotificationChannelType, showProgress: Boolean) {

		val intent = Intent(this.context, SplashActivity::class.java)
		// The current millis are truncated to Int, so successive calls usually get distinct
		// request codes and separate PendingIntents. The value may come out negative.
		val uniqueRequestCode = System.currentTimeMillis().toInt()
		val pendingIntent = PendingIntent.getActivity(this.context, uniqueRequestCode, intent, 0)

		// Create and show notification
		val builder: NotificationCompat.Builder
		// Before API 26 there are no channels, so the channel-less builder is used.
		builder = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			NotificationCompat.Builder(this.context)
		} else {
			NotificationCompat.Builder(this.context, notifChannel.id)
		}

		if (showProgress) {
			// Max 0 and progress 0 with indeterminate on shows a spinning bar.
			builder.setProgress(0, 0, true)
		}

		builder.setContentTitle(title)
				.setContentText(body)
				.setStyle(NotificationCompat.BigTextStyle().bigText(body))
		builder.setSmallIcon(R.drawable.ic_notif_face_white)
		// The notification is ongoing and not auto-cancelled, so neither a swipe nor a tap removes
		// it while the service runs.
		builder.setContentIntent(pendingIntent)
				.setAutoCancel(false)
				.setOngoing(true)

		// Make this notification a foreground service notification
		service.startForeground(notificationId, builder.build())
	}

	fun getNotificationManager(): NotificationManager {
		// The manager is fetched once on first use and then cached.
		return notificationManager ?: (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).also { notificationManager = it }
	}

}
