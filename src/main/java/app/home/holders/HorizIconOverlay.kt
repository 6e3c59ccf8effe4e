/*
 * Implements IconOverlayApi for one horizontal item row by driving a single overlay ImageView
 * through the LayoutHolder's helpers. IconOverlayBinder decides which method to call. Show and
 * hide toggle visibility, and the two loaders set the image either from the model's URL or from a
 * platform drawable.
 */
package app.home.holders

import android.content.res.Resources
import android.widget.ImageView
import app.config.StorePlatform
import com.belvania.data.model.app.HorizItemModel

class HorizIconOverlay(
        private val holder: LayoutHolder,
        private val overlayView: ImageView,
        private val model: HorizItemModel
) : IconOverlayApi {

    override fun showOverlay() {
        holder.setViewVisible(overlayView, true)
    }

    override fun loadUrlIcon(url: String) {
        // Takes the URL from model.iconOverlay; if that value is blank, loadIcon clears the image.
        holder.loadIcon(model.iconOverlay, overlayView)
    }

    override fun loadPlatformIcon(gamePlatform: StorePlatform) {
        val context = holder.itemView.context
        // The platform's drawable is named "ic_" followed by its store name
        val resourceName = "ic_" + gamePlatform.storeName
        val packageName = context.packageName
        val iconId = try {
            context.resources.getIdentifier(resourceName, "drawable", packageName)
        } catch (e: Exception) {
            // Any lookup failure is rethrown as Resources.NotFoundException, which
            // IconOverlayBinder catches so that it can hide the overlay.
            throw Resources.NotFoundException(e.message)
        }

        overlayView.setImageResource(iconId)

    }

    override fun hideOverlay() {
        holder.setViewVisible(overlayView, false)
    }

}
