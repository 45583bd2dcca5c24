/*
 * Card number length and Luhn flag; Gson maps the JSON key length onto number.
 */
package altarix.creditcardinfo.room

import androidx.room.Entity
import com.google.gson.annotations.SerializedName

@Entity
data class CacheNumberModel(
    @SerializedName("length")
    val number: Int?,
    val luhn: Boolean?
)
