/*
 * Drives a BannerHolder's overlay image for IconOverlayApi, showing or hiding it and filling it
 * either from a URL through the holder's image loading or from a drawable resource named after the
 * store platform.
 */
package app.game.details

import android.content.res.Resources
import android.widget.ImageView
import app.config.StorePlatform
import app.home.holders.BannerHolder
import app.home.holders.IconOverlayApi
import com.belvania.andi.R

class GameIconBinder(holder: BannerHolder) : IconOverlayApi {

    private val holder = holder

    override fun hideOverlay() {
        holder.setViewVisibleById(R.id.imgIconOverlay, false)
    }

    override fun loadPlatformIcon(gamePlatform: StorePlatform) {
        // Example: a storeName of "steam" looks up drawable ic_steam in the app's own package.
        val resName = "ic_" + gamePlatform.storeName
        val iconView = holder.itemView.findViewById<ImageView>(R.id.imgIconOverlay)
        var resID = 0
        try {
            resID = holder.itemView.context.resources.getIdentifier(resName, "drawable", holder.itemView.context.packageName)
        } catch (e: Exception) {
            // Any exception from the lookup is rethrown as Resources.NotFoundException, keeping
            // only the original message.
            throw Resources.NotFoundException(e.message)
        }
        iconView.setImageResource(resID)
    }

    override fun loadUrlIcon(url: String) {
        holder.loadImageById(url, R.id.imgIconOverlay)
    }

    override fun showOverlay() {
        holder.setViewVisibleById(R.id.imgIconOverlay, true)
    }

}
