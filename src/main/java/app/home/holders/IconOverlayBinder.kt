package app.home.holders

import android.content.res.Resources
import app.config.StorePlatform
import java.net.URL

/** Holds logic for binding the icon overlay.*/
object IconOverlayBinder {

    /** Bind logic for showing the icon overlay or hiding it.
     * @param iconOverlay icon URL or platform resource name to bind */
    fun bindIcon(iconOverlay: String?, iconOverlayAPI: IconOverlayApi) {
        if (com.google.android.gms.common.util.Strings.isEmptyOrWhitespace(iconOverlay)) {
            iconOverlayAPI.hideOverlay()
        } else {
            // Shown before the lookup, so every failure path below must call hideOverlay again.
            iconOverlayAPI.showOverlay()
            val url = iconOverlay!!
            val urlIsValid = try {
                URL(url)
                true
            } catch (e: Exception) {
                false
            }

            // If the icon overlay string is a valid URL then load the icon url as a URL
            if (urlIsValid) {
                iconOverlayAPI.loadUrlIcon(url)

                // Otherwise look it up as a game platform resource name.
            } else {

                try {
                    for (gamePlatform in StorePlatform.values()) {
                        // Exact, case-sensitive match, and the first matching enum constant wins.
                        if (gamePlatform.storeName == url) {
                            iconOverlayAPI.loadPlatformIcon(gamePlatform)
                            // Returning skips the throw below, so a found platform keeps the
                            // overlay shown.
                            return
                        }
                    }

                    // If not found by string then throw exception to hide the view.
                    throw Resources.NotFoundException("No GamePlatform found for resourceName: $url")

                } catch (e: Resources.NotFoundException) {
                    iconOverlayAPI.hideOverlay()
                }
            }
        }
    }

}
