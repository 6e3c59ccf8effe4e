/*
 * A catalogue game with its texts, images, screenshots and store rating, plus a helper that turns
 * it into analytics parameters. The game-id parameter is taken from platformAppId, not from
 * gameId.
 */
package com.belvania.data.model.app

import androidx.annotation.Keep
import app.api.AnalyticsApi.AnalyticsParam
import app.model.event.Timestamped

/**
 * A game of the catalogue; platformAppId is its store id (the Android package name).
 */
open class GameModel(
    val gameId: String,
    val name: String,
    val category: String,
    val summary: String,
    val platform: String,
    val platformAppId: String,
    val profileImageUrl: String,
    val coverImageUrl: String,
    val screenshotUrls: List<String>,
    val screenshots: List<ScreenshotModel>?,
    val flag: Boolean
) : Timestamped() {
    /**
     * The store's rating, 0 to 5.
     */
    var platformRating: Double = 0.0

    /**
     * The no-argument constructor leaves every text empty, sets the platform to android, gives an
     * empty url list and null screenshots, and sets flag to false.
     */
    @Keep
    constructor() : this("", "", "", "", "android", "", "", "", arrayListOf(), null, false)

    /**
     * The game's analytics parameters; callers add their own to the returned map.
     */
    fun toAnalyticsMap(): HashMap<String, Any?> = hashMapOf(
        AnalyticsParam.GAME_ID.value to platformAppId,
        AnalyticsParam.GAME_NAME.value to name
    )
}
