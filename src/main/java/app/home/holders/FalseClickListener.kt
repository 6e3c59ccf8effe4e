package app.home.holders

import android.view.View
import app.callback.Callback

/**
 * Reports false to the presenter on every click, whichever view fired it.
 */
class FalseClickListener(private val presenter: Callback<Any>) : View.OnClickListener {

    override fun onClick(v: View?) {
        presenter.accept(false)
    }

}
