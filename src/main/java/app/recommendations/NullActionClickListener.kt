package app.recommendations

import android.view.View
import app.callback.Callback

class NullActionClickListener(private val callback: Callback<Void?>) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Sends null to the callback on every click.
        callback.accept(null)
    }

}
