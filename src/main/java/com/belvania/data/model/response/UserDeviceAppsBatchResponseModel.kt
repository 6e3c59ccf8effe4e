/*
 * Maps platform app ids to booleans and flags whether the batch is complete.
 */
package com.belvania.data.model.response

import androidx.annotation.Keep

class UserDeviceAppsBatchResponseModel @Keep constructor(
    val isBatchComplete: Boolean = false,
    val platformAppIds: HashMap<String, Boolean> = hashMapOf()
)
