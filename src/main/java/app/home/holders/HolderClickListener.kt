package app.home.holders

import android.view.View
import app.callback.Callback

class HolderClickListener(private val holder: BaseGameHolder,
                          private val callback: Callback<Any>) : View.OnClickListener {

    /**
     * holder.adapterPosition is read when the click happens, not when the listener is bound.
     */
    override fun onClick(v: View?) {
        callback.accept(holder.adapterPosition)
    }

}
