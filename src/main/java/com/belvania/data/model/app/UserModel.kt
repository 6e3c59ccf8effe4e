/*
 * Holds a user's profile with language and country, plus maps of launcher games, devices, settings
 * and free-form stats, each keyed by string.
 */
package com.belvania.data.model.app

import androidx.annotation.Keep
import app.model.event.Timestamped

class UserModel(
    var userId: String,
    var name: String?,
    var language: String,
    var country: String,
    var email: String?,
    var launcherGames: HashMap<String, LauncherGameModel> = hashMapOf(),
    var devices: HashMap<String, UserDeviceModel> = hashMapOf(),
    var settings: HashMap<String, UserSettingModel> = hashMapOf(),
    var stats: HashMap<String, Any> = hashMapOf()
) : Timestamped() {
    /**
     * The no-arg defaults are language "en", country "UK", a null name and email, and empty maps.
     */
    @Keep
    constructor() : this(
        "",
        null,
        "en",
        "UK",
        null,
        hashMapOf(),
        hashMapOf(),
        hashMapOf(),
        hashMapOf()
    )
}
