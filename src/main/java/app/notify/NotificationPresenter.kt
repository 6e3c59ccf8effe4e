/*
 * Builds and posts one notification per call, using NotificationHelper's default channel and
 * header. A tap opens the URL with ACTION_VIEW, or SplashActivity when the URL is null or blank.
 * The content text is first set plainly, then replaced by gray HTML text and a BigTextStyle.
 */
package app.notify

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html

import androidx.core.app.NotificationCompat

import com.belvania.andi.R
import com.belvania.firebase.SplashActivity

import app.api.EventSink

import com.google.android.gms.common.util.Strings

import notify.NotificationHelper
import notify.NotifyExtender
import notify.channel.NotificationChannels
import notify.style.Style

import java.util.Random

class NotificationPresenter(private val context: Context): EventSink {

	override fun showNotification(title: String, message: String, url: String?, clue: String?) {

		val defaultTitle = context.getString(R.string.default_notif_header)

		// intent to launch url (when clicked)
		val intent: Intent
		if (Strings.isEmptyOrWhitespace(url)) {
			// show launcher if no uri exists
			intent = Intent(context, SplashActivity::class.java)
		} else {
			// show the relevant URL on the website.
			intent = Intent()
			intent.data = Uri.parse(url)
			intent.action = Intent.ACTION_VIEW
		}

		val requestCode = 1
		// A fixed request code means a matching intent (same action, data and component) reuses
		// one PendingIntent, whose extras FLAG_UPDATE_CURRENT refreshes.
		val pending = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)

		// defaults of the notify library
		val notify = NotificationHelper(context)
		val alerting = NotificationHelper.defaults.channel
		val header = NotificationHelper.defaults.header

		// big text content
		val content = Style.BigTextStyle()
		content.title = title
		content.text = message
		content.bigText = message

		val builder = NotificationCompat.Builder(notify.context, alerting.channelKey)
		builder.extend(NotifyExtender())

		// header
		builder.setColor(header.color)
		builder.setSmallIcon(R.drawable.ic_notif_face_white)
		builder.setSubText(defaultTitle)
		builder.setShowWhen(header.showTimestamp)

		// meta
		builder.setAutoCancel(true)
		builder.setContentIntent(pending)
		builder.setDeleteIntent(null)
		builder.setCategory(null)
		builder.setGroup(null)
		builder.setLocalOnly(false)
		builder.setOngoing(false)
		builder.setTimeoutAfter(0L)

		builder.setContentTitle(content.title)
		builder.setContentText(content.text)
		builder.setLargeIcon(content.largeIcon)

		// alerting
		NotificationChannels.create(alerting)
		builder.setVisibility(alerting.lockScreenVisibility)
		// A light color of 0 sets no lights; otherwise they blink 500 ms on and 2000 ms off.
		if (alerting.lightColor != 0) {
			builder.setLights(alerting.lightColor, 500, 2000)
		}
		builder.setPriority(alerting.priority)
		// Vibration and sound are set only at priority 0 or above, not for low or min priority.
		if (alerting.priority >= 0) {
			val vibrationPattern = alerting.vibrationPattern
			if (vibrationPattern.isNotEmpty()) {
				builder.setVibrate(vibrationPattern.toLongArray())
			}
			builder.setSound(alerting.sound)
		}

		// style
		val text = (content.text ?: "").toString()
		builder.setContentText(Html.fromHtml("<font color='#3D3D3D'>$text</font>"))
		// Newlines become <br> because Html.fromHtml ignores plain line breaks, e.g. title "Hi"
		// with message "a\nb" shows "Hi<br>a<br>b".
		val bigText = content.bigText?.replace("\n".toRegex(), "<br>")
		val style = NotificationCompat.BigTextStyle()
		style.bigText(Html.fromHtml("<font color='#3D3D3D'>${content.expandedText ?: content.title}</font><br>$bigText"))
		builder.setStyle(style)

		// show, stacked by key if one is set
		val notificationManager = NotificationHelper.defaults.notificationManager!!
		val extensions = builder.extras.getBundle("io.karn.notify.EXTENSIONS") ?: Bundle()
		val stackKey = extensions.getCharSequence("stack_key", null)
		val randomId = Random(System.currentTimeMillis()).nextInt()
		// With a stack key, tag and id come from the key, so a later call with the same key
		// replaces the notification; without one, a random id keeps each call separate.
		if (stackKey != null) {
			notificationManager.notify(stackKey.toString(), stackKey.hashCode(), builder.build())
		} else {
			notificationManager.notify(randomId, builder.build())
		}
	}
}
