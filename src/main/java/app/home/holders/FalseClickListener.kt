package app.home.holders

import android.view.View
import app.callback.Callback

/**
 * Reports false to the callback on every click, whichever view fired it.
 */
class FalseClickListener(private val callback: Callback<Any>) : View.OnClickListener {

    override fun onClick(v: View?) {
        callback.accept(false)
    }

}
