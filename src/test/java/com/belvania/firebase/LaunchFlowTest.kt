/*
 * Runs the app's start-up path under Robolectric against the in-process Backend: SplashActivity,
 * TutorialActivity, MainActivity's tabs and deep links, and the messaging service's token
 * handling. Each test begins from TestHost.start with FirebaseAuth signed out. It then lets the
 * splash register a user or calls TestHost.signIn itself. Results come from the prefs, from the
 * user document the Backend keeps under the backend token, and from each shadow activity's next
 * started intent. The main looper is paused, so steps that post work are followed by an idle.
 */
package com.belvania.firebase

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.widget.Button
import app.api.AnalyticsApi
import app.config.PreferenceKey
import app.detail.ExploreFragment
import app.game.details.MoreFragment
import app.launcher.LauncherFragment
import app.navigation.Feature
import app.recommendations.RecommendationsFragment
import app.ui.base.PresenterFragment
import com.belvania.andi.R
import com.belvania.firebase.app.MainActivity
import com.belvania.firebase.messaging.MyFirebaseMessagingService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.backend.Backend
import java.time.Duration

/**
 * Jobs 1, 2, 3 and 12: first start, tutorial, main navigation and the push token.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchFlowTest {
    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * The getter re-reads the App's component on every use. The !! fails the test if the App has
     * not built one.
     */
    private val component get() = app.appComponent!!
    private val prefs get() = component.prefsApi

    @Before
    fun start() {
        TestHost.start(app)
        // Each test starts with no signed-in user, whatever an earlier sign-in in the process left
        // behind.
        FirebaseAuth.getInstance().signOut()
    }

    /**
     * Advances the paused looper's clock by the given seconds and runs what falls due. The default
     * of 0 runs only tasks already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun signIn() = TestHost.signIn(app)

    /** Starts the splash and answers the activity it opens once the splash delay is over. */
    private fun splash(): Intent? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Setup finishes on answers from other threads, so the looper is pumped until the flag is
        // written. After that, four seconds of looper time cover the splash delay.
        // nextStartedActivity is null if nothing was started.
        TestHost.idleUntil { prefs.getBoolean(PreferenceKey.HasSetupUserSuccess, false) }
        idle(4)
        return shadowOf(splash).nextStartedActivity
    }

    /**
     * A null uri leaves the intent without data, so MainActivity starts with no deep link.
     */
    private fun main(uri: String? = null) = Robolectric.buildActivity(MainActivity::class.java,
        Intent(app, MainActivity::class.java).setData(uri?.let { Uri.parse(it) })).setup().get()

    private fun selectedTab(main: MainActivity) = main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId

    @Test
    fun firstStartRegistersTheDeviceAndShowsTheTutorial() {
        val next = splash()!!
        assertEquals(TutorialActivity::class.java.name, next.component!!.className)
        assertTrue(prefs.getBoolean(PreferenceKey.HasSetupUserSuccess, false))
        // The user document is keyed by the backend token. Its devices map is keyed by device id,
        // with one field map per device.
        val user = Backend.document("users", component.backendApi.getToken())!!
        @Suppress("UNCHECKED_CAST")
        val devices = user["devices"] as Map<String, Map<String, Any?>>
        assertTrue(component.appInfoProvider.getDeviceId() in devices.keys)
        assertEquals(java.util.Locale.getDefault().country, user["country"])

        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java, next).setup().get()
        idle()
        // Analytics events are logged under AnalyticsApi.tag, and ShadowLog keeps those lines. The
        // test looks for the first tutorial page's screen name in any of them.
        assertTrue(ShadowLog.getLogsForTag(AnalyticsApi.tag).any {
            it.msg.contains(AnalyticsApi.ScreenName.TUTORIAL_PAGE_1.value)
        })
        assertTrue(tutorial.supportFragmentManager.fragments.isNotEmpty())
    }

    @Test
    fun skippingTheTutorialLandsOnTheLauncher() {
        signIn()
        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
        val buttons = ArrayList<android.view.View>()
        // The tutorial's bar has a button labelled Skip. single requires exactly one view whose
        // text contains it.
        tutorial.window.decorView.findViewsWithText(buttons, "Skip", android.view.View.FIND_VIEWS_WITH_TEXT)
        (buttons.single() as Button).performClick()
        val next = shadowOf(tutorial).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The default is true, so reading false shows the skip wrote the flag.
        assertFalse(prefs.getBoolean(PreferenceKey.ShowTutorial, true))
        assertEquals(R.id.nav_launcher, selectedTab(main()))
    }

    @Test
    fun aLaterStartGoesStraightToMain() {
        signIn()
        // With both flags already stored, the splash is expected to start MainActivity during
        // setup itself. No idle runs before the check.
        prefs.putBoolean(PreferenceKey.HasSetupUserSuccess, true)
        prefs.putBoolean(PreferenceKey.ShowTutorial, false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFailedSetupRestartsTheApp() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, setup fails. The splash then finishes, starts itself again, and
        // leaves the setup flag unset.
        shadowOf(cm).setActiveNetworkInfo(null)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()
        assertTrue(splash.isFinishing)
        assertEquals(SplashActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertFalse(prefs.getBoolean(PreferenceKey.HasSetupUserSuccess, false))
    }

    @Test
    fun deepLinksPickTabsAndBackReturnsToTheLauncher() {
        signIn()
        val main = main("gameway://feature/explore")
        idle()
        assertEquals(R.id.nav_explore, selectedTab(main))
        // The first back press returns from the deep-linked tab to the launcher. The second
        // finishes the activity. An unknown feature path falls back to the launcher tab.
        main.onBackPressed()
        assertEquals(R.id.nav_launcher, selectedTab(main))
        main.onBackPressed()
        assertTrue(main.isFinishing)

        assertEquals(R.id.nav_launcher, selectedTab(main("gameway://feature/nowhere")))
    }

    @Test
    fun aRecreatedMainKeepsOneOfEachTabAndTheSelectedTab() {
        signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().onFeatureSelected(Feature.MORE)
        idle()
        // recreate destroys the activity and builds a new one from saved state. Restored fragments
        // and freshly added ones must not double up: one PresenterFragment per tab gives 4, and
        // only the More tab is visible.
        controller.recreate()
        idle()
        val fragments = controller.get().supportFragmentManager.fragments
        assertEquals(4, fragments.filterIsInstance<PresenterFragment>().size)
        assertEquals(R.id.nav_more, selectedTab(controller.get()))
        assertTrue(fragments.single { it.isVisible } is MoreFragment)
    }

    @Test
    fun screenUpdatesPostedJustBeforeTheTabsCloseDoNothing() {
        signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Visiting every Feature makes each tab's fragment exist. Their view setters are then
        // called right before teardown. The idle after destroy runs whatever they posted, and the
        // test only requires reaching destroyed without an exception.
        Feature.values().forEach { controller.get().onFeatureSelected(it); idle() }
        val tabs = controller.get().supportFragmentManager.fragments
        tabs.filterIsInstance<MoreFragment>().single().apply { setContentVisible(true); setErrorViewVisible(true); setLoadingViewVisible(true) }
        tabs.filterIsInstance<RecommendationsFragment>().single().apply { setErrorViewVisible(true); setLoadingViewVisible(true); setContentVisible(true); showContent() }
        tabs.filterIsInstance<LauncherFragment>().single().apply { showError(); setLoading(true); hideError(); showContent() }
        tabs.filterIsInstance<ExploreFragment>().single().apply { setErrorViewVisible(true); setLoadingViewVisible(true) }
        controller.pause().stop().destroy()
        idle()
        assertTrue(controller.get().isDestroyed)
    }

    @Test
    fun aRefreshedPushTokenIsSentWhenSignedIn() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // A token refreshed while signed out must not reach the user's devices. The one refreshed
        // after sign-in must.
        service.onNewToken("logged-out-token")
        idle()
        signIn()
        service.onNewToken("new-token")
        idle()
        val user = Backend.document("users", component.backendApi.getToken())!!
        @Suppress("UNCHECKED_CAST")
        val tokens = (user["devices"] as Map<String, Map<String, Any?>>).values.map { it["token"] }
        assertTrue("new-token" in tokens)
        assertFalse("logged-out-token" in tokens)
    }
}
