/*
 * Opens a URL either in an in-app web view or through an external activity, and sends store links
 * to the market app. Market and intent URLs are first given to the launch intent of whatever
 * package handles plain http links, and go external otherwise. Other URLs use the web view only
 * from an Activity; any other context gets a short error toast instead. openAppStore tries the
 * market scheme first and falls back to openUrl with the web store address.
 */
package app.navigation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.widget.Toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.belvania.andi.R
import com.thefinestartist.finestwebview.FinestWebView
import common.util.StringUtils

object UrlOpener {
    /**
     * Market, intent, Play Store and Google account URLs always open in an external app; an
     * ActivityNotFoundException from that launch reaches the caller.
     */
    fun openUrl(context: Context, url: String) {
        var openExternally = false

        if (url.startsWith("market://") || url.startsWith("intent://")) {
            // Finds which activity handles a plain http view intent. If that package has a launch
            // intent, it is started with this URL as its data.
            Intent(Intent.ACTION_VIEW, Uri.parse("http://")).let { intent ->
                val info = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                val packageName: String? = info?.activityInfo?.packageName

                val targetIntent = if (StringUtils.isEmpty(packageName)) null else context.packageManager.getLaunchIntentForPackage(packageName!!)
                if(targetIntent != null) {
                    targetIntent.data = Uri.parse(url)
                    context.startActivity(targetIntent)
                    return
                }
            }
            // the web view cannot load these schemes, so the url opens with an external app
            openExternally = true
        }

        // A play.google.com or accounts.google.com address skips the web view and goes to an
        // external view intent, even from an Activity.
        if(!openExternally && !url.contains("play.google.com") && !url.contains("accounts.google.com")) {
            if (context is Activity) {
                FinestWebView.Builder(context).run {
                    statusBarColor(Color.WHITE)
                    show(url)
                }
            } else {
                try {
                    Toast.makeText(context, R.string.error_app_open, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    // A failure to show the toast is recorded in Crashlytics instead of being
                    // thrown.
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        } else {
            Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)).let {
                // A non-Activity context has no task to start into, so FLAG_ACTIVITY_NEW_TASK is
                // added.
                context.startActivity(it.addFlags(if (context is Activity) 0 else Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }

    fun openAppStore(context: Context, appPackageName: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
                .addFlags(if (context is Activity) 0 else Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (anfe: ActivityNotFoundException) {
            // Reached when no app handles the market scheme. This address contains
            // play.google.com, so openUrl sends it to an external view intent, and a failure there
            // is not caught here.
            openUrl(context, "https://play.google.com/store/apps/details?id=$appPackageName")
        }
    }
}
