package com.belvania.firebase.app

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
import android.view.WindowManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.belvania.andi.R
import com.belvania.firebase.App
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle.State.CREATED
import androidx.lifecycle.Lifecycle.State.RESUMED
import com.google.android.gms.common.util.Strings
import app.api.PrefsApi
import app.config.PreferenceKey
import app.detail.ExploreFragment
import app.launcher.LauncherFragment
import app.game.details.MoreFragment
import app.recommendations.RecommendationsFragment
import app.di.factory.AppComponent
import app.navigation.Feature
import app.navigation.Feature.EXPLORE
import app.navigation.Feature.LAUNCHER
import app.navigation.Feature.MORE
import app.navigation.Feature.RECOMMENDATIONS
import app.navigation.FeatureListener

class MainActivity : AppCompatActivity(), FeatureListener {

    private val deepLinkScheme = "gameway"
    private val deepLinkHost = "feature"
    /**
     * Set only when RECOMMENDATIONS is selected through onFeatureSelected, and cleared only after
     * the listener forces a reload, so it stays set while the ForceReloadRecommendations
     * preference is off.
     */
    private var reloadRecommendations = false
    lateinit var prefsAPI: PrefsApi

    /**
     * Routes through the bottom bar so the listener does the switching; only calls here with
     * RECOMMENDATIONS mark the reload flag, while direct taps on the bar do not.
     */
    override fun onFeatureSelected(tab: Feature) {
        if (tab == RECOMMENDATIONS) {
            reloadRecommendations = true
        }
        findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = tab.resId
    }

    override fun onResume() {
        super.onResume()
        // Handles the current intent; once handleDeepLink has cleared it, later resumes see a null
        // intent and return early, so a link opens its tab only once.
        handleDeepLink(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent is handled directly rather than stored with setIntent, so the onResume
        // that follows finds the cleared intent and does nothing.
        handleDeepLink(intent)
    }

    private fun handleDeepLink(intent: Intent?) {
        if (intent == null) {
            return
        }
        val uri: Uri? = intent.data
        if (uri != null
            && uri.scheme != null
            && uri.host != null
            && deepLinkScheme == uri.scheme
            && deepLinkHost == uri.host
        ) {
            var feature: Feature? = null
            val path = uri.path
            if (!Strings.isEmptyOrWhitespace(path)) {
                for (candidate in Feature.values()) {
                    if (path!!.endsWith(candidate.path)) {
                        feature = candidate
                        break
                    }
                }
                if (feature == null) {
                    Log.e("ActivityUIHelper", "Unsupported deep link path=$path", null)
                }
            }

            if (feature != null) {
                onFeatureSelected(feature)
            }
        }

        // Cleared whether or not a feature matched, so any launch intent, link or not, is dropped
        // after the first pass.
        setIntent(null)
    }

    override fun onBackPressed() {
        // The when is an expression with no else branch, so it must list every Feature; LAUNCHER
        // and MORE never consume the press.
        val consumed = when (currentTab) {
            LAUNCHER -> false
            RECOMMENDATIONS -> recommendationsFragment.consumeBackPress()
            EXPLORE -> exploreFragment.consumeBackPress()
            MORE -> false
        }
        // An unconsumed back press first returns to LAUNCHER, and only on LAUNCHER does it reach
        // the default handling, which can finish the activity.
        if (!consumed) {
            if (currentTab != LAUNCHER) {
                onFeatureSelected(LAUNCHER)
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Every branch hides the other three tabs, shows the chosen one and raises its maximum
     * lifecycle to RESUMED; nothing lowers it again, so a tab that has been visited stays resumed
     * while hidden.
     */
    private val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        run {
            when (item.itemId) {
                LAUNCHER.resId -> {
                    currentTab = LAUNCHER
                    supportFragmentManager.beginTransaction()
                        .hide(exploreFragment)
                        .hide(moreFragment)
                        .hide(recommendationsFragment)
                        .show(launcherFragment)
                        .setMaxLifecycle(launcherFragment, RESUMED)
                        .commit()
                }
                RECOMMENDATIONS.resId -> {
                    currentTab = RECOMMENDATIONS
                    supportFragmentManager.beginTransaction()
                        .hide(exploreFragment)
                        .hide(moreFragment)
                        .hide(launcherFragment)
                        .show(recommendationsFragment)
                        .setMaxLifecycle(recommendationsFragment, RESUMED)
                        .commit()
                    // The reload needs both the flag from onFeatureSelected and the preference.
                    // The fragment's onResume is then called directly, outside the fragment
                    // manager's lifecycle, and clearing the flag makes this happen once per such
                    // selection.
                    if (reloadRecommendations && prefsAPI.getBoolean(PreferenceKey.ForceReloadRecommendations, false)) {
                        reloadRecommendations = false
                        recommendationsFragment.onResume()
                    }
                }
                EXPLORE.resId -> {
                    currentTab = EXPLORE
                    supportFragmentManager.beginTransaction()
                        .hide(recommendationsFragment)
                        .hide(moreFragment)
                        .hide(launcherFragment)
                        .show(exploreFragment)
                        .setMaxLifecycle(exploreFragment, RESUMED)
                        .commit()
                }
                MORE.resId -> {
                    currentTab = MORE
                    supportFragmentManager.beginTransaction()
                        .hide(recommendationsFragment)
                        .hide(exploreFragment)
                        .hide(launcherFragment)
                        .show(moreFragment)
                        .setMaxLifecycle(moreFragment, RESUMED)
                        .commit()
                }
                else -> throw IllegalStateException("Invalid bottom menu item: " + item.title)
            }
            // Returning true lets the bar show the item as selected.
            true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Built before the listener is installed, since the RECOMMENDATIONS branch reads prefsAPI
        // as soon as that tab is selected.
        prefsAPI = AppComponent.builder()
            .app((application as App).appComponent)
            .build()
            .prefsApi

        setContentView(R.layout.activity_main)

        // Up to API 20 - translucent status bar
        if (Build.VERSION.SDK_INT <= 20) {
            val attrs = window.attributes
            attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            window.attributes = attrs
        }

        // On API 23+ we can use dark status bar icons
        if (Build.VERSION.SDK_INT >= 23) {
            window.decorView.systemUiVisibility =
                SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            window.decorView.systemUiVisibility =
                SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // Setting the status bar color
        if (Build.VERSION.SDK_INT >= 21) {
            val win = window
            val winParams = win.attributes

            // Clear the transparent status bar
            winParams.flags = winParams.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.inv()
            win.attributes = winParams

            // Set the status bar color
            window.statusBarColor = Color.TRANSPARENT
        }

        // All tabs start capped at CREATED, so none resumes until selected. This must come before
        // the listener is installed, since the listener hides and shows these fragments. A
        // recreated activity keeps the tabs the fragment manager restored, and the selected one.
        savedInstanceState?.getString("currentTab")?.let { currentTab = Feature.valueOf(it) }
        // Only a fresh start adds the fragments. The tags are the Feature names that the lazy
        // lookups search for, so a restored activity reuses the fragment manager's instances
        // instead of adding duplicates.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.fragmentContainer, launcherFragment, LAUNCHER.name)
            .add(R.id.fragmentContainer, recommendationsFragment, RECOMMENDATIONS.name)
            .add(R.id.fragmentContainer, exploreFragment, EXPLORE.name)
            .add(R.id.fragmentContainer, moreFragment, MORE.name)
            .setMaxLifecycle(launcherFragment, CREATED)
            .setMaxLifecycle(recommendationsFragment, CREATED)
            .setMaxLifecycle(exploreFragment, CREATED)
            .setMaxLifecycle(moreFragment, CREATED)
            .commit()

        findViewById<BottomNavigationView>(R.id.bottomNav).setOnNavigationItemSelectedListener(navigationListener)
        // Setting selectedItemId invokes navigationListener, which shows and resumes currentTab:
        // LAUNCHER on a fresh start, or the saved tab after recreation.
        findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = currentTab.resId
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored by enum name and read back with Feature.valueOf in onCreate.
        outState.putString("currentTab", currentTab.name)
    }

    /**
     * Created on first use in onCreate, or after a recreation the one the fragment manager restored.
     */
    private val launcherFragment by lazy { supportFragmentManager.findFragmentByTag(LAUNCHER.name) as LauncherFragment? ?: LauncherFragment() }
    private val exploreFragment by lazy { supportFragmentManager.findFragmentByTag(EXPLORE.name) as ExploreFragment? ?: ExploreFragment() }
    private val moreFragment by lazy { supportFragmentManager.findFragmentByTag(MORE.name) as MoreFragment? ?: MoreFragment() }
    private val recommendationsFragment by lazy { supportFragmentManager.findFragmentByTag(RECOMMENDATIONS.name) as RecommendationsFragment? ?: RecommendationsFragment() }
    /**
     * Starts as LAUNCHER; written only by navigationListener and the saved-state restore in
     * onCreate, and read by onBackPressed and onSaveInstanceState.
     */
    private var currentTab: Feature = LAUNCHER
}
