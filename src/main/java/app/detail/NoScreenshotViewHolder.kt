package app.detail

import android.view.View
import app.callback.Callback

/**
 * Always built with noScreenshots = true, so its screenshotViews list is empty.
 */
class NoScreenshotViewHolder(itemView: View) : ScreenshotViewHolder(itemView, true) {

    override fun setClickListener(clickListenerAPI: Callback<String>) {
        itemView.setOnClickListener { clickListenerAPI.accept("") }
    }
}
