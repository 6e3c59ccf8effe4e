/*
 * Declares the analytics contract: screen views, events with a free-form name and parameter map,
 * and events taken from the AnalyticsEvent enum with or without parameters. Each nested enum
 * carries a string value, and that value is what gets sent rather than the constant's name; the
 * two differ in places, as CLICK_AD sends ad_click.
 */
package app.api

import android.app.Activity

/**
 * Analytics. Mostly Firebase based.
 */
interface AnalyticsApi {
    fun trackScreen(activity: Activity, screenName: ScreenName)
    fun trackEvent(event: String, params: Map<String, Any?>)
    /**
     * trackEventWithParams and trackSimpleEvent take enum events, while trackEvent accepts any raw
     * event name string.
     */
    fun trackEventWithParams(event: AnalyticsEvent, params: Map<String, Any?>)
    fun trackSimpleEvent(event: AnalyticsEvent)

    /**
     * The tag is this interface's simple class name and is used as the log tag for analytics
     * lines.
     */
    companion object AnalyticsConstants {
        val tag = AnalyticsApi::class.java.simpleName
    }

    // Parameters
    enum class AnalyticsParam(val value: String) {
        /**
         * GAME_ID and GAME_NAME send item_id and item_name, not game-named keys.
         */
        GAME_ID("item_id"),
        GAME_NAME("item_name"),
        CONTENT_TYPE("content_type"),
        SCREEN("screen_name"),
        AD_FORMAT("ad_format"),
        AD_PLACEMENT("ad_placement"),
        GAME_SWIPE_DIRECTION("swipe_direction"),
        RECOMMENDATION_GROUP("recom_group")
    }

    enum class AnalyticsEvent(val value: String) {

        SELECT_CONTENT("select_content"),

        AD_IMPRESSION("ad_impression"),
        CLICK_AD("ad_click"), // Clicked on ad

        ADS_WATCHED_5("ads_watched_5"), // number of ads watched
        ADS_WATCHED_10("ads_watched_10"),
        ADS_WATCHED_20("ads_watched_20"),
        ADS_WATCHED_30("ads_watched_30"),
    }

    enum class GameAction(val value: String) {
        GAME_CLICK("click_game"),
        PLAY_STORE_GAME("play_store_game"),
        GAME_INSTALL("install_game"),
        GAME_SWIPE("swipe_game"),
        LINK("link")
    }

    enum class AdType(val value: String) {
        FULL_SCREEN("full_screen"),
        NATIVE("native"),
        REWARDED("rewarded"),
    }

    // screen name values
    enum class ScreenName(val value: String) {
        SPLASH("splash"),
        TUTORIAL("tutorial"),
        TUTORIAL_PAGE_1("tutorialPage1"),
        TUTORIAL_PAGE_2("tutorialPage2"),
        TUTORIAL_PAGE_3("tutorialPage3"),
        LAUNCHER("launcher"),
        RECOMMENDATIONS("recommendations"),
        EXPLORE("explore"),
        MORE("more")
    }

    enum class RecommendationAction(val value: String) {
        RECOM_GAME_CLICK("recom_game_click"),
        MORE_ITEM_CLICK("more_item_click"),
        MORE_IN_FEED("more_in_feed"),
        SWIPE("swipe"),
    }
}
