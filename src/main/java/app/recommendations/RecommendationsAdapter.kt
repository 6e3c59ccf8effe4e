/*
 * Builds the recommendations list: one row per recommendation group, each holding a horizontal
 * strip of game tiles, plus one trailing suggestion item while the network source reports true.
 * Counts and types come from the presenter's recommendations, read under the same "LOCK" monitor
 * the presenter writes under. Game taps go to GameClickListener with a GameInteractionCallback
 * shared per group.
 */
package app.recommendations

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvania.andi.R
import com.belvania.data.model.app.GameModel
import com.belvania.data.model.app.RecommendationGroupModel
import app.navigation.ImageLoader
import com.google.android.gms.common.util.Strings

internal class RecommendationsAdapter(private val presenter: RecommendationsPresenter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val ITEM_TYPE_RECOMMENDATION = 0
        private const val ITEM_TYPE_SUGGESTION = 1
    }

    /**
     * With 3 groups and a true network value the count is 4; with no recommendations loaded it is
     * 1 online and 0 offline.
     */
    override fun getItemCount(): Int {
        var count = 0
        synchronized("LOCK") {
            count = presenter.recommendations?.groups?.size ?: 0
        }
        if (presenter.networkConnectionsAPI.getValue()) {
            return count + 1
        }
        return count
    }

    /**
     * The suggestion item takes the slot just past the last group, which is position 3 for 3
     * groups, or position 0 when nothing is loaded; every other position is a group row.
     */
    override fun getItemViewType(position: Int): Int {
        if (presenter.networkConnectionsAPI.getValue()) {
            val recommendations = presenter.getRecommendations()
            val suggestedPosition = if (recommendations == null) {
                position == 0
            } else {
                position == recommendations.groups.size
            }
            if (suggestedPosition) {
                return ITEM_TYPE_SUGGESTION
            }
        }
        return ITEM_TYPE_RECOMMENDATION
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // Suggestion holders only need their two buttons wired, then binding stops.
        if (holder is RecommendationHolder) {
            holder.itemView.findViewById<View>(R.id.btnExplore).setOnClickListener(
                    ClearClickListener(ExploreCallback(presenter))
            )
            holder.itemView.findViewById<View>(R.id.btnMore).setOnClickListener(
                    NullActionClickListener(MoreCallback(presenter))
            )
            return
        }
        if (holder !is RowHolder) {
            return
        }
        var group: RecommendationGroupModel? = null
        synchronized("LOCK") {
            // Position i maps directly to the group index, since the suggestion item sits after
            // every group.
            group = presenter.recommendations?.groups?.get(i)
        }
        if (group == null) {
            return
        }

        val groupTitle = group.title
        val txtTitle: TextView = holder.itemView.findViewById<TextView>(R.id.txtTitle)
        txtTitle.text = groupTitle
        val imgBackground = holder.itemView.findViewById<ImageView>(R.id.imgBackground)
        val groupBackgroundRes = group.getBackgroundEnum().getDrawableRes(holder.itemView.context)
        imgBackground.setImageResource(groupBackgroundRes)
        val games: MutableList<GameModel> = group.games
        val gameInteractionCallback = GameInteractionCallback(presenter, group)
        val layout: LinearLayout = holder.itemView.findViewById<LinearLayout>(R.id.horizItemsView)
        // Holders are recycled, so tiles from the group bound earlier must be cleared before this
        // group's games are added.
        layout.removeAllViews()
        for (game in games) {
            // The inflater is created once per holder and cached on it for later tiles and
            // rebinds.
            var inflater = holder.inflater
            if (inflater == null) {
                inflater = LayoutInflater.from(holder.itemView.context)
                holder.inflater = inflater
            }
            // Inflated with attachToRoot false because addView below attaches it.
            val currentView = inflater.inflate(R.layout.item_game_recom_horiz, layout, false)
            val imgProfile = currentView.findViewById<ImageView>(R.id.imgProfile)
            val profileUrl = game.profileImageUrl
            if (Strings.isEmptyOrWhitespace(profileUrl)) {
                // Clearing the bitmap stops a recycled tile from keeping the previous game's
                // picture.
                imgProfile.setImageBitmap(null)
            } else {
                ImageLoader.loadImage(
                        imgProfile,
                        profileUrl,
                        R.drawable.ic_profile_loading,
                        R.drawable.ic_profile_error
                )
            }
            val imgIconOverlay = currentView.findViewById<ImageView>(R.id.imgIconOverlay)
            if (Strings.isEmptyOrWhitespace(game.platform)) {
                imgIconOverlay.visibility = View.GONE
            } else {
                imgIconOverlay.visibility = View.VISIBLE
                // The overlay drawable is looked up by name, ic_ followed by the platform string,
                // in this app's package; lookup errors are rethrown as
                // Resources.NotFoundException.
                val resId = try {
                    holder.itemView.context.resources.getIdentifier(
                            "ic_" + game.platform, "drawable", holder.itemView.context.packageName
                    )
                } catch (e: Exception) {
                    throw Resources.NotFoundException(e.message)
                }
                imgIconOverlay.setImageResource(resId)
            }
            val txtTitleChild = currentView.findViewById<TextView>(R.id.txtTitle)
            txtTitleChild.text = game.name
            // Each tile carries its own game but shares the group's interaction callback.
            currentView.setOnClickListener(GameClickListener(gameInteractionCallback, game))
            layout.addView(currentView)
        }
    }

    override fun onCreateViewHolder(
            viewGroup: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(viewGroup.context)
        // Each view type inflates its own layout: suggestion into RecommendationHolder and
        // recommendation into RowHolder; any other type throws.
        when (viewType) {
            ITEM_TYPE_SUGGESTION -> {
                val suggestionView = inflater.inflate(R.layout.item_recom_suggest, viewGroup, false)
                viewHolder = RecommendationHolder(suggestionView)
            }
            ITEM_TYPE_RECOMMENDATION -> {
                val rowView = inflater.inflate(R.layout.item_recom_group, viewGroup, false)
                viewHolder = RowHolder(rowView)
            }
            else -> throw IllegalStateException("Invalid view type=$viewType")
        }
        return viewHolder
    }
}
