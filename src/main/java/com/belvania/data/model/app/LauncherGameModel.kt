/*
 * Records a platform app id with an integer position, plus inherited timestamp state.
 */
package com.belvania.data.model.app

import androidx.annotation.Keep
import app.model.event.Timestamped

class LauncherGameModel(val platformAppId: String, val position: Int) :
    Timestamped() {
    @Keep constructor() : this("", 0)
}
