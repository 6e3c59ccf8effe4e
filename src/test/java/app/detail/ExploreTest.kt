/*
 * Drives the Explore tab of a real MainActivity under Robolectric and checks what it shows against
 * what Backend holds, reading Backend.call directly so tests can compare the screen with the
 * backend's records. Every test gets a fresh host, a signed-in user and a new activity from
 * start(). It then selects the tab, presses buttons and idles the main looper so posted work and
 * fragment transactions settle before asserting. Swipes queue their uploads as WorkManager work,
 * so runQueuedInteractions must run before swipe records are read back through userGame or
 * swipeStatus.
 */
package app.detail

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.TestListenableWorkerBuilder
import app.config.PreferenceKey
import app.navigation.dialog.WebDialog
import com.belvania.andi.R
import com.belvania.firebase.App
import com.belvania.firebase.TestHost
import com.belvania.firebase.app.MainActivity
import com.belvania.firebase.service.worker.tasks.UserGameInteractionWorker
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackView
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
import standin.backend.Backend
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * Job 6: the Explore tab's cards, swipes, tutorial, tenth-swipe prompt and ad cards, from
 * MainActivity against the stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
class ExploreTest {
    /**
     * Cast to App because appComponent, which every helper reaches through, lives on that class.
     */
    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * A getter, so each use reads appComponent afresh; the !! fails at once if the host has not
     * built the component.
     */
    private val component get() = app.appComponent!!
    /**
     * Set in start() before every test, so each test begins from a newly created activity.
     */
    private lateinit var main: MainActivity

    @Before
    fun start() {
        // The host must be started before signIn, and the activity is built only after both, so it
        // is created with a signed-in user.
        TestHost.start(app)
        TestHost.signIn(app)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Runs every task already posted to the main looper; each helper that changes the UI ends with
     * it so assertions see the settled state.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Setting selectedItemId goes through the bottom bar's own selection handling, the same path a
     * tap takes.
     */
    private fun select(tab: Int) {
        main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = tab
        idle()
    }

    /** The Explore tab's view (the other tabs' views share some ids). */
    private fun explore() = main.supportFragmentManager.fragments.first { it is ExploreFragment }.requireView()

    /**
     * Looks the button up inside the Explore fragment's view rather than the activity, since other
     * tabs reuse the same ids.
     */
    private fun press(button: Int) {
        explore().findViewById<View>(button).performClick()
        idle()
    }

    private fun cards() = explore().findViewById<CardStackView>(R.id.cardStackView)

    /** The card on top of the stack. */
    private fun topCard(): View {
        // topPosition is the adapter position of the card on top; findViewByPosition returns null
        // when that card is not laid out, and the !! turns that into a test failure.
        val manager = cards().layoutManager as CardStackLayoutManager
        return manager.findViewByPosition(manager.topPosition)!!
    }

    /**
     * getShownDialogs keeps every dialog shown during the test, dismissed ones included, so a
     * count here measures how often a titled dialog was ever shown; dialogs with no txtTitle view
     * give null and never match.
     */
    private fun dialogsTitled(title: Int) = ShadowDialog.getShownDialogs()
        .filter { it.findViewById<TextView>(R.id.txtTitle)?.text == main.getString(title) }

    /**
     * The token returned by the backend API is what the backend calls take as the user id.
     */
    private fun uid() = component.backendApi.getToken()

    /**
     * Asks the backend directly for the user's first `limit` swipe games, the same page the tab
     * loads; the casts assume a map whose "games" entry is a list of maps.
     */
    @Suppress("UNCHECKED_CAST")
    private fun swipePage(limit: Int) =
        (Backend.call("getSwipeGames", mapOf("userId" to uid(), "limit" to limit)) as Map<String, Any?>)["games"] as List<Map<String, Any?>>

    /** Runs the interaction uploads the swipes queued, as WorkManager would (the host's executor does not). */
    private fun runQueuedInteractions() {
        // The cast reaches the work database, because the spec's input Data is not exposed through
        // WorkInfo.
        val workManager = WorkManager.getInstance(app) as WorkManagerImpl
        // Only work still enqueued or running is replayed; uploads that already finished are left
        // alone.
        val queued = workManager.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)).get()
            .filter { it.workerClassName == UserGameInteractionWorker::class.java.name }
        for (info in queued) {
            // Rebuilding the worker from the stored input gives it exactly the payload the swipe
            // queued.
            val input = workManager.workDatabase.workSpecDao().getWorkSpec(info.id.toString())!!.input
            val worker = TestListenableWorkerBuilder<UserGameInteractionWorker>(app).setInputData(input).build()
            // startWork runs on a separate thread while this thread keeps draining the main
            // looper, so any step the worker posts there can complete instead of waiting forever.
            val result = Executors.newSingleThreadExecutor().submit(Callable { worker.startWork().get() })
            while (!result.isDone) {
                idle()
                Thread.sleep(5)
            }
            // Every queued upload has to succeed, otherwise the backend records checked afterwards
            // would be stale.
            assertEquals(ListenableWorker.Result.success(), result.get())
        }
    }

    /** The backend's record of the user's game; an empty interaction answers it. */
    @Suppress("UNCHECKED_CAST")
    private fun userGame(gameId: String) = (Backend.call("onUserGameInteraction", mapOf("userId" to uid(),
        "platformAppId" to gameId, "interaction" to emptyMap<String, Any>())) as Map<String, Any?>)["userGame"] as Map<String, Any?>

    /**
     * Read as Number because the decoded value's numeric type is not fixed; toInt gives the 1, -1
     * or 2 the swipe test compares.
     */
    private fun swipeStatus(gameId: String) = (userGame(gameId)["swipeStatus"] as Number).toInt()

    /**
     * getLocationOnScreen fills x then y, so index 1 is the view's top edge in screen pixels.
     */
    private fun screenTop(view: View) = IntArray(2).also { view.getLocationOnScreen(it) }[1]

    /**
     * The qualifiers give a fixed 400dp by 800dp screen, so the layout checks below compare real,
     * non-zero sizes.
     */
    @Test
    @Config(qualifiers = "w400dp-h800dp")
    fun showsTheFirstGameAndTheTutorialOnTheFirstVisitOnly() {
        select(R.id.nav_explore)
        // single() also fails if the backend returns anything but exactly one game for a limit of
        // 1.
        val first = swipePage(1).single()
        assertEquals(first["name"], topCard().findViewById<TextView>(R.id.txtTitle).text.toString())
        // the card stack fills the screen down to the buttons, which stay above the bottom bar
        val buttons = explore().findViewById<View>(R.id.btnYes).parent as View
        // Requires a non-empty card stack whose bottom edge is at or above the top of the button
        // row.
        assertTrue(cards().height > 0 && screenTop(cards()) + cards().height <= screenTop(buttons))
        assertTrue(screenTop(buttons) + buttons.height <= screenTop(main.findViewById(R.id.bottomNav)))
        // The tutorial shows once on the first visit.
        assertEquals(1, dialogsTitled(R.string.explore_tutorial_title).size)
        select(R.id.nav_launcher)
        select(R.id.nav_explore)
        // Because shown dialogs are never dropped from the list, a count still at 1 after leaving
        // and returning proves no second tutorial appeared.
        assertEquals(1, dialogsTitled(R.string.explore_tutorial_title).size)
    }

    @Test
    fun yesNoAndFavouriteRecordRightLeftAndUpSwipes() {
        // Read before any swipe, so the three ids line up with the yes, no and favourite presses
        // in order.
        val games = swipePage(3).map { it["gameId"] as String }
        select(R.id.nav_explore)
        press(R.id.btnYes)
        press(R.id.btnNo)
        press(R.id.btnFavourite)
        runQueuedInteractions()
        // Yes records 1 (right), no records -1 (left) and favourite records 2 (up).
        assertEquals(listOf(1, -1, 2), games.map { swipeStatus(it) })
    }

    @Test
    fun theTenthSwipeWithFourLikesPromptsOnceAndLeadsToRecommendations() {
        select(R.id.nav_explore)
        // Four likes then seven nos make eleven swipes; a single prompt afterwards shows it came
        // by the tenth and was not repeated on the eleventh.
        repeat(4) { press(R.id.btnYes) }
        repeat(7) { press(R.id.btnNo) }
        val prompts = dialogsTitled(R.string.explore_tenth_swipe_title)
        assertEquals(1, prompts.size)
        // Accepting the prompt is expected to switch to the Recommendations tab.
        prompts.single().findViewById<View>(R.id.btnPositive).performClick()
        idle()
        assertEquals(R.id.nav_recoms, main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId)
        // Recommendations reloaded, which clears the flag the prompt set
        assertFalse(component.prefsApi.getBoolean(PreferenceKey.ForceReloadRecommendations, true))
    }

    @Test
    fun laterPagesOfCardsAreInsertedAfterTheLastCard() {
        select(R.id.nav_explore)
        val adapter = cards().adapter!!
        // end starts at the first page's size and tracks the position just past the last card.
        val start = adapter.itemCount
        var end = start
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // Each insert must begin exactly at the current end, meaning new pages are
                // appended and never placed before cards already shown.
                assertEquals(end, positionStart)
                end += itemCount
            }
        })
        // Five no-swipes are enough here for at least one more page to arrive, which the next
        // assertion requires.
        repeat(5) { press(R.id.btnNo) }
        assertTrue(end > start)
        assertEquals(adapter.itemCount, end)
    }

    @Test
    fun anAdCardAppearsAmongTheGames() {
        select(R.id.nav_explore)
        var swipes = 0
        // The post-increment caps the search at 20 presses: if no ad reaches the top, the last
        // failing check still bumps swipes to 21, which fails the range check.
        while (topCard().findViewById<ViewGroup>(R.id.vAdHolder) == null && swipes++ < 20) press(R.id.btnNo)
        // A lower bound of 1 requires the ad not to be the very first card, and the upper bound
        // requires it to appear within 20 swipes.
        assertTrue(swipes in 1..20)
        // The holder carries exactly one ad view, and the count of swipe ads seen rises to 1.
        assertEquals(1, topCard().findViewById<ViewGroup>(R.id.vAdHolder)!!.childCount)
        assertEquals(1, component.prefsApi.getInt(PreferenceKey.NumSwipeAdsSeen, 0))
    }

    @Test
    fun tappingACardOpensItsStorePageAndRecordsTheClick() {
        // Taken before the tab loads, so it is the game that ends up on top of the stack.
        val first = swipePage(1).single()["gameId"] as String
        select(R.id.nav_explore)
        topCard().performClick()
        idle()
        // The latest dialog must be a WebDialog opened for the tapped game's id.
        assertEquals(first, (ShadowDialog.getLatestDialog() as WebDialog).platformAppId)
        // An empty interaction returns the record unchanged, so its first interaction is the click
        // the tap recorded.
        val click = (userGame(first)["interactions"] as List<*>).first() as Map<*, *>
        assertTrue(click["click"] != null)
    }

    @Test
    fun offlineShowsTheErrorAndTheNetworkComingBackLoads() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Both are saved before going offline so the same network can be restored and announced
        // afterwards.
        val online = cm.activeNetworkInfo
        val network = cm.activeNetwork!!
        shadowOf(cm).setActiveNetworkInfo(null)
        select(R.id.nav_explore)
        assertEquals(View.VISIBLE, explore().findViewById<View>(R.id.vLottieError).visibility)
        // Offline, the stack holds no card views.
        assertEquals(0, cards().childCount)

        shadowOf(cm).setActiveNetworkInfo(online)
        // Restoring the network info fires no callbacks by itself, so each registered callback
        // gets onAvailable as the system would deliver it.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network) }
        idle()
        assertEquals(View.GONE, explore().findViewById<View>(R.id.vLottieError).visibility)
        // Coming back online hides the error and loads cards without any user action.
        assertTrue(cards().childCount > 0)
    }
}
