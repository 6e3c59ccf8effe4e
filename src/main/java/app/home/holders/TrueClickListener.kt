package app.home.holders

import android.view.View
import app.callback.Callback

class TrueClickListener(private val presenter: Callback<Any>) : View.OnClickListener {

    /**
     * Reports true to the presenter on every click, whichever view fired it.
     */
    override fun onClick(v: View?) {
        presenter.accept(true)
    }

}
