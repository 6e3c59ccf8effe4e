/*
 * Receives a loaded ad view, or null when none came, and shows it in a tile row. Null hides the
 * row; a view replaces the row container's content, shows the row and makes row clicks report to
 * analytics through an AdClickTracker.
 */
package app.game.details

import android.view.View
import android.view.ViewGroup
import app.callback.Consumer
import app.home.holders.HolderClickListener
import app.home.holders.TileHolder
import com.belvania.andi.R

class AdLoadedCallback(itemPresenter: GameDetailsPresenter, viewHolder: TileHolder) : Consumer<View> {

    val presenter: GameDetailsPresenter = itemPresenter
    private val holder: TileHolder = viewHolder

    override fun accept(view: View?) {
        if (view == null) {
            holder.setViewVisible(holder.itemView, false)
            return
        }
        holder.setViewVisible(holder.itemView, true)
        val viewHolder = holder.itemView.findViewById<ViewGroup>(R.id.viewHolder)
        // Clearing first keeps a reused holder from showing an older ad view beside the new one.
        viewHolder.removeAllViews()
        viewHolder.addView(view)
        holder.itemView.setOnClickListener(HolderClickListener(holder, AdClickTracker(this)))
    }

}
