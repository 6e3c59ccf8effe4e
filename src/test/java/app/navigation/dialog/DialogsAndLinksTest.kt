/*
 * Checks the dialog and link helpers directly on a bare Activity, without MainActivity or the
 * app's component. It covers the message and loading dialogs of LottieDialogManager, the store
 * page WebDialog and its result callback, and the intents UrlOpener starts from an activity or
 * from the application.
 */
package app.navigation.dialog

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.callback.Callback
import app.callback.Consumer
import app.navigation.UrlOpener
import app.navigation.dialog.DialogContract.ButtonResult
import app.navigation.dialog.DialogContract.DialogType
import com.belvania.andi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The plain Application stands in for the app's own class, so these checks need no host, sign-in
 * or component.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialogsAndLinksTest {
    /**
     * A bare activity is enough as the context the dialogs and intents are started from.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun messageDialogShowsItsTextsAndReportsPositive() {
        val results = ArrayList<ButtonResult>()
        LottieDialogManager().showMessage(activity, "Rate us", "Like it?", "Yes", "No",
                DialogType.RATE_REVIEW, Consumer { results.add(it) })
        shadowOf(Looper.getMainLooper()).idle() // the animation is parsed
        val dialog = ShadowDialog.getLatestDialog()
        // The four texts appear in the title, message and two button views, matched by id.
        assertEquals(listOf("Rate us", "Like it?", "Yes", "No"), listOf(R.id.txtTitle, R.id.txtMessage,
                R.id.btnPositive, R.id.btnNegative).map { dialog.findViewById<TextView>(it).text.toString() })

        dialog.findViewById<View>(R.id.btnPositive).performClick()
        assertEquals(listOf(ButtonResult.POSITIVE), results)
        // Pressing positive reports POSITIVE once and also closes the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun loadingDialogClosesOnDismiss() {
        val manager = LottieDialogManager()
        manager.showLoading(activity)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // dismiss on the same manager closes the loading dialog it last showed.
        manager.dismiss()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun webDialogOpensTheStorePageAndReportsTheAppOfAStoreLink() {
        val url = "https://play.google.com/store/apps/details?id=com.example.game"
        var result: String? = null
        // The dialog is given the app id, the title and the store URL it opens.
        val dialog = WebDialog(activity, "com.example.game", "Store", url)
        dialog.resultCallback = Callback { result = it }
        dialog.present()
        assertEquals("Store", dialog.titleView!!.text.toString())
        val webView = shadowOf(dialog.webView)
        assertEquals(url, webView.lastLoadedUrl)

        // A finished page whose URL is a market link for the app reports the app id to
        // resultCallback and closes the dialog.
        webView.webViewClient.onPageFinished(dialog.webView, "market://details?id=com.example.game")
        assertEquals("com.example.game", result)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun openAppStoreStartsAMarketIntent() {
        UrlOpener.openAppStore(activity, "com.example.game")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=com.example.game", intent.dataString)
    }

    @Test
    fun storeLinksOpenOutsideTheAppFromAnActivityOrTheApplication() {
        UrlOpener.openUrl(activity, "market://details?id=com.example.game")
        val fromActivity = shadowOf(activity).nextStartedActivity
        // A null component means an implicit intent, left to whichever app handles market links.
        assertEquals(null, fromActivity.component)
        assertEquals("market://details?id=com.example.game", fromActivity.dataString)

        UrlOpener.openUrl(activity.application, "https://play.google.com/store/apps/details?id=com.example.game")
        val fromApp = shadowOf(activity.application).nextStartedActivity
        // Started from the application context, which has no task of its own, so the intent must
        // carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue(fromApp.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
