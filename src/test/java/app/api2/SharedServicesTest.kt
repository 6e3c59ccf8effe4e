/*
 * Robolectric tests of the shared services: the preferences store, analytics, remote config and
 * ConnectivityMonitor. The preferences test writes through one AppPreferencesStore and reads
 * through another, so values must live in storage, not in a single instance. The connectivity
 * tests fake the ConnectivityManager's state with Robolectric shadows and call the registered
 * network callback by hand to see what listeners hear.
 */
package app.api2

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import app.api.BoolCallback
import app.api.RemoteConfigApi
import app.config.PreferenceKey
import com.belvania.firebase.TestHost
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedServicesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun initFirebase() {
        // FirebaseApp is initialized once per process; later tests find it already present.
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
    }

    @Test
    fun preferencesWrittenByOneStoreAreReadByAnother() {
        val writer = AppPreferencesStore(context, GsonSerializer())
        writer.putBoolean(PreferenceKey.ShowTutorial, false)
        writer.putLong(PreferenceKey.LastAppsCheckerWorkerRun, 1234L)
        writer.putString(PreferenceKey.DeviceId, "device-1")
        writer.putStringSet(PreferenceKey.LauncherPackageNames, setOf("a.b", "c.d"))
        // incrementInt returns the new total: 0 plus 3 gives 3, then 3 plus 2 gives 5.
        assertEquals(3, writer.incrementInt(PreferenceKey.NumAdsSeenTotal, 3))
        assertEquals(5, writer.incrementInt(PreferenceKey.NumAdsSeenTotal, 2))

        // A second store on the same context must see everything the first one wrote.
        val reader = AppPreferencesStore(context, GsonSerializer())
        assertFalse(reader.getBoolean(PreferenceKey.ShowTutorial, true))
        assertEquals(1234L, reader.getLong(PreferenceKey.LastAppsCheckerWorkerRun, 0))
        assertEquals("device-1", reader.getString(PreferenceKey.DeviceId, null))
        // The set is compared as a set, so order does not matter.
        assertEquals(setOf("a.b", "c.d"), reader.getStringSet(PreferenceKey.LauncherPackageNames, null))
        assertEquals(5, reader.getInt(PreferenceKey.NumAdsSeenTotal, 0))
        // missing keys give the caller's default
        assertTrue(reader.getBoolean(PreferenceKey.FirstTimeExplore, true))
        assertEquals(7, reader.getInt(PreferenceKey.NumSwipeAdsSeen, 7))
        assertEquals(9L, reader.getLong(PreferenceKey.LastRatingReviewTime, 9L))
        // DeviceApps is never written; a null default comes back as null, and the same unset key
        // serves both the string and the set reads.
        assertNull(reader.getString(PreferenceKey.DeviceApps, null))
        assertNull(reader.getStringSet(PreferenceKey.DeviceApps, null))
        assertEquals("none", reader.getString(PreferenceKey.DeviceApps, "none"))
        assertEquals(setOf("none"), reader.getStringSet(PreferenceKey.DeviceApps, setOf("none")))
    }

    @Test
    fun analyticsTakesBundleValuesAndRejectsOthers() {
        val analytics = AnalyticsImpl(context)
        // String, Int, Long, Boolean, Bundle and null values are all accepted without an
        // exception.
        analytics.trackEvent("event", mapOf("s" to "text", "i" to 1, "l" to 2L, "b" to true, "bundle" to Bundle(), "none" to null))
        try {
            // Any other value type must throw IllegalArgumentException; reaching the next line
            // means it was accepted, which fails the test.
            analytics.trackEvent("event", mapOf("unsupported" to Any()))
            throw AssertionError("an unsupported value was accepted")
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun remoteConfigAnswersFromItsDefaultsAndTakesZeroAsUnset() {
        // Creating RemoteConfigImpl is expected to give the shared FirebaseRemoteConfig a default
        // of 60 for adIntervalSecs.
        val config = RemoteConfigImpl()
        val remote = FirebaseRemoteConfig.getInstance()
        // the defaults are stored asynchronously
        TestHost.idleUntil { remote.getLong("adIntervalSecs") == 60L }
        assertEquals(60L, remote.getLong("adIntervalSecs"))
        assertEquals(60L, config.getLong(RemoteConfigApi.RemoteKey.AdIntervalSecs, null))
        // With the default replaced by 0 the raw value reads 0, yet RemoteConfigImpl treats 0 as
        // unset and still answers 60.
        val zero = remote.setDefaultsAsync(mapOf("adIntervalSecs" to 0L))
        // setDefaultsAsync finishes on a task; waiting until it completes makes the next read see
        // 0.
        TestHost.idleUntil { zero.isComplete }
        assertEquals(0L, remote.getLong("adIntervalSecs"))
        assertEquals(60L, config.getLong(RemoteConfigApi.RemoteKey.AdIntervalSecs, null))
    }

    @Test
    fun connectivityReportsTheNetworkAndTellsListeners() {
        // The shadow of this manager controls what the monitor sees.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val monitor = ConnectivityMonitor(context)
        // Wi-Fi capabilities attached to the active network make getValue report connected.
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        val active = cm.activeNetwork!!
        shadowOf(cm).setNetworkCapabilities(active, wifi)
        assertTrue(monitor.getValue())
        // Clearing the active network info makes getValue report disconnected.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertFalse(monitor.getValue())

        val heard = ArrayList<Boolean>()
        monitor.addCallback(object : BoolCallback {
            override fun onResult(value: Boolean) {
                heard.add(value)
            }
        })
        // By now the monitor has registered exactly one network callback; single throws otherwise.
        val network = shadowOf(cm).networkCallbacks.single()
        // Calling onLost and then onAvailable by hand makes the listener hear false and then true,
        // in that order.
        network.onLost(active)
        network.onAvailable(active)
        assertEquals(listOf(false, true), heard)
    }

    @Test
    fun belowApi24OnlyAConnectedNetworkCountsAndALostOneLeavesTheOthers() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is forced to 22 before the monitor is built so that it takes its pre-24 path;
        // the finally block restores the real value so later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 22)
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val monitor = ConnectivityMonitor(context)
            val heard = ArrayList<Boolean>()
            monitor.addCallback(object : BoolCallback {
                override fun onResult(value: Boolean) {
                    heard.add(value)
                }
            })
            // A Wi-Fi network that is still connecting does not count as connected.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING))
            assertFalse(monitor.getValue())
            // Wi-Fi drops while the mobile network stays connected
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
            // Losing a network while the active one is a connected mobile network tells the
            // listener true, exactly once.
            shadowOf(cm).networkCallbacks.single().onLost(ShadowNetwork.newInstance(1))
            assertEquals(listOf(true), heard)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
