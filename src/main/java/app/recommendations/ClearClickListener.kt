package app.recommendations

import android.view.View
import app.callback.Callback

class ClearClickListener(private val presenter: Callback<Void?>) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Sends null to the presenter on every click.
        presenter.accept(null)
    }

}
