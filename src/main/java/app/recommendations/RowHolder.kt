package app.recommendations

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Reading inflater before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var inflater: LayoutInflater

}
