/*
 * Two actions, install or uninstall, carrying no extra data.
 */
package app.model

enum class InstallAction {
    INSTALL,
    UNINSTALL;
}
