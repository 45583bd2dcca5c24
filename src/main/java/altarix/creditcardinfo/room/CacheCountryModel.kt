/*
 * Country data for a card, embedded in CacheCardModel rows as unprefixed columns such as name and
 * alpha2.
 */
package altarix.creditcardinfo.room

import androidx.room.Entity

@Entity
data class CacheCountryModel(
    var numeric: Int?,
    var alpha2: String?,
    var name: String?,
    var emoji: String?,
    var currency: String?,
    var latitude: Long?,
    var longitude: Long?
)
