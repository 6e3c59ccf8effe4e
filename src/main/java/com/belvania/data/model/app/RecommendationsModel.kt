/*
 * Wraps a list of recommendation groups; the no-arg constructor starts it empty.
 */
package com.belvania.data.model.app

import androidx.annotation.Keep
import app.model.event.Timestamped

class RecommendationsModel(
    val groups: ArrayList<RecommendationGroupModel>
) : Timestamped() {
    @Keep
    constructor() : this(
        arrayListOf<RecommendationGroupModel>()
    )
}
