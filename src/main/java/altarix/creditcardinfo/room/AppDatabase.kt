/*
 * Room database at schema version 1 whose single table stores CacheCardModel rows, reached through
 * CardDAO.
 */
package altarix.creditcardinfo.room

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    version = 1,
    entities = [CacheCardModel::class]
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun cardsDao(): CardDAO

}
