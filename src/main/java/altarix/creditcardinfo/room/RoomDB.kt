/*
 * Lazily builds one shared cards_cache database and hands out its CardDAO; main-thread queries are
 * allowed so the DAO's blocking calls can run on any thread.
 */
package altarix.creditcardinfo.room

import android.content.Context

import androidx.room.Room

object RoomDB {

    private lateinit var INSTANCE: AppDatabase

    private fun getDb(context: Context): AppDatabase {
        // Only the first call's context builds the database; contexts passed on later calls are
        // ignored.
        if (!this::INSTANCE.isInitialized) {
            INSTANCE = Room.databaseBuilder(
                context,
                AppDatabase::class.java, "cards_cache"
            )
                .allowMainThreadQueries().build()
        }
        return INSTANCE
    }

    fun getCardsDao(context: Context): CardDAO = getDb(context).cardsDao()

}
