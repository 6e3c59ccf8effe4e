/*
 * Open base whose creation and update times both start at construction time.
 */
package app.model.event

import androidx.annotation.Keep
import java.io.Serializable

@Keep
open class Timestamped : Serializable {
    var createdAt: Long = System.currentTimeMillis()

    var updatedAt: Long = System.currentTimeMillis()
}
