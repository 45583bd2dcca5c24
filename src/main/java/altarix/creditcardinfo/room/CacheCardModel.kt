/*
 * Holds one cached card lookup per BIN and flattens the country, bank and number fields into a
 * single table row.
 */
package altarix.creditcardinfo.room

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * bin is the primary key, so a second insert with the same BIN fails under Room's default abort
 * conflict strategy.
 */
@Entity
data class CacheCardModel(
    @field:PrimaryKey
    var bin: Int? = null,
    var scheme: String?,
    var type: String?,
    var brand: String?,
    var prepaid: Boolean?,
    @Embedded
    val country: CacheCountryModel?,
    // prefixed so bank.name does not clash with country.name
    @Embedded(prefix = "bank_")
    val bank: CacheBankModel?,
    @Embedded
    val number: CacheNumberModel?,
)
