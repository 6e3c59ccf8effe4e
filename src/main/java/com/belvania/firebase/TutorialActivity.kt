/*
 * Shows a three-page onboarding with AppIntro, using fading page transitions, immersive mode and a
 * colored page indicator. It tracks the screen, and also each page under its own screen name. Skip
 * and Done end the tutorial the same way: they store ShowTutorial as false and move to
 * MainActivity, so the splash screen sends later launches straight there.
 */
package com.belvania.firebase

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.appintro.AppIntro
import com.github.appintro.AppIntroPageTransformerType
import com.belvania.andi.R
import com.belvania.firebase.app.MainActivity
import app.api.AnalyticsApi
import app.api.PrefsApi
import app.config.PreferenceKey
import app.onboarding.OnboardingSlideFragment
import app.di.factory.AppComponent

class TutorialActivity : AppIntro() {

    private lateinit var analyticsAPI: AnalyticsApi
    private lateinit var prefsAPI: PrefsApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Builds a component from the application's appComponent, which App creates in its
        // onCreate.
        val appComponent = AppComponent.builder()
            .app((application as App).appComponent)
            .build()

        analyticsAPI = appComponent.getAnalyticsApi()
        prefsAPI = appComponent.getPrefsApi()

        analyticsAPI.trackScreen(this, AnalyticsApi.ScreenName.TUTORIAL)

        setTransformer(AppIntroPageTransformerType.Fade)
        setImmersiveMode()
        setIndicatorEnabled(true)
        setIndicatorColor(ContextCompat.getColor(this, R.color.colorAccent),
            ContextCompat.getColor(this, R.color.finestWhite))
        // Slides appear in the order they are added; each gets the analytics API, its page's
        // screen name as a string and its own layout.
        addSlide(fragment = OnboardingSlideFragment
            .newInstance(
                analyticsAPI,
                AnalyticsApi.ScreenName.TUTORIAL_PAGE_1.name,
                R.layout.intro_custom_layout1
            )
        )
        addSlide(fragment = OnboardingSlideFragment
            .newInstance(
                analyticsAPI,
                AnalyticsApi.ScreenName.TUTORIAL_PAGE_2.name,
                R.layout.intro_custom_layout2
            )
        )
        addSlide(fragment = OnboardingSlideFragment
            .newInstance(
                analyticsAPI,
                AnalyticsApi.ScreenName.TUTORIAL_PAGE_3.name,
                R.layout.intro_custom_layout3
            )
        )
    }

    private fun navigateToMain() {
        // Writing this flag before leaving is what stops SplashActivity.navigateNext from showing
        // the tutorial again.
        prefsAPI.putBoolean(PreferenceKey.ShowTutorial, false)
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        finish()
    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        // The base handling runs first, and then this screen is replaced by MainActivity.
        super.onSkipPressed(currentFragment)
        navigateToMain()
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        navigateToMain()
    }
}
