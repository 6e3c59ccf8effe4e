package app.api

interface EventSink {
    /**
     * title and message are shown; url and clue may be null.
     */
    fun showNotification(title : String, message : String, url : String?, clue : String?)
}
