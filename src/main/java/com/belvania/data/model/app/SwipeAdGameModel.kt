/*
 * Extends GameModel with an attached View so an ad can sit in a list of games, passing each game
 * field straight to the GameModel constructor.
 */
package com.belvania.data.model.app

import android.view.View
import androidx.annotation.Keep

class SwipeAdGameModel(
    val adView: View,
    gameId: String,
    name: String,
    category: String,
    summary: String,
    platform: String,
    platformAppId: String,
    profileImageUrl: String,
    coverImageUrl: String,
    screenshotUrls: List<String>,
    screenshots: List<ScreenshotModel>?,
    flag: Boolean
) :
    GameModel(
        gameId, name, category, summary, platform, platformAppId,
        profileImageUrl, coverImageUrl, screenshotUrls, screenshots, flag
    ) {
    /**
     * Only the View is needed here: the text fields are empty, both screenshot lists are empty and
     * the flag is false.
     */
    @Keep
    constructor(adView: View) : this(
        adView, "", "", "", "", "", "",
        "", "", arrayListOf(), arrayListOf(), false
    )
}
