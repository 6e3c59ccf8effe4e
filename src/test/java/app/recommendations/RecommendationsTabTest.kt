/*
 * Drives the recommendations tab inside a real MainActivity. Each test signs a user in through
 * TestHost and opens the tab through the bottom navigation. It then reads what the RecyclerView
 * shows by collecting the text of every TextView below it. Packages are registered in the shadow
 * package manager before the tab loads, so the tab's filtering sees them. Network loss and return
 * are played through the shadow ConnectivityManager and the callbacks the app registered on it.
 */
package app.recommendations

import android.content.Context
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.WorkManager
import app.navigation.dialog.WebDialog
import com.belvania.andi.R
import com.belvania.firebase.App
import com.belvania.firebase.TestHost
import com.belvania.firebase.app.MainActivity
import com.belvania.firebase.service.worker.tasks.UserGameInteractionWorker
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The Recommendations tab in MainActivity over the stand-in backend (catalogue: four categories of
 * three games). The tall screen lays out every row.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class RecommendationsTabTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val cm = context.getSystemService(ConnectivityManager::class.java)

    /**
     * Runs every task already queued on the paused main looper. Fragment commits and posted load
     * results only reach the views after this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun install(packageName: String) =
            shadowOf(context.packageManager).installPackage(PackageInfo().also { it.packageName = packageName })

    @Before
    fun createUser() {
        TestHost.start(context)
        TestHost.signIn(context as App)
    }

    private fun openTab(): View {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Setting selectedItemId fires the navigation listener as a tap would. single fails the
        // test unless exactly one RecommendationsFragment is attached.
        activity.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_recoms
        idle()
        return activity.supportFragmentManager.fragments.single { it is RecommendationsFragment }.requireView()
    }

    /**
     * Walks the tree depth first and keeps only TextView texts, hidden views included. For
     * example, a group holding TextView "Puzzle" and a child group with "Pipe Flow" gives
     * ["Puzzle", "Pipe Flow"].
     */
    private fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else listOfNotNull((v as? TextView)?.text?.toString())

    @Test
    fun showsTheGroupsWithoutInstalledGamesAndPullToRefreshFetchesAgain() {
        // Installed before the tab first loads, so this game is expected to be left out while the
        // rest of its group still shows.
        install("com.example.tilematch")
        val tab = openTab()
        val recycler = tab.findViewById<RecyclerView>(R.id.recyclerView)
        val shown = texts(recycler)
        assertTrue(shown.containsAll(listOf("Puzzle", "Word Garden", "Pipe Flow", "Action", "Sky Runner",
                "Racing", "Drift King", "Strategy", "Farm Town")))
        assertFalse("Tile Match" in shown)
        // The error view stays GONE when the first load succeeded.
        assertEquals(View.GONE, tab.findViewById<View>(R.id.vLottieError).visibility)

        install("com.example.skyrunner")
        val swipe = tab.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        // SwipeRefreshLayout keeps its listener in the private mListener field. The test reads it
        // by reflection and calls onRefresh directly, as a finished pull gesture would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
        // After the refetch, the game installed in between is gone and Ninja Dash, absent from the
        // first check, is expected to appear.
        assertFalse("Sky Runner" in texts(recycler))
        assertTrue("Ninja Dash" in texts(recycler))
    }

    @Test
    fun tappingAGameOpensItsStorePageAndQueuesTheClick() {
        val recycler = openTab().findViewById<RecyclerView>(R.id.recyclerView)
        // findViewsWithText collects every view whose text contains the string, ignoring case.
        // single requires exactly one match, and the click goes to that TextView's parent row.
        val game = ArrayList<View>().also { recycler.findViewsWithText(it, "Castle Craft", View.FIND_VIEWS_WITH_TEXT) }
        (game.single().parent as View).performClick()
        idle()

        // The cast fails the test unless the newest dialog is a WebDialog. lastLoadedUrl is the
        // last URL its WebView was asked to load.
        val dialog = ShadowDialog.getLatestDialog() as WebDialog
        assertEquals("https://play.google.com/store/apps/details?id=com.example.castlecraft",
                shadowOf(dialog.webView).lastLoadedUrl)
        // WorkManager tags every request with its worker's class name, so this counts the queued
        // interaction uploads. TestHost's executor keeps them from running.
        assertEquals(1, WorkManager.getInstance(context)
                .getWorkInfosByTag(UserGameInteractionWorker::class.java.name).get().size)
    }

    @Test
    fun offlineWithNothingLoadedShowsTheErrorAndTheNetworkComingBackReloads() {
        // Kept so it can be restored later. A null active network makes the app see no connection
        // while the tab opens.
        val network = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        val tab = openTab()
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.vLottieError).visibility)
        assertEquals(0, tab.findViewById<RecyclerView>(R.id.recyclerView).childCount)

        shadowOf(cm).setActiveNetworkInfo(network)
        // Restoring the info alone notifies nobody, so each registered callback gets onAvailable
        // by hand. The !! requires the restored network to be active again.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        idle()
        assertEquals(View.GONE, tab.findViewById<View>(R.id.vLottieError).visibility)
        assertTrue("Farm Town" in texts(tab.findViewById(R.id.recyclerView)))
    }
}
