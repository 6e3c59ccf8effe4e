/*
 * Click listener that passes its bound GameModel to the callback, whichever view was clicked.
 */
package app.recommendations

import android.view.View
import app.callback.Callback
import com.belvania.data.model.app.GameModel

class GameClickListener(private val callback: Callback<GameModel>,
                        private val model: GameModel) : View.OnClickListener {

    override fun onClick(v: View?) {
        callback.accept(model)
    }

}
