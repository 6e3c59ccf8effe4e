/*
 * Holds a tracking event name with optional parameters; the no-arg default leaves the parameters
 * null.
 */
package com.belvania.data.model.app

import androidx.annotation.Keep
import app.model.event.Timestamped

class TrackEventModel(
    var name: String,
    var params: Map<String, Any>?
) : Timestamped() {
    @Keep
    constructor() : this("", null)
}
