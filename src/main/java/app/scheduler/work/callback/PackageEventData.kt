/*
 * Carries a package name, its install action and an optional flag to GameUpdateCallback.
 */
package app.scheduler.work.callback

import app.model.InstallAction

class PackageEventData (val packageName: String, val packageEvent: InstallAction, val flag: Boolean?)
