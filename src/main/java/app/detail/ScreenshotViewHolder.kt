/*
 * Wraps one card's item view for a RecyclerView. It can collect four screenshot image views,
 * toggle a no-screenshot placeholder, and forward taps on the whole card to a Callback<String>.
 */
package app.detail

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.callback.Callback
import com.belvania.andi.R

open class ScreenshotViewHolder(itemView: View, val noScreenshots: Boolean) : RecyclerView.ViewHolder(itemView) {

    /**
     * The four screenshot views are collected only when noScreenshots is false. Otherwise the
     * list stays empty, so loops over it do nothing.
     */
    val screenshotViews = if (!noScreenshots) {
        arrayListOf(
                itemView.findViewById<ImageView>(R.id.imgScreenshot0),
                itemView.findViewById<ImageView>(R.id.imgScreenshot1),
                itemView.findViewById<ImageView>(R.id.imgScreenshot2),
                itemView.findViewById<ImageView>(R.id.imgScreenshot3)
        )
    } else {
        mutableListOf<ImageView>()
    }

    init {
        // While this flag is false, RecyclerView does not reuse this holder for another position.
        setIsRecyclable(false)
    }

    open fun setClickListener(clickListenerAPI: Callback<String>) {
        // Subclasses may override this. In this version, a tap anywhere on the card calls accept
        // with an empty string.
        itemView.setOnClickListener { clickListenerAPI.accept("") }
    }

    fun setNoScreenshotVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden placeholder takes no layout space.
        itemView.findViewById<View>(R.id.vNoScreenshot).visibility = if (visible) View.VISIBLE else View.GONE
    }
}
