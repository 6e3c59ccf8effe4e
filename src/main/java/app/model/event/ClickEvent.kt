/*
 * Serializable record of a click time and an optional, nullable place string.
 */
package app.model.event

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class ClickEvent(val clickAt: Long, val clickPlace: String?) : Serializable
