package app.home.holders

import android.view.View
import app.callback.Callback

class TrueClickListener(private val callback: Callback<Any>) : View.OnClickListener {

    /**
     * Reports true to the callback on every click, whichever view fired it.
     */
    override fun onClick(v: View?) {
        callback.accept(true)
    }

}
