package altarix.creditcardinfo

import android.app.Activity
import android.app.Application
import android.view.KeyEvent
import android.os.Looper
import altarix.creditcardinfo.room.AppDatabase
import altarix.creditcardinfo.room.CacheBankModel
import altarix.creditcardinfo.room.CacheCardModel
import altarix.creditcardinfo.room.CacheCountryModel
import altarix.creditcardinfo.room.CacheNumberModel
import altarix.creditcardinfo.room.CardDAO
import altarix.creditcardinfo.room.RoomDB
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

val app: Application get() = RuntimeEnvironment.getApplication()

val dao: CardDAO get() = RoomDB.getCardsDao(app)

/** RoomDB keeps its database for the life of the class loader: each test starts on a new one. */
fun newDatabase() {
    // The static AppDatabase field is cleared so that the next dao call builds a new database.
    // single() fails if RoomDB has no field of that type or more than one.
    RoomDB::class.java.declaredFields.single { it.type == AppDatabase::class.java }
        .apply { isAccessible = true }.set(null, null)
}

/** Runs the main looper (animations included) until the condition holds; IO work runs meanwhile. */
fun waitUntil(condition: () -> Boolean) {
    // The limit is 10 s of wall clock, not looper time, and check throws IllegalStateException
    // when it runs out.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Each pass moves the looper clock 100 ms, and the sleep gives background threads time to
        // finish database or network work.
        Thread.sleep(10)
    }
}

/** Types each character as a key press on whatever view of the activity has the focus. */
fun type(activity: Activity, keys: String) = keys.forEach {
    // Only '0'–'9' are allowed. For example, '7' gives KEYCODE_0 + 7, which is KEYCODE_7, while
    // other characters fall outside the digit keys.
    val code = KeyEvent.KEYCODE_0 + (it - '0')
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
}

/**
 * The default is a six-digit BIN that the MainActivity tests expect to see as "4571 73".
 */
fun danishCard(bin: Int = 457173) = CacheCardModel(
    bin, "visa", "debit", null, false,
    CacheCountryModel(208, "DK", "Denmark", "DK flag", "DKK", 56, 10),
    CacheBankModel("Jyske Bank", "www.jyskebank.dk", null, "Hjorring"),
    CacheNumberModel(16, true)
)
