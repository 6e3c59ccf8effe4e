package app.tracking

/**
 * Something that tracks; BaseTracker is its base.
 */
interface Tracker
