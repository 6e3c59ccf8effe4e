/*
 * Fills a launcher grid from the presenter's package list. Each row shows the app's icon and label
 * from PackageManager and launches the app on tap. The row count comes from presenter.packages and
 * each row's package from presenter.getPackageName, so both must agree on positions.
 */
package app.launcher

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvania.andi.R

class LauncherAdapter(private val presenter: LauncherPresenter) : RecyclerView.Adapter<LauncherViewHolder>() {

    override fun getItemCount(): Int {
        // A null package list counts as zero rows.
        synchronized("LOCK") { return presenter.packages?.size ?: 0 }
    }

    override fun onBindViewHolder(holder: LauncherViewHolder, position: Int) {
        val packageName = presenter.getPackageName(position)

        // A package uninstalled since the last load is hidden rather than removed, and a forced
        // reload of package names is requested.
        if (!presenter.deviceUtilsApi.isPackageInstalled(packageName)) {
            presenter.loadPackageNames(true)
            holder.itemView.visibility = View.GONE
        } else {
            // A holder hidden for a removed package may be reused for this one
            holder.itemView.visibility = View.VISIBLE
            val context = holder.itemView.context
            val imgProfile = holder.itemView.findViewById<ImageView>(R.id.imgProfile)
            // Any failure loading the icon is ignored, leaving whatever drawable the ImageView
            // already had; the title is still set.
            try {
                val icon = context.packageManager.getApplicationIcon(packageName)
                imgProfile.setImageDrawable(icon)
            } catch (e: Exception) {
            }

            val txtTitle = holder.itemView.findViewById<TextView>(R.id.txtTitle)
            // An unknown package name yields null here, and the next step turns that into the
            // label (unknown).
            val applicationInfo = try {
                context.packageManager.getApplicationInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
            val applicationName = applicationInfo
                    ?.let<ApplicationInfo, CharSequence> { context.packageManager.getApplicationLabel(it) }
                    ?: "(unknown)"
            txtTitle.setText(applicationName)

            // A new action bound to this package is made on every bind, so a reused holder
            // launches the package it now shows.
            val clickListenerAPI = LaunchGameAction(presenter, packageName)
            holder.itemView.setOnClickListener(LauncherItemClickListener(holder, clickListenerAPI))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LauncherViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_launcher_game, parent, false)
        return LauncherViewHolder(itemView)
    }

}
