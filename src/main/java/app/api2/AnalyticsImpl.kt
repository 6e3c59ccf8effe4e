/*
 * Sends analytics to Firebase Analytics. Screen views become the standard screen_view event,
 * carrying the screen enum's value and the activity's class name. Other events become a Bundle
 * built from the parameter map. trackSimpleEvent passes an empty map to trackEventWithParams,
 * which calls trackEvent with the enum's string value, so every event path ends in a single
 * logEvent call.
 */
package app.api2

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Log
import android.util.Size
import android.util.SizeF
import app.api.AnalyticsApi
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.Serializable
import java.util.HashMap

class AnalyticsImpl(context: Context) : AnalyticsApi {

    /**
     * The FirebaseAnalytics instance for the given context, obtained once when this object is
     * built.
     */
    private var firebase = FirebaseAnalytics.getInstance(context)

    override fun trackScreen(activity: Activity, screen : AnalyticsApi.ScreenName) {
        Log.v(AnalyticsApi.AnalyticsConstants.tag, "trackScreen name=" + screen.value)
        val bundle = Bundle()
        bundle.putString(
            FirebaseAnalytics.Param.SCREEN_NAME,
            screen.value
        )
        // Uses the activity's runtime simple class name, so a subclass reports its own name.
        bundle.putString(
            FirebaseAnalytics.Param.SCREEN_CLASS,
            activity.javaClass.simpleName
        )
        firebase.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    /**
     * Each value goes to the setter of its first matching type, so order matters: a String hits
     * CharSequence before Serializable, while boxed Int, Long and Boolean fall through to
     * putSerializable. A null value is kept as a null String.
     */
    override fun trackEvent(eventName: String, params: Map<String, Any?>) {
        val bundle = Bundle()

        for ((key, value) in params) {
            if (value == null) {
                bundle.putString(key, null)
            } else if (value is IBinder) {
                bundle.putBinder(key, value)
            } else if (value is Bundle) {
                bundle.putBundle(key, value)
            } else if (value is Byte) {
                bundle.putByte(key, value)
            } else if (value is ByteArray) {
                bundle.putByteArray(key, value)
            } else if (value is Char) {
                bundle.putChar(key, value)
            } else if (value is CharArray) {
                bundle.putCharArray(key, value)
            } else if (value is CharSequence) {
                bundle.putCharSequence(key, value)
            } else if (value is Float) {
                bundle.putFloat(key, value)
            } else if (value is FloatArray) {
                bundle.putFloatArray(key, value)
            } else if (value is Parcelable) {
                bundle.putParcelable(key, value)
            } else if (value is Serializable) {
                bundle.putSerializable(key, value)
            } else if (value is Short) {
                bundle.putShort(key, value)
            } else if (value is ShortArray) {
                bundle.putShortArray(key, value)
            } else if (Build.VERSION.SDK_INT >= 21) {
                if (value is Size) {
                    bundle.putSize(key, value)
                    continue
                }

                // Any other type throws IllegalArgumentException. Logging and logEvent come after
                // the loop, so no event is sent for that call.
                if (value !is SizeF) {
                    throw IllegalArgumentException("$value is of a type that is not currently supported")
                }

                bundle.putSizeF(key, value)
            } else
                throw IllegalArgumentException("$value is of a type that is not currently supported")
        }

        Log.v(AnalyticsApi.AnalyticsConstants.tag, "trackEvent name=" + eventName + ", params=" + params)
        firebase.logEvent(eventName, bundle)

    }

    override fun trackEventWithParams(event: AnalyticsApi.AnalyticsEvent, params: Map<String, Any?>) {
        // The enum's string value becomes the Firebase event name, so CLICK_AD logs as ad_click.
        trackEvent(event.value, params)
    }

    override fun trackSimpleEvent(event: AnalyticsApi.AnalyticsEvent) {
        // An empty map gives an empty Bundle, so the event is logged with no parameters.
        trackEventWithParams(
            event,
            HashMap()
        )

    }

}
