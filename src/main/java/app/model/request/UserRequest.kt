/*
 * Open serializable base whose userId every request type here inherits.
 */
package app.model.request

import androidx.annotation.Keep
import java.io.Serializable

@Keep
open class UserRequest(val userId: String) : Serializable
