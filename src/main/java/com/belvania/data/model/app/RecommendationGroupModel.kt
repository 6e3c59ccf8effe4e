/*
 * Holds a titled, categorized list of games with tracking parameters and a background kept as a
 * string.
 */
package com.belvania.data.model.app

import androidx.annotation.Keep
import app.model.RecomBackground
import app.model.event.Timestamped

class RecommendationGroupModel(
    val title: String,
    val category: String,
    var games: ArrayList<GameModel>,
    val trackEventParams: Map<String, Any> = hashMapOf(),
    val background: String
) : Timestamped() {
    /**
     * The no-arg defaults leave the games list and tracking map empty and set the background to
     * Blue's color string.
     */
    @Keep
    constructor() : this(
        "",
        "",
        arrayListOf<GameModel>(),
        hashMapOf<String, Any>(),
        RecomBackground.Blue.color
    )

    /**
     * Resolves the stored string through RecomBackground.valueFromString on every call instead of
     * caching an enum.
     */
    fun getBackgroundEnum(): RecomBackground {
        return RecomBackground.valueFromString(background)
    }
}
