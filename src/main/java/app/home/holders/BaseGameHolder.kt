/*
 * Gives RecyclerView row holders helpers that set text, visibility or an image on child views. The
 * id-based helpers look up the view in itemView on every call and then delegate to the view-based
 * versions. Images go through ImageLoader, with a loading drawable and an error drawable.
 */
package app.home.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.navigation.ImageLoader
import com.belvania.andi.R

open class BaseGameHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun setViewVisible(view: View, visible: Boolean) {
        // Uses GONE rather than INVISIBLE, so a hidden view takes up no layout space.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun loadImageById(url: String?, imgId: Int) {
        val imgView: ImageView = itemView.findViewById(imgId)
        loadIcon(url, imgView)
    }

    fun loadIcon(url: String?, imgView: ImageView) {
        if (com.google.android.gms.common.util.Strings.isEmptyOrWhitespace(url)) {
            // A null, empty or whitespace-only URL clears the image, so a reused row does not keep
            // its previous picture.
            imgView.setImageBitmap(null)

        } else {
            ImageLoader.loadImage(imgView, url!!, R.drawable.ic_profile_loading, R.drawable.ic_profile_error)
        }
    }

    fun setTextById(text: String?, txtViewId: Int) {
        (itemView.findViewById(txtViewId) as TextView).text = text
    }

    fun setViewVisibleById(id: Int, visible: Boolean) {
        setViewVisible(itemView.findViewById(id), visible)
    }

}
