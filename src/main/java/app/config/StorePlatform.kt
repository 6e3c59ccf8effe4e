/*
 * Lists game store platforms, each carrying a lowercase name string for that store.
 */
package app.config

enum class StorePlatform(val storeName: String) {
    GooglePlay("googleplay"),
    AppStore("appstore"),
    Xbox("xbox"),
    Playstation("playstation"),
    Nintendo("nintendo"),
    Steam("steam"),
    Origin("origin");

    companion object {}
}
