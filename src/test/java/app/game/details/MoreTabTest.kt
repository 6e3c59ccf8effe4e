/*
 * Runs a real MainActivity under Robolectric and checks the More tab's rows, taps, rating prompt
 * and offline handling against the display Backend returns. The @Before step starts the host,
 * reports Wi-Fi capabilities for the active network and signs in. Only after that do the lazy
 * activity and fragment get built, on first use. Helpers force the row list to a tall layout so
 * every row exists as a view, flatten shown texts for order checks and tap rows by the text they
 * display.
 */
package app.game.details

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.PreferenceKey
import app.navigation.dialog.WebDialog
import com.belvania.andi.R
import com.belvania.firebase.App
import com.belvania.firebase.TestHost
import com.belvania.firebase.app.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.thefinestartist.finestwebview.FinestWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The More tab from MainActivity, with the app's component and the stand-in backend's display.
 */
@RunWith(RobolectricTestRunner::class)
class MoreTabTest {
    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * Shared by the setup and the offline test, which reads and replaces its active network.
     */
    private val cm = app.getSystemService(ConnectivityManager::class.java)
    /**
     * Lazy, so the activity is created only after createUserOnline has set up the network and
     * signed in.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    /**
     * single() fails unless exactly one MoreFragment is attached.
     */
    private val more by lazy { activity.supportFragmentManager.fragments.filterIsInstance<MoreFragment>().single() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun createUserOnline() {
        TestHost.start(app)
        // The Wi-Fi capabilities are attached to the active network before sign-in, so the app
        // sees a Wi-Fi connection from the start.
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        TestHost.signIn(app)
    }

    /**
     * Defaults to the shared activity; ratingRowInANewMain passes a newly built one instead.
     */
    private fun openMore(main: MainActivity = activity) {
        main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_more
        idle()
    }

    /** The rows, bound and laid out tall enough to hold them all. */
    private fun rows(fragment: MoreFragment = more): RecyclerView = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
        // Exact 1080 by 20000 pixel specs give the list room to lay out every row, so views and
        // texts far down the list exist to be found.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
    }

    /**
     * Depth-first in child order, so the returned list follows layout order and indexOf positions
     * can be compared; text views that are not shown are skipped.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.isShown) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the clickable row or item that shows text. */
    private fun tap(text: String) {
        // FIND_VIEWS_WITH_TEXT matches text case-insensitively as a substring; first() throws when
        // nothing on the rows shows the text.
        val found = ArrayList<View>().also { rows().findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
        // Walks up from the matching view to the first ancestor with a click listener, since the
        // text view itself is usually not the clickable part.
        generateSequence(found.first()) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        idle()
    }

    private fun clickPositive() {
        // Idles first so a dialog opened by the previous tap is actually shown before its button
        // is looked up.
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPositive).performClick()
        idle()
    }

    /**
     * The latest dialog must be a WebDialog; the result is the URL its web view last loaded.
     */
    private fun lastUrl() = shadowOf((ShadowDialog.getLatestDialog() as WebDialog).webView).lastLoadedUrl

    @Test
    fun moreShowsTheDisplaysRowsInOrderWithPlatformOverlays() {
        openMore()
        val shown = texts(rows())
        val order = listOf("Game of the week", "Castle Craft", "Drift King", "Andi on the web", "Ad",
                app.appComponent!!.backendApi.getToken(), "3.0.1.005").map { shown.indexOf(it) }
        assertTrue("$shown", order.zipWithNext().all { (a, b) -> a in 0 until b })
        // The ad row holds exactly one child view.
        assertEquals(1, rows().findViewById<ViewGroup>(R.id.viewHolder).childCount)

        val items = rows().findViewById<ViewGroup>(R.id.horizItemsView)
        val overlays = (0 until items.childCount).map { items.getChildAt(it).findViewById<ImageView>(R.id.imgIconOverlay) }
        // The first item's overlay comes from the store icon resource.
        assertEquals(R.drawable.ic_googleplay, shadowOf(overlays.first().drawable).createdFromResId)
        assertEquals(View.GONE, overlays.last().visibility) // the web link has no overlay
    }

    @Test
    fun aGameTapOpensItsStorePageOrStartsTheInstalledGame() {
        val pm = shadowOf(app.packageManager)
        val game = ComponentName("com.example.wordgarden", "Main")
        // A launcher activity under that package makes the game count as installed.
        pm.addActivityIfNotPresent(game)
        pm.addIntentFilterForActivity(game, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        openMore()

        tap("Drift King")
        // A game that is not installed opens its store page inside the web dialog.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.driftking", lastUrl())
        ShadowDialog.getLatestDialog().dismiss()
        tap("Word Garden")
        // An installed game is started directly rather than shown in the store.
        assertEquals("com.example.wordgarden", shadowOf(activity).nextStartedActivity.component!!.packageName)
    }

    @Test
    fun aHighlightShowsItsFullScreenAdFirstAndALinkThatIsNoGameOpensInTheWebView() {
        openMore()
        tap("Castle Craft")
        // Dismissing the full-screen ad is what lets the store page open next.
        ShadowDialog.getLatestDialog().dismiss() // the ad closes
        idle()
        assertEquals("https://play.google.com/store/apps/details?id=com.example.castlecraft", lastUrl())
        ShadowDialog.getLatestDialog().dismiss()

        tap("Andi on the web")
        val web = shadowOf(activity).nextStartedActivity
        // A plain web link starts FinestWebView as an activity rather than using the in-app
        // dialog.
        assertEquals(FinestWebView::class.java.name, web.component!!.className)
        assertEquals("https://example.com/andi", web.dataString)
    }

    @Test
    fun thumbsUpRatesOnTheStoreAndHidesTheRatingRowThumbsDownSendsAnEmail() {
        openMore()
        rows().findViewById<View>(R.id.imgThumbsUp).performClick()
        clickPositive()
        // After confirming, thumbs up opens the store listing through a market intent.
        assertEquals("market://details?id=com.belvania.andi", shadowOf(activity).nextStartedActivity.dataString)
        // Rebinding the rows makes the rating row pick up the state the answer saved.
        rows().adapter!!.notifyDataSetChanged()
        assertEquals(View.GONE, rows().findViewById<View>(R.id.vRatingReview).visibility)

        rows().findViewById<View>(R.id.imgThumbsDown).performClick()
        clickPositive()
        val chooser = shadowOf(activity).nextStartedActivity
        // Thumbs down starts a chooser whose wrapped intent is a mailto address.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("mailto:support@playhub.example",
                chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.dataString)

        // the app opened again hides the row until 72 hours after the last answer
        assertEquals(View.GONE, ratingRowInANewMain())
        // 73 hours ago is one hour past the 72-hour window, so a new activity shows the row again.
        app.appComponent!!.prefsApi.putLong(PreferenceKey.LastRatingReviewTime, System.currentTimeMillis() - 73 * 3600_000L)
        assertEquals(View.VISIBLE, ratingRowInANewMain())
    }

    private fun ratingRowInANewMain(): Int {
        // A newly built activity reads the saved time at creation, which the shared lazy activity
        // would not do again.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        openMore(main)
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<MoreFragment>().single()
        return rows(fragment).findViewById<View>(R.id.vRatingReview).visibility
    }

    @Test
    fun offlineShowsTheErrorViewUntilTheNetworkReturnsThenAFailedRefreshKeepsTheRows() {
        // Saved before going offline so the same network can be restored and announced later.
        val network = cm.activeNetwork
        val info = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        openMore()
        assertEquals(View.VISIBLE, more.requireView().findViewById<View>(R.id.vLottieError).visibility)
        // Offline, the adapter holds no rows at all.
        assertEquals(0, rows().adapter!!.itemCount)

        shadowOf(cm).setActiveNetworkInfo(info)
        // Restoring the info fires no callbacks by itself, so each registered callback is told the
        // network is available.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network) }
        idle()
        assertEquals(View.GONE, more.requireView().findViewById<View>(R.id.vLottieError).visibility)
        assertTrue(texts(rows()).contains("Castle Craft"))

        shadowOf(cm).setActiveNetworkInfo(null)
        (more.presenter as GameDetailsPresenter).loadDisplay(true) // what pulling to refresh does
        idle()
        assertEquals(View.GONE, more.requireView().findViewById<View>(R.id.vLottieError).visibility)
        assertTrue(texts(rows()).contains("Castle Craft"))
    }
}
