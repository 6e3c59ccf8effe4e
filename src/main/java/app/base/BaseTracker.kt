/*
 * Abstract base for Tracker implementations, adding no members of its own.
 */
package app.base

import app.tracking.Tracker

abstract class BaseTracker : Tracker
