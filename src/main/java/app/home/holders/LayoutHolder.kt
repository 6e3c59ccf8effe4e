package app.home.holders

import android.view.LayoutInflater
import android.view.View

open class LayoutHolder(itemView: View) : BaseGameHolder(itemView) {

    /**
     * Null until the first bind creates it.
     */
    var inflater: LayoutInflater? = null

}
