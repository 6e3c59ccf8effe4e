package notify.style

import notify.R

/**
 * Defines the styling attributes for a notification header.
 *
 * @property icon The resource ID of the icon to be displayed in the header.
 * @property color The color to be used for the icon in the header.
 * @property headerText The text to be displayed in the header. Null if no text is to be displayed.
 * @property showTimestamp Whether or not to display the timestamp in the header.
 */
class Header(
    icon: Int = R.drawable.ic_app_icon,
    color: Int = 0x4A90E2,
    headerText: CharSequence? = null,
    showTimestamp: Boolean = true
) {

    /**
     * The resource ID of the icon to be displayed in the header.
     */
    var icon: Int = icon

    /**
     * The color to be used for the icon in the header.
     */
    var color: Int = color

    /**
     * The text to be displayed in the header. Null if no text is to be displayed.
     */
    var headerText: CharSequence? = headerText

    /**
     * Whether or not to display the timestamp in the header.
     */
    var showTimestamp: Boolean = showTimestamp

    /**
     * Value equality over all four mutable fields, so an instance must not change while it is
     * stored in a hash-based collection.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is Header &&
                icon == other.icon &&
                color == other.color &&
                headerText == other.headerText &&
                showTimestamp == other.showTimestamp
    }

    override fun hashCode(): Int {
        // The hash starts from the icon ID itself, and Int overflow wraps silently. For example,
        // icon 10, color 0, no text and timestamp shown give ((10*31+0)*31+0)*31+1 = 297911.
        var result = icon
        result = result * 31 + color
        result = result * 31 + if (headerText != null) headerText.hashCode() else 0
        return result * 31 + (if (showTimestamp) 1 else 0)
    }

    override fun toString(): String {
        return "Header(icon=$icon, color=$color, headerText=$headerText, showTimestamp=$showTimestamp)"
    }

}
