/*
 * Loads a remote image into an ImageView with Glide and shrinks the decoded size by a factor taken
 * from the device's availPercentage figure and its density priority. The density lookup runs once
 * and is kept in the shared cachedDensity field for all later calls. A null url returns at once
 * and leaves the view untouched.
 */
package app.navigation

import android.widget.ImageView
import app.api.AppInfoProvider
import app.api.AppInfoProvider.Priority
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

object ImageLoader {
    private var cachedDensity: Priority? = null //cached so getDensity() is not called for every image

    fun loadImage(view: ImageView, url: String?, errorResId: Int, placeholderResId: Int) {
        if (url == null) return

        //limits image quality based on available memory.
        with(AppInfoProvider.deviceFigures) {
            val availPercentage = view.context.availPercentage
            // For example, an availPercentage of 75 falls in the second band and gives 0.6, while
            // 90 or above gives 0.2.
            val qualityScale = when {
                availPercentage < 70.0 -> 1.0f
                availPercentage < 80.0 -> .6f
                availPercentage < 90.0 -> .3f
                else -> .2f
            }
            if(cachedDensity == null) {
                cachedDensity = view.context.getDensity()
            }
            // With MEDIUM density and an availPercentage of 75, the multiplier applied below is
            // 0.6 × 0.95 = 0.57. A null density uses 1.
            val densityScale = when(cachedDensity) {
                Priority.HIGH -> .9f
                Priority.MEDIUM -> .95f
                Priority.LOW -> .75f
                else -> 1f
            }


            // The override size is the view's width and height as read at the moment of this call.
            Glide.with(view.context)
                .load(url)
                .apply(RequestOptions.fitCenterTransform()
                    .sizeMultiplier(.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(view.width, view.height))
                .error(errorResId)
                .format(DecodeFormat.PREFER_RGB_565)
                .sizeMultiplier(qualityScale*densityScale)
                .placeholder(placeholderResId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(view)
        }

    }
}
