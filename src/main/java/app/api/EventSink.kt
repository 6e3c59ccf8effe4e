package app.api

interface EventSink {
    /**
     * All four event fields, including value, are passed as strings.
     */
    fun sendEvent(category : String, action : String, label : String, value : String)
}
