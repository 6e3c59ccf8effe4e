/*
 * Turns a tap on a launcher row into the callback with the holder's current adapter position.
 */
package app.launcher

import android.view.View
import app.callback.Callback

class LauncherItemClickListener(private val holder: LauncherViewHolder, private val clickListener: Callback<Int>) : View.OnClickListener {

    override fun onClick(view: View?) {
        clickListener.accept(holder.adapterPosition)
    }
}
