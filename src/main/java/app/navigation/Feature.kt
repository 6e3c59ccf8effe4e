package app.navigation

import com.belvania.andi.R

enum class Feature(val resId: Int, val path: String) {
    LAUNCHER(R.id.nav_launcher, "launcher"),
    RECOMMENDATIONS(R.id.nav_recoms, "recommendations"),
    EXPLORE(R.id.nav_explore, "explore"),
    MORE(R.id.nav_more, "more");

    companion object

    fun toUri(): String {
        return "gameway://feature/$path"
    }
}
