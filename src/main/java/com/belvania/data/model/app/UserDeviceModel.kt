/*
 * Records a device id, operating system and token for one user device.
 */
package com.belvania.data.model.app

import androidx.annotation.Keep
import app.model.event.Timestamped

class UserDeviceModel(var deviceId: String, var os: String, var token: String) :
    Timestamped() {
    @Keep
    constructor() : this("", "", "")
}
