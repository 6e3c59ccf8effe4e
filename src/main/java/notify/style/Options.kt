package notify.style

/**
 * Defines the options for a notification.
 *
 * @property enabled Whether the option is enabled.
 * @property priority The priority of the notification.
 * @property silent Whether or not the notification should be silent.
 */
class Options(
    enabled: Boolean = false,
    priority: Int = 0,
    silent: Boolean = false
) {

    /**
     * Whether the option is enabled.
     */
    var enabled: Boolean = enabled

    /**
     * The priority of the notification.
     */
    var priority: Int = priority

    /**
     * Indicates whether or not the notification should be silent.
     */
    var silent: Boolean = silent

}
