/*
 * Stores a card whose fields after the scheme are all null next to a full card. It expects both
 * back by BIN unchanged, so absent groups stay null.
 */
package altarix.creditcardinfo.room

import altarix.creditcardinfo.dao
import altarix.creditcardinfo.danishCard
import altarix.creditcardinfo.newDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardDAOTest {

    @Test
    fun roundTripKeepsAbsentGroupsAbsent() {
        newDatabase()
        val bare = CacheCardModel(400000, "visa", null, null, null, null, null, null)
        dao.insert(bare)
        dao.insert(danishCard())
        assertEquals(bare, dao.getCardByBin(400000))
        assertEquals(danishCard(), dao.getCardByBin(457173))
    }
}
