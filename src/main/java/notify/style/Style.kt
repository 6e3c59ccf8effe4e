package notify.style

import android.graphics.Bitmap

/**
 * Provides additional styling capabilities for notifications.
 */
sealed class Style {

    /**
     * A style without any additional attributes.
     */
    class EmptyStyle protected constructor() : Style()

    /**
     * Defines the styling attributes for a line-based notification.
     *
     * @property title The content title of the notification.
     * @property text The main text of the notification.
     * @property largeIcon A bitmap icon for the notification.
     * @property lines The line-based text to display.
     */
    class TextListStyle: Style() {

        /**
         * The content title of the notification.
         */
        var title: CharSequence? = null

        /**
         * The main content text of the notification.
         */
        var text: CharSequence? = null

        /**
         * The bitmap icon for the notification.
         */
        var largeIcon: Bitmap? = null

        /**
         * The line-based text to display.
         */
        var lines: List<CharSequence> = ArrayList()

        /**
         * All fields are mutable and feed hashCode. Changing one while the object is a HashSet
         * element or map key makes it unfindable.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            // lines uses List equality, so element order matters and any List type with the same
            // elements matches.
            return other is TextListStyle &&
                    title == other.title &&
                    text == other.text &&
                    largeIcon == other.largeIcon &&
                    lines == other.lines
        }

        override fun hashCode(): Int {
            // Null fields count as 0, and each step multiplies by 31, so field order matters. With
            // title hash 1, other fields null and empty lines (hash 1): ((1*31+0)*31+0)*31+1 =
            // 29792.
            var result = if (title != null) title.hashCode() else 0
            result = result * 31 + if (text != null) text.hashCode() else 0
            result = result * 31 + if (largeIcon != null) largeIcon.hashCode() else 0
            return result * 31 + lines.hashCode()
        }

        override fun toString(): String {
            return "TextList(title=$title, text=$text, largeIcon=$largeIcon, lines=$lines)"
        }

    }

    /**
     * Defines the styling attributes for a [big text][NotificationCompat.BigTextStyle] notification.
     *
     * @property title The content title of the notification.
     * @property text The main text of the notification.
     * @property largeIcon A bitmap icon for the notification.
     * @property expandedText An expanded message text.
     * @property bigText A detailed description text.
     */
    class BigTextStyle(
        title: CharSequence? = null,
        text: CharSequence? = null,
        largeIcon: Bitmap? = null,
        expandedText: CharSequence? = null,
        bigText: CharSequence? = null
    ): Style() {

        /**
         * The content title of the notification.
         */
        var title: CharSequence? = title

        /**
         * The main content text of the notification.
         */
        var text: CharSequence? = text

        /**
         * The bitmap icon for the notification.
         */
        var largeIcon: Bitmap? = largeIcon

        /**
         * The expanded text of the notification.
         */
        var expandedText: CharSequence? = expandedText

        /**
         * The big text content of the notification.
         */
        var bigText: CharSequence? = bigText

        /**
         * Fields are mutable, so keep an instance unchanged while it serves as a hash key.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            // The type check keeps a BigTextStyle from ever equalling a TextListStyle with the
            // same title and text.
            return other is BigTextStyle &&
                    title == other.title &&
                    text == other.text &&
                    largeIcon == other.largeIcon &&
                    expandedText == other.expandedText &&
                    bigText == other.bigText
        }

        /**
         * Same 31-multiplier scheme over five fields, with null fields as 0, so it stays
         * consistent with equals.
         */
        override fun hashCode(): Int {
            var result = if (title != null) title.hashCode() else 0
            result = result * 31 + if (text != null) text.hashCode() else 0
            result = result * 31 + if (largeIcon != null) largeIcon.hashCode() else 0
            result = result * 31 + if (expandedText != null) expandedText.hashCode() else 0
            return result * 31 + if (bigText != null) bigText.hashCode() else 0
        }

        override fun toString(): String {
            return "BigText(title=$title, text=$text, largeIcon=$largeIcon, " +
                    "expandedText=$expandedText, bigText=$bigText)"
        }

    }

}
