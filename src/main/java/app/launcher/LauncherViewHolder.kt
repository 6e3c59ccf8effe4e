/*
 * A plain holder for a launcher row; the adapter looks up its views.
 */
package app.launcher

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LauncherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
