/*
 * Robolectric tests that drive GameRepository through Firebase and check the user document,
 * launcher membership, device-app batches, game paging, recommendations and parsed display rows.
 * Every call goes through await, which hands a Result callback to the repository and then runs the
 * main looper so that answers arrive before the assertions. createUser runs before each test, so
 * each test starts from a freshly created user.
 */
package app.api2

import android.os.Looper
import app.api.StringCallback
import app.callback.Consumer
import app.callback.ErrorCallback
import com.belvania.data.model.app.AboutViewModel
import com.belvania.data.model.app.AdViewModel
import com.belvania.data.model.app.DisplayModel
import com.belvania.data.model.app.GameModel
import com.belvania.data.model.app.HighlightViewModel
import com.belvania.data.model.app.HorizItemsViewModel
import com.belvania.data.model.app.RecommendationsModel
import com.belvania.data.model.app.UserGameInteractionModel
import com.belvania.data.model.app.UserGameModel
import com.belvania.data.model.app.UserModel
import com.belvania.data.model.response.UserDeviceAppsBatchResponseModel
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.FirebaseFunctionsException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * GameRepository against the stand-in backend; each test signs in a new user.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GameRepositoryTest {
    /**
     * The Robolectric application, used for Firebase and for the repository's stores.
     */
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var repo: GameRepository
    private lateinit var user: UserModel

    /**
     * Keeps the last value or error it received; a call that never answers leaves both null.
     */
    private class Result<T> : ErrorCallback<T> {
        var value: T? = null
        var error: Throwable? = null
        override fun accept(arg: T) { value = arg }
        override fun onError(throwable: Throwable?) { error = throwable }
    }

    /** Makes the call, then lets its tasks complete on the main looper. */
    private fun <T> await(call: (ErrorCallback<T>) -> Unit) = Result<T>().also {
        call(it)
        // Runs the tasks queued on the main looper, which is where the repository's callbacks are
        // expected to land.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The package names keyed in the fetched user's launcherGames map; fails through !! if
     * fetchUser delivers no value.
     */
    private fun launcherGames() = await<UserModel> { repo.fetchUser(it) }.value!!.launcherGames.keys

    @Before
    fun createUser() {
        // FirebaseApp is a process-wide default, so it is initialized only when an earlier test
        // has not done it already.
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        // Clears any session left by the previous test before createUser signs in.
        FirebaseAuth.getInstance().signOut()
        // Answers synchronously with a fixed push token, which shows up on the new user's device.
        val token = object : StringCallback {
            override fun fetchPushToken(callback: Consumer<String>) = callback.accept("push-token")
        }
        // The repository gets a real preferences store and app-info provider built on the test
        // context.
        repo = GameRepository(context, AppInfoProviderImpl(context, AppPreferencesStore(context, GsonSerializer())), token)
        // !! makes setup fail when createUser delivers an error instead of a user.
        user = await<UserModel> { repo.createUser(it) }.value!!
    }

    @Test
    fun createUserSignsInAndFetchUserReadsTheDocument() {
        // The new user's id is the repository's token.
        assertEquals(repo.getToken(), user.userId)
        // A new user has exactly one device; single throws otherwise.
        assertEquals("push-token", user.devices.values.single().token)
        val fetched = await<UserModel> { repo.fetchUser(it) }.value!!
        assertEquals(user.userId, fetched.userId)
        // Reading the document back gives the same id and device keys that createUser returned.
        assertEquals(user.devices.keys, fetched.devices.keys)
    }

    @Test
    fun installAndUninstallMoveACatalogueGameInAndOutOfTheLauncher() {
        // A package name the catalogue is expected to hold.
        val game = "com.example.tilematch"
        // After this first interaction the game is in the launcher.
        await<UserGameModel> { repo.postInteraction(game, UserGameInteractionModel(1L, 5L, null, null, null), it) }
        assertEquals(setOf(game), launcherGames())
        val userGame = await<UserGameModel> {
            repo.postInteraction(game, UserGameInteractionModel(2L, null, 9L, null, null), it)
        }.value!!
        // 4 is 9 minus 5, the values the two interactions carry in their third and second slots.
        assertEquals(4L, userGame.installedForMillis)
        assertEquals(2, userGame.interactions.size)
        // Both interactions are kept on the user game, yet the launcher is empty again.
        assertEquals(emptySet<String>(), launcherGames())
    }

    @Test
    fun deviceAppsBatchIsCompleteOnlyOnItsLastPart() {
        val first = await<UserDeviceAppsBatchResponseModel> {
            // With 0 and 2 the batch is reported incomplete; with 1 and 2 it is complete, so the
            // part numbered one less than the count closes batch b1.
            repo.uploadDeviceApps(hashMapOf("com.example.skyrunner" to 1L, "org.other.notes" to 2L), "b1", 0, 2, it)
        }.value!!
        assertFalse(first.isBatchComplete)
        // skyrunner is flagged true and later appears in the launcher; notes is flagged false and
        // never does.
        assertEquals(mapOf("com.example.skyrunner" to true, "org.other.notes" to false), first.platformAppIds)
        val last = await<UserDeviceAppsBatchResponseModel> {
            repo.uploadDeviceApps(hashMapOf("com.example.farmtown" to 3L), "b1", 1, 2, it)
        }.value!!
        assertTrue(last.isBatchComplete)
        // Packages from both parts of batch b1 are in the launcher once the batch completes.
        assertEquals(setOf("com.example.skyrunner", "com.example.farmtown"), launcherGames())
    }

    @Test
    fun swipeGamesPageWithoutRepeats() {
        // Three pages of four games, all requested by the same user.
        val pages = (1..3).map { await<List<GameModel>> { cb -> repo.fetchGames(4, cb) }.value!!.map { it.gameId } }
        // Twelve distinct ids across three pages of four means no game repeats between pages.
        assertEquals(12, pages.flatten().toSet().size)
    }

    @Test
    fun recommendationsAndDisplayAreParsed() {
        val groups = await<RecommendationsModel> { repo.fetchRecommendations(it) }.value!!.groups
        // Four categories whose groups hold 12 games between them.
        assertEquals(setOf("Puzzle", "Action", "Racing", "Strategy"), groups.map { it.category }.toSet())
        assertEquals(12, groups.sumOf { it.games.size })
        val views = await<DisplayModel> { repo.fetchDisplay(it) }.value!!.views
        // Each row is parsed into the subclass its type name selects, in the order highlight,
        // horizontal row, advert, about.
        assertEquals(listOf(HighlightViewModel::class.java, HorizItemsViewModel::class.java, AdViewModel::class.java,
            AboutViewModel::class.java), views.map { it.javaClass })
        assertEquals(4, (views[1] as HorizItemsViewModel).items.size)
    }

    @Test
    fun fetchGameReadsTheCatalogueAndFailsForAnUnknownId() {
        // Both calls pass the same flags, so only the id differs.
        assertEquals("Tile Match", await<GameModel> { repo.fetchGame("com.example.tilematch", false, true, it) }.value!!.name)
        val unknown = await<GameModel> { repo.fetchGame("com.example.unknown", false, true, it) }
        assertNull(unknown.value)
        // An unknown id gives an error from the Functions call and no value.
        assertTrue(unknown.error is FirebaseFunctionsException)
    }

    @Test
    fun callsWhileSignedOutThrow() {
        FirebaseAuth.getInstance().signOut()
        // While signed out, fetchDisplay throws at the call itself instead of reporting through
        // the callback.
        assertThrows(IllegalStateException::class.java) { repo.fetchDisplay(Result()) }
    }
}
