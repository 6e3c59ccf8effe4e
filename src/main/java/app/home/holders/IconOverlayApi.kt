package app.home.holders

import app.config.StorePlatform

interface IconOverlayApi {

    /** Show overlay view.*/
    fun showOverlay()

    /** Load icon from model into overlay view. */
    fun loadUrlIcon(url: String)

    /**
     * May throw Resources.NotFoundException, which IconOverlayBinder answers by hiding the
     * overlay.
     */
    fun loadPlatformIcon(gamePlatform: StorePlatform)

    /** Hide overlay view. */
    fun hideOverlay()
}
