// Stand-in for an ad SDK (ads are not rebuilt): a banner that is a plain "Ad" placeholder view and
// loads at once, and a full-screen ad that shows in a plain dialog and closes on a tap or back.
package standin.ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView

private fun adLabel(context: Context) = TextView(context).apply {
    text = "Ad"
    gravity = Gravity.CENTER
    setTextColor(Color.WHITE)
    setBackgroundColor(Color.DKGRAY)
}

class BannerAd(private val context: Context) {
    /** Hands the loaded ad view to onLoaded. */
    fun load(onLoaded: (View) -> Unit) = onLoaded(adLabel(context))
}

class FullScreenAd(val placementId: String) {
    /** Shows the ad over activity; onClosed runs when it closes. */
    fun show(activity: Activity, onClosed: () -> Unit) {
        Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(adLabel(activity).apply { setOnClickListener { dismiss() } })
            setOnDismissListener { onClosed() }
            show()
        }
    }
}
