/*
 * Fills a RecyclerView of game detail rows from the presenter's display model: highlight banners,
 * horizontal item strips, an about card and an ad tile. getItemViewType turns each item's ItemType
 * into a code from 0 to 3, and onCreateViewHolder inflates the holder for that code.
 * onBindViewHolder then picks its branch by the holder's exact class and casts the item to the
 * model that branch expects. Clicks go to callbacks built around the presenter, and the ad tile's
 * first attachment records one impression through the presenter's atomic flag.
 */
package app.game.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.AnalyticsApi.AdType
import app.api.AnalyticsApi.AnalyticsEvent
import app.api.AnalyticsApi.AnalyticsParam
import app.api.AnalyticsApi.RecommendationAction
import app.config.PreferenceKey
import app.home.holders.BannerHolder
import app.home.holders.BaseGameHolder
import app.home.holders.CardHolder
import app.home.holders.FalseClickListener
import app.home.holders.HolderClickListener
import app.home.holders.HorizIconOverlay
import app.home.holders.HorizItemClickListener
import app.home.holders.LayoutHolder
import app.home.holders.TileHolder
import app.home.holders.TrueClickListener
import app.home.holders.IconOverlayBinder.bindIcon
import app.model.event.ItemType
import com.belvania.andi.R
import com.belvania.data.model.app.AdViewModel
import com.belvania.data.model.app.HighlightViewModel
import com.belvania.data.model.app.HorizItemsViewModel
import com.google.android.gms.common.util.Strings

class LauncherAdapter(private val presenter: GameDetailsPresenter)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Returns 0 while the presenter has no display model. Otherwise it reads the size under the
     * monitor of the interned "LOCK" string literal, which is the same object for every
     * synchronized("LOCK") block in the process.
     */
    override fun getItemCount(): Int {
        var size = 0
        presenter.getDisplayModel()?.let {
            synchronized("LOCK") {
                size = it.views.size
            }
        }
        return size
    }

    /**
     * The codes returned here must match the branches of onCreateViewHolder; for example, an
     * ADVERT item yields 3, which inflates a TileHolder. Any other ItemType throws instead of
     * falling back to a default row.
     */
    override fun getItemViewType(position: Int) : Int {
        val model = presenter.getItem(position)
        return when {
            model.viewType == ItemType.HIGHLIGHT -> 0
            model.viewType == ItemType.HORIZ_ITEMS -> 1
            model.viewType == ItemType.ABOUT -> 2
            model.viewType == ItemType.ADVERT -> 3
            else -> throw IllegalStateException("Got invalid base view model type=${model.viewType.typeName}")
        }
    }

    override fun onBindViewHolder(vH: RecyclerView.ViewHolder, position: Int) {
        val holder = vH as BaseGameHolder
        val model = presenter.getItem(position)
        when {
            // Branches compare exact classes, so a subclass of one of these holders matches no
            // branch and is left unbound. Each branch casts the item to the model its view type
            // implies, and an item whose type and class disagree throws ClassCastException.
            holder::class.java == BannerHolder::class.java -> {
                holder as BannerHolder
                model as HighlightViewModel
                holder.loadImageById(model.coverImageUrl, R.id.imgCover)
                holder.loadImageById(model.profileImageUrl, R.id.imgProfile)
                // Views whose value is empty or only whitespace are hidden, so a banner without a
                // profile image or title collapses those views instead of showing blanks.
                holder.setViewVisibleById(R.id.imgProfile, !Strings.isEmptyOrWhitespace(model.profileImageUrl))
                bindIcon(model.iconOverlay, GameIconBinder(holder))
                holder.setTextById(model.title, R.id.txtTitle)
                holder.setViewVisibleById(R.id.txtTitle, !Strings.isEmptyOrWhitespace(model.title))
                holder.setTextById(model.itemTitle, R.id.txtItemTitle)

                holder.setTextById(model.itemSubTitle, R.id.txtItemSubTitle)
                holder.setTextById(model.itemDescription, R.id.txtItemDescription)
                holder.setViewVisibleById(R.id.txtItemTitle, !Strings.isEmptyOrWhitespace(model.itemTitle))
                holder.setViewVisibleById(R.id.txtItemSubTitle, !Strings.isEmptyOrWhitespace(model.itemSubTitle))
                holder.setViewVisibleById(R.id.txtItemDescription, !Strings.isEmptyOrWhitespace(model.itemDescription))
                // The listener is replaced on every bind, so a recycled holder reports the model
                // bound to it now, not an earlier one.
                holder.itemView.setOnClickListener(HolderClickListener(holder,
                        HighlightClickCallback(presenter, model)))
            }
            holder::class.java == LayoutHolder::class.java -> {
                holder as LayoutHolder
                model as HorizItemsViewModel
                holder.setTextById(model.title, R.id.txtTitle)
                val items = model.items
                val horizItemsView = holder.itemView.findViewById<LinearLayout>(R.id.horizItemsView)
                // A recycled strip holder still contains the child views from its previous bind,
                // and clearing them first stops rows from piling up.
                horizItemsView.removeAllViews()
                val callback = HorizItemClickCallback(presenter)
                for (item in items) {
                    // The inflater is created on first use and cached on the holder, so later
                    // items and later binds reuse it.
                    val inflater = holder.inflater
                            ?: LayoutInflater.from(holder.itemView.context).also { holder.inflater = it }
                    val itemView = inflater.inflate(R.layout.item_horiz, horizItemsView, false)
                    val profileView = itemView.findViewById<ImageView>(R.id.imgProfile)
                    holder.loadIcon(item.imageUrl, profileView)
                    val iconOverlayView = itemView.findViewById<ImageView>(R.id.imgIconOverlay)
                    bindIcon(item.iconOverlay, HorizIconOverlay(holder, iconOverlayView, item))
                    val titleView = itemView.findViewById<TextView>(R.id.txtTitle)
                    titleView.text = item.title
                    itemView.setOnClickListener(HorizItemClickListener(callback, item))
                    horizItemsView.addView(itemView)
                }
            }
            holder::class.java == CardHolder::class.java -> {
                holder as CardHolder
                holder.setTextById(presenter.gamewayAPI.getToken(), R.id.txtUserId)
                var showReview = !presenter.rated
                // Otherwise only show again once three days have passed since the last review
                if (!showReview) {
                    // A missing timestamp defaults to 0, so the elapsed time is the full clock
                    // value and the prompt is shown.
                    val lastReviewShown = presenter.prefsAPI.getLong(PreferenceKey.LastRatingReviewTime, 0)
                    // 72 * 3600000 is 259,200,000 ms, which fits in Int. For example, a timestamp
                    // 100 hours old gives 360,000,000 ms, which is larger, so the review view
                    // becomes visible.
                    showReview = System.currentTimeMillis() - lastReviewShown > 72 * 3600000
                }
                holder.setViewVisibleById(R.id.vRatingReview, showReview)
                holder.setTextById("3.0.1.005", R.id.txtVersion)
                val callback = RatingChoiceCallback(presenter)
                holder.itemView.findViewById<View>(R.id.imgThumbsUp).setOnClickListener(TrueClickListener(callback))
                holder.itemView.findViewById<View>(R.id.imgThumbsDown).setOnClickListener(FalseClickListener(callback))
            }
            holder::class.java == TileHolder::class.java -> {
                holder as TileHolder
                model as AdViewModel
                // Each bind of the tile issues a fresh getMoreAd request with the presenter and
                // this holder handed to the callback. The model is only cast, not read.
                presenter.adsAPI.getMoreAd(AdLoadedCallback(presenter, holder))
            }
        }
    }


    /**
     * Inflating with attachToRoot false leaves adding the row to the RecyclerView. The codes
     * handled here are exactly those getItemViewType produces.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> BannerHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.item_highlight, parent, false))
            1 -> LayoutHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.item_horiz_items, parent, false))
            2 -> CardHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.item_about, parent, false))
            3 -> TileHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.item_ad_view_holder, parent, false))
            else -> throw IllegalStateException("Invalid view type in adapter=$viewType")
        }
    }

    /**
     * Runs each time a row comes onto the window, so a tile can attach many times. The atomic
     * getAndSet on the presenter's flag lets only the first attachment, across all tile holders,
     * reach the analytics and ads calls.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is TileHolder) {
            // The ad impression is tracked only once
            if (!presenter.adImpressionTracked.getAndSet(true)) {
                val params = HashMap<String, String>()
                params[AnalyticsParam.AD_FORMAT.value] = AdType.NATIVE.value
                params[AnalyticsParam.AD_PLACEMENT.value] = RecommendationAction.MORE_IN_FEED.value
                presenter.analyticsAPI.trackEventWithParams(AnalyticsEvent.AD_IMPRESSION, params)
                presenter.adsAPI.onMoreAdImpression()
            }
        }
    }
}
