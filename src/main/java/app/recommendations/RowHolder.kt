package app.recommendations

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Null until the adapter first binds this holder and creates it.
     */
    var inflater: LayoutInflater? = null

}
