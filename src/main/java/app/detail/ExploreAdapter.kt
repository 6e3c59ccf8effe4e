/*
 * Binds the presenter's games list into a RecyclerView with two view types: SwipeAdGameModel
 * entries get type 1 and show an ad view in a holder, and every other game gets type 0 and shows a
 * card with screenshots, profile image, title, category and rating. getItemViewType and
 * onCreateViewHolder must agree on these codes, and onBindViewHolder reads the same presenter list
 * by position. bundleScreenshots chooses which screenshot URLs fill the card's image slots.
 * onViewRecycled cancels Glide work on those slots when a holder is recycled.
 */
package app.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.ImageOrientation
import app.navigation.ImageLoader
import com.bumptech.glide.Glide
import com.belvania.andi.R
import com.belvania.data.model.app.GameModel
import com.belvania.data.model.app.SwipeAdGameModel
import com.willy.ratingbar.ScaleRatingBar
import com.google.android.gms.common.util.Strings
import kotlin.random.Random

/**
 * List adapter for the explore list
 */
class ExploreAdapter(private val explorePresenter: ExplorePresenter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 1 comes from getItemViewType only for SwipeAdGameModel entries; any other value
        // gets the game card layout.
        return if (viewType == 1) {
            NoScreenshotViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.item_swipe_ad_holder, parent, false))
        } else {
            ScreenshotViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.item_game_card_view, parent, false), false)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Both holder kinds go through the ScreenshotViewHolder type here; the runtime check below
        // picks the ad branch.
        val holder = viewHolder as ScreenshotViewHolder
        val model: GameModel = explorePresenter.games[position]
        if (holder is NoScreenshotViewHolder) {
            // This cast relies on getItemViewType mapping a position to the ad layout only when
            // its model is a SwipeAdGameModel.
            val model = model as SwipeAdGameModel
            val adView = model.adView

            val vAdHolder = holder.itemView.findViewById<ViewGroup>(R.id.vAdHolder)
            // A recycled holder can still contain the ad from an earlier binding, so the container
            // is emptied before the current model's ad is added.
            vAdHolder.removeAllViews()
            vAdHolder.addView(adView)

            holder.setClickListener(AdClickCallback(explorePresenter))

        } else {

            val screenShotUrlsInOrder = bundleScreenshots(model)

            if (screenShotUrlsInOrder.isEmpty()) {
                holder.setNoScreenshotVisible(true)
            } else {
                holder.setNoScreenshotVisible(false)
                val max = holder.screenshotViews.size
                // With three URLs and five slots, slots 0 and 1 get FIT_CENTER, slot 2 gets
                // CENTER_CROP, and slots 3 and 4 are hidden; null or blank URLs also hide their
                // slot.
                for (i in 0 until max) {

                    // Last one is special
                    if (i > screenShotUrlsInOrder.size - 1 || Strings.isEmptyOrWhitespace(
                                    screenShotUrlsInOrder[i])) {
                        holder.screenshotViews[i].visibility = View.GONE
                    } else {
                        // A single URL, such as a lone portrait screenshot, is both first and
                        // last, so it is shown with CENTER_CROP.
                        if (i == screenShotUrlsInOrder.size - 1) {
                            holder.screenshotViews[i].scaleType = ImageView.ScaleType.CENTER_CROP
                        } else {
                            holder.screenshotViews[i].scaleType = ImageView.ScaleType.FIT_CENTER
                        }
                        // Visibility is reset on every bind because a recycled holder may have
                        // this slot set to GONE from an earlier item.
                        holder.screenshotViews[i].visibility = View.VISIBLE

                        ImageLoader.loadImage(holder.screenshotViews[i], screenShotUrlsInOrder[i]!!,
                                R.drawable.ic_screenshot_loading, R.drawable.ic_screenshot_error)
                    }
                }
            }

            ImageLoader.loadImage(holder.itemView.findViewById(R.id.imgProfile), model.profileImageUrl, R.drawable.ic_profile_loading,
                    R.drawable.ic_profile_error)

            holder.itemView.findViewById<TextView>(R.id.txtTitle).text = model.name
            holder.itemView.findViewById<TextView>(R.id.txtSubTitle).text = model.category

            holder.itemView.findViewById<ScaleRatingBar>(R.id.simpleRatingBar).rating = model.platformRating.toFloat()

            // The listener is replaced on each bind so a recycled holder reports the model it
            // currently shows.
            holder.setClickListener(GameClickCallback(explorePresenter, model))
        }

    }

    /**
     * Picks the screenshot URLs for a card: the first portrait screenshot alone, otherwise up to
     * five screenshots, falling back to one random entry of the model's screenshot URLs
     */
    private fun bundleScreenshots(model: GameModel): List<String?> {
        // Three cases: with six landscape screenshots the result is the URLs at indices 0 to 4; if
        // index 2 is portrait, only that URL is returned; a single screenshot is returned whatever
        // its orientation.
        if (model.screenshots != null && !model.screenshots.isEmpty()) {
            val screenshots = model.screenshots
            if (screenshots.isEmpty()) {
                return ArrayList()
            }
            if (screenshots.size == 1) {
                return arrayListOf(screenshots[0].url)
            }
            // The first portrait screenshot wins, and all other screenshots are dropped.
            for (screenshot in screenshots) {
                if (screenshot.getImageOrientation() == ImageOrientation.PORTRAIT) {
                    return arrayListOf(screenshot.url)
                }
            }
            val urls = arrayListOf(screenshots[0].url, screenshots[1].url)
            // Indices 2 to 4 are added only when present, so the list holds between two and five
            // URLs.
            for (i in 2..4) {
                if (screenshots.size > i) {
                    urls.add(screenshots[i].url)
                }
            }
            return urls
        }
        // This path runs only when screenshots is null or empty, and it always returns a list with
        // exactly one entry.
        val screenshotUrls = model.screenshotUrls
        return arrayListOf(when {
            screenshotUrls.isEmpty() -> null
            // Because the pick is random, rebinding the same game can show a different screenshot.
            // An empty list gives a null entry, and the bind loop hides its slot.
            screenshotUrls.size > 1 -> screenshotUrls[Random.nextInt(0, screenshotUrls.size)]
            else -> screenshotUrls[0]
        })
    }

    override fun getItemCount() = explorePresenter.games.size

    /**
     * The value 1 must match the check in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = if (explorePresenter.games[position] is SwipeAdGameModel) 1 else 0

    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        val holder = viewHolder as ScreenshotViewHolder
        for (screenShot in holder.screenshotViews) {
            try {
                // Clearing stops a load from an earlier binding from landing in a reused slot. Any
                // exception is ignored per slot, so the remaining slots are still cleared.
                Glide.with(holder.itemView.context).clear(screenShot)
            } catch (e: Exception) {
                // We don't care
            }
        }
    }
}
