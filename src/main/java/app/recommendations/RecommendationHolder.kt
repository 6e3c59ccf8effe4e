/*
 * Base for recommendation row holders; every instance opts out of view recycling.
 */
package app.recommendations

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class RecommendationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
        setIsRecyclable(false)
    }

}
