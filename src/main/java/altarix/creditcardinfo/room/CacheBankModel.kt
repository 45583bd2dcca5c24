/*
 * Bank details of a card, stored as bank_-prefixed columns inside CacheCardModel rows.
 */
package altarix.creditcardinfo.room

import androidx.room.Entity

@Entity
data class CacheBankModel(
    val name: String?,
    val url: String?,
    val phone: String?,
    val city: String?
)
