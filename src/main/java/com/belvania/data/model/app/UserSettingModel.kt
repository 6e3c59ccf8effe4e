/*
 * Pairs a setting name with a value of any type, null by default.
 */
package com.belvania.data.model.app

import androidx.annotation.Keep
import app.model.event.Timestamped

class UserSettingModel(
    var name: String,
    var value: Any?
) : Timestamped() {
    @Keep
    constructor() : this("", null)
}
