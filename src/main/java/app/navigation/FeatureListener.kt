/*
 * A callback contract through which the chosen Feature is handed to a listener.
 */
package app.navigation

interface FeatureListener {
    fun onFeatureSelected(feature: Feature)
}
