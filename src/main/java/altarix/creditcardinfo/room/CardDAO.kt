/*
 * Room queries over the CacheCardModel table keyed by BIN: single-row lookups, delete, insert, and
 * observable full and short listings.
 */
package altarix.creditcardinfo.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CardDAO {

    /**
     * Returns null when no row has this BIN.
     */
    @Query("SELECT * FROM CacheCardModel WHERE bin = :bin")
    fun getCardByBinNullable(bin: Int): CacheCardModel?

    @Query("SELECT * FROM CacheCardModel WHERE bin = :bin")
    fun getCardByBin(bin: Int): CacheCardModel

    /**
     * A BIN's row must be removed before it can be inserted again, because insert aborts on an
     * existing key.
     */
    @Query("DELETE FROM CacheCardModel WHERE bin = :bin")
    fun deleteByBin(bin: Int)

    @Insert
    fun insert(card: CacheCardModel)

    /**
     * The Flow emits again whenever the table changes.
     */
    @Query("SELECT * FROM CacheCardModel")
    fun getAllData(): Flow<List<CacheCardModel>?>

    /**
     * Selects only the two columns that ShortCardCache maps.
     */
    @Query("SELECT bin, scheme FROM CacheCardModel")
    fun getDataForList(): Flow<List<ShortCardCache>?>

}
