package app.home.holders

import android.view.LayoutInflater
import android.view.View

open class LayoutHolder(itemView: View) : BaseGameHolder(itemView) {

    /**
     * Reading inflater before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var inflater: LayoutInflater

}
