/*
 * Drives SearchActivity against the lookup server and a fresh database. That screen takes the
 * whole BIN in one field and searches from a button or the keyboard's Done action. The tests watch
 * the progress view and the button swap while a lookup runs, then read the result views, the
 * stored row and the error toasts.
 */
package altarix.creditcardinfo.search

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import altarix.creditcardinfo.R
import altarix.creditcardinfo.dao
import altarix.creditcardinfo.newDatabase
import altarix.creditcardinfo.waitUntil
import binlist.BinlistStub
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    @Before
    fun setUp() {
        newDatabase()
        BinlistStub.start()
    }

    @Test
    fun binFromTheButtonOrDoneIsLookedUpShownAndStored() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        val input = activity.findViewById<EditText>(R.id.sEditText)
        val button = activity.findViewById<View>(R.id.sButton)
        val progress = activity.findViewById<View>(R.id.sProgress)

        // The space in 5100 12 is accepted: the row is later stored under 510012.
        input.setText("5100 12")
        button.performClick()
        // Right after the click the progress shows and the button hides, until the result swaps
        // them back.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(progress.visibility, button.visibility))
        waitUntil { text(R.id.dataScheme) == "Mastercard" }
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(progress.visibility, button.visibility))
        assertEquals(listOf("World", "16", "United States of America", "38/-97", "Lakeside Credit Union"),
            listOf(R.id.dataBrand, R.id.dataLength, R.id.dataCountry, R.id.dataLatLon, R.id.dataBankName).map(::text))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.dataBankPhone).visibility)
        waitUntil { dao.getCardByBinNullable(510012) != null }

        input.setText("374245")
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitUntil { text(R.id.dataScheme) == "Amex" }
        // Amex is 15 long, and with no latitude or longitude the pair shows as ?/?.
        assertEquals(listOf("15", "?/?"), listOf(text(R.id.dataLength), text(R.id.dataLatLon)))

        input.setText("999999")
        button.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.error_format), ShadowToast.getTextOfLatestToast())
        // After an error the button comes back, so another search can start.
        assertEquals(View.VISIBLE, button.visibility)

        input.setText("601100")
        button.performClick()
        // 601100 fails with error_fetch, and the button returns here too.
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.error_fetch) }
        assertEquals(View.VISIBLE, button.visibility)
    }

    @Test
    fun eachCardShowsOnlyItsOwnBankFields() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val button = activity.findViewById<View>(R.id.sButton)
        // The button turning visible again marks the end of each search, whatever its outcome.
        fun bankAfterSearch(bin: String): List<Int> {
            // No clearing is needed here: one field holds the whole BIN, so setText replaces it.
            activity.findViewById<EditText>(R.id.sEditText).setText(bin)
            button.performClick()
            waitUntil { button.visibility == View.VISIBLE }
            return listOf(R.id.dataBankName, R.id.dataBankCity, R.id.dataBankUrl, R.id.dataBankPhone)
                .map { activity.findViewById<View>(it).visibility }
        }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE), bankAfterSearch("374245"))
        assertEquals(List(4) { View.VISIBLE }, bankAfterSearch("457173"))
        assertEquals(List(4) { View.GONE }, bankAfterSearch("411111"))
    }
}
