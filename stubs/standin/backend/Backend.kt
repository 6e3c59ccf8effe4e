// Stands in for the app's cloud backend (its callable functions and the Firestore documents they
// keep): one in-memory store seeded from catalogue.json, behind the Auth, Functions and
// Firestore stand-ins.
package standin.backend

import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseNetworkException
import com.google.gson.Gson
import java.util.UUID

/**
 * Every read and write runs on the main thread (see [task]), so the store needs no locks.
 * Bad input and unknown users or games throw.
 */
@Suppress("UNCHECKED_CAST")
object Backend {
    private val gson = Gson()
    private val seed = javaClass.getResourceAsStream("catalogue.json")!!.reader()
        .use { gson.fromJson(it, Map::class.java) as Map<String, Any?> }

    /**
     * Swipe order: by the stored random key randomX, then createdAt.
     */
    private val order = compareBy<Map<String, Any?>>({ (it["randomX"] as Number?)?.toDouble() },
        { (it["createdAt"] as Number?)?.toDouble() })

    /**
     * The catalogue by game id (an Android package name), in swipe order.
     */
    private val games = (seed["games"] as List<Map<String, Any?>>).sortedWith(order)
        .associateBy { it["gameId"] as String }
    private val backgrounds = listOf("blue", "orange", "purple", "darkgreen", "lavender", "greenblue", "yellow", "brown")
    private val accounts = HashSet<String>()
    private val users = HashMap<String, MutableMap<String, Any?>>()

    /**
     * Each user's games (users/{uid}/games/{gameId}).
     */
    private val userGames = HashMap<String, HashMap<String, MutableMap<String, Any?>>>()

    /**
     * The batch parts that arrived, by user and batch id.
     */
    private val batchParts = HashMap<String, HashSet<Int>>()

    /**
     * Runs work on the main thread after the caller returns, as a network answer arrives; without
     * a network the call fails as a network call does.
     */
    fun <T> task(work: () -> T): Task<T> {
        val source = TaskCompletionSource<T>()
        val connectivity = FirebaseApp.getInstance().applicationContext.getSystemService(ConnectivityManager::class.java)
        val online = connectivity.activeNetwork != null
        Handler(Looper.getMainLooper()).post {
            try {
                if (!online) throw FirebaseNetworkException("No network")
                source.setResult(work())
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    /**
     * Opens an anonymous account and answers its uid.
     */
    fun signUp(): String = UUID.randomUUID().toString().replace("-", "").take(28).also { accounts.add(it) }

    /**
     * A copy of the fields of users/{id} or games/{id}, null when there is no such document.
     */
    fun document(collection: String, id: String): Map<String, Any?>? =
        copy(if (collection == "users") users[id] else if (collection == "games") games[id] else null) as Map<String, Any?>?

    /**
     * Runs the callable function name on a copy of the request data and answers a copy of its
     * result, as both would cross the wire.
     */
    fun call(name: String, data: Any?): Any? {
        val req = copy(data) as? Map<String, Any?> ?: throw IllegalArgumentException("request is not a map")
        val uid = text(req, "userId")
        if (name == "onNewUser") return copy(onNewUser(uid, req))
        val user = users[uid] ?: throw IllegalArgumentException("unknown user $uid")
        return copy(when (name) {
            "addUpdateUserDevice" -> mapOf("user" to addDevice(user, req))
            "onUserGameInteraction" -> mapOf("userGame" to interact(uid, user, req))
            "userDeviceAppsBatch" -> uploadBatch(uid, user, req)
            "getGame" -> mapOf("game" to (games[text(req, "gameId")] ?: throw IllegalArgumentException("unknown game ${req["gameId"]}")))
            "getSwipeGames" -> swipeGames(uid, req)
            "getRecommendations" -> mapOf("recommendations" to mapOf("groups" to recommendations(uid, user)))
            "getDisplay" -> mapOf("display" to seed["display"])
            else -> throw IllegalArgumentException("unknown function $name")
        })
    }

    private fun onNewUser(uid: String, req: Map<String, Any?>): Map<String, Any?> {
        require(uid in accounts) { "no account $uid" }
        val user = users.getOrPut(uid) {
            val now = System.currentTimeMillis()
            hashMapOf("userId" to uid, "language" to req["language"], "country" to req["country"],
                "launcherGames" to HashMap<String, Any?>(), "devices" to HashMap<String, Any?>(),
                "createdAt" to now, "updatedAt" to now)
        }
        return mapOf("user" to addDevice(user, req))
    }

    private fun addDevice(user: MutableMap<String, Any?>, req: Map<String, Any?>): Map<String, Any?> {
        val deviceId = text(req, "deviceId")
        (user["devices"] as MutableMap<String, Any?>)[deviceId] =
            mapOf("deviceId" to deviceId, "os" to req["platform"], "token" to req["pushToken"])
        user["updatedAt"] = System.currentTimeMillis()
        return user
    }

    /**
     * Records the interaction on the user's catalogue game, refusing any other app as not found; an
     * install adds it to the launcher games, an uninstall takes it out.
     */
    private fun interact(uid: String, user: MutableMap<String, Any?>, req: Map<String, Any?>): Map<String, Any?> {
        val gameId = text(req, "platformAppId")
        val interaction = req["interaction"] as? Map<String, Any?> ?: throw IllegalArgumentException("no interaction")
        require(gameId in games) { "App not found: $gameId" }
        val game = userGames.getOrPut(uid) { HashMap() }.getOrPut(gameId) {
            hashMapOf("userId" to uid, "gameId" to gameId, "platform" to "android", "swipeStatus" to 0,
                "isInstalled" to false, "interactions" to ArrayList<Any?>())
        }
        (game["interactions"] as MutableList<Any?>).add(interaction)
        (interaction["swipeStatus"] as Number?)?.let { game["swipeStatus"] = it.toInt() }
        (interaction["installedAt"] as Number?)?.let {
            game += mapOf("isInstalled" to true, "installedAt" to it.toLong())
            addToLauncher(user, gameId)
        }
        (interaction["uninstalledAt"] as Number?)?.let {
            game += mapOf("isInstalled" to false, "uninstalledAt" to it.toLong(),
                "installedForMillis" to (game["installedAt"] as Long?)?.let { at -> it.toLong() - at })
            (user["launcherGames"] as MutableMap<String, Any?>).remove(gameId)
        }
        game["updatedAt"] = System.currentTimeMillis()
        return game
    }

    private fun addToLauncher(user: MutableMap<String, Any?>, gameId: String) {
        val launcher = user["launcherGames"] as MutableMap<String, Any?>
        launcher.putIfAbsent(gameId, mapOf("platformAppId" to gameId, "position" to launcher.size))
    }

    /**
     * Records the part, adds the catalogue games among the apps to the launcher and answers which
     * apps are games; the batch is complete once every part of its batch id has arrived.
     */
    private fun uploadBatch(uid: String, user: MutableMap<String, Any?>, req: Map<String, Any?>): Map<String, Any?> {
        val apps = req["platformAppIds"] as? Map<String, Any?> ?: throw IllegalArgumentException("no platformAppIds")
        val part = (req["batchNum"] as Number).toInt()
        val total = (req["totalBatches"] as Number).toInt()
        require(part in 0 until total) { "batch part $part of $total" }
        val parts = batchParts.getOrPut(uid + "/" + text(req, "batchId")) { HashSet() }.apply { add(part) }
        apps.keys.filter { it in games }.forEach { addToLauncher(user, it) }
        return mapOf("isBatchComplete" to (parts.size == total), "platformAppIds" to apps.keys.associateWith { it in games })
    }

    /**
     * The next limit games after the cursor (randomX, lastCreatedAt) that the user has not swiped,
     * with the cursor of the last one; past the end the cursor is null, so paging starts over.
     */
    private fun swipeGames(uid: String, req: Map<String, Any?>): Map<String, Any?> {
        val limit = (req["limit"] as Number).toInt()
        require(limit > 0) { "limit $limit" }
        val cursor = mapOf("randomX" to req["randomX"], "createdAt" to req["lastCreatedAt"])
        val swiped = userGames[uid].orEmpty().filterValues { it["swipeStatus"] != 0 }.keys
        val page = games.values.filter { order.compare(it, cursor) > 0 && it["gameId"] !in swiped }.take(limit)
        return mapOf("games" to page, "platform" to "android", "randomX" to page.lastOrNull()?.get("randomX"),
            "lastCreatedAt" to page.lastOrNull()?.get("createdAt"), "limit" to limit)
    }

    /**
     * The catalogue games neither in the launcher nor swiped left, one group a category.
     */
    private fun recommendations(uid: String, user: Map<String, Any?>): List<Map<String, Any?>> {
        val launcher = (user["launcherGames"] as Map<String, Any?>).keys
        val disliked = userGames[uid].orEmpty().filterValues { it["swipeStatus"] == -1 }.keys
        return games.values.filter { it["gameId"] !in launcher && it["gameId"] !in disliked }
            .groupBy { it["category"] as String }.entries.mapIndexed { i, (category, list) ->
                mapOf("title" to category, "category" to category, "games" to list, "background" to backgrounds[i % backgrounds.size])
            }
    }

    private fun text(req: Map<String, Any?>, key: String): String =
        (req[key] as? String)?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("no $key")

    private fun copy(value: Any?): Any? = gson.fromJson(gson.toJson(value), Any::class.java)
}
