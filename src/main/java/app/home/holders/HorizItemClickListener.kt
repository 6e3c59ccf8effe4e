/*
 * Click listener that passes its bound HorizItemModel to the callback, whichever view was clicked.
 */
package app.home.holders

import android.view.View
import app.callback.Callback
import com.belvania.data.model.app.HorizItemModel

class HorizItemClickListener(private val callback: Callback<Any>,
                             private val model: HorizItemModel) : View.OnClickListener {

    override fun onClick(v: View?) {
        callback.accept(model)
    }

}
