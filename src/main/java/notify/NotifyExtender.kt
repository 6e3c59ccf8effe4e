/*
 * A NotificationCompat extender that puts an empty bundle into the builder's extras under a fixed
 * key and returns the same builder for chaining.
 */
package notify

import android.os.Bundle
import androidx.core.app.NotificationCompat

/**
 * Marks a builder as built by this library: its extras get the library's extensions bundle, where
 * a stack key ("stack_key") groups notifications. None is set by default.
 */
class NotifyExtender : NotificationCompat.Extender {

    override fun extend(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        // The bundle is empty, so no stack key is set.
        builder.extras.putBundle("io.karn.notify.EXTENSIONS", Bundle())
        return builder
    }
}
