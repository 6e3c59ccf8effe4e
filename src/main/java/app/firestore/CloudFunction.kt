/*
 * Lists server function names; callers use functionName, the exact string, whose case differs from
 * the constant name.
 */
package app.firestore

enum class CloudFunction(val functionName: String) {
    OnNewUser("onNewUser"),
    GetGame("getGame"),
    GetSwipeGames("getSwipeGames"),
    GetDisplay("getDisplay"),
    AddUpdateUserDevice("addUpdateUserDevice"),
    OnUserGameInteraction("onUserGameInteraction"),
    GetRecommendations("getRecommendations"),
    UserDeviceAppsBatch("userDeviceAppsBatch")
}
