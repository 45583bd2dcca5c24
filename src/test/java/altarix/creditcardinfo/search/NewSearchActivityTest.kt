/*
 * Drives NewSearchActivity against the HTTPS lookup server that BinlistStub starts, with a fresh
 * database for each test. A BIN goes into two fields, four digits and then two. The tests either
 * type key presses or set the text, then run the main looper until a result or a toast shows. They
 * check the detail views, the copy and map actions, storage through the DAO, the refusal of bad
 * input, and the shared text.
 */
package altarix.creditcardinfo.search

import android.animation.Animator
import android.content.ClipboardManager
import android.content.Intent
import android.net.ConnectivityManager
import android.telephony.PhoneNumberUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import altarix.creditcardinfo.R
import altarix.creditcardinfo.dao
import altarix.creditcardinfo.danishCard
import altarix.creditcardinfo.main.MainActivity
import altarix.creditcardinfo.newDatabase
import altarix.creditcardinfo.type
import altarix.creditcardinfo.waitUntil
import binlist.BinlistStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NewSearchActivityTest {

    @Before
    fun setUp() {
        newDatabase()
        // BinlistStub.start() starts the server once per JVM; later calls return at once.
        BinlistStub.start()
    }

    private fun start(): NewSearchActivity =
        Robolectric.buildActivity(NewSearchActivity::class.java).setup().get()
            .apply { findViewById<View>(R.id.tmpInputFirst).requestFocus() }

    private fun NewSearchActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Sets both fields and presses the search menu item, then returns the toast that this raised;
     * the reset keeps an older toast from being read as this one.
     */
    private fun NewSearchActivity.toastAfterSearch(first: String, second: String): String? {
        ShadowToast.reset()
        findViewById<EditText>(R.id.tmpInputFirst).setText(first)
        findViewById<EditText>(R.id.tmpInputSecond).setText(second)
        shadowOf(this).clickMenuItem(R.id.action_search)
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun typedBinIsLookedUpShownAndStored() {
        val activity = start()
        type(activity, "4571")
        assertTrue(activity.findViewById<View>(R.id.tmpInputSecond).isFocused)
        // Six digits are enough: the lookup starts with no button or menu press.
        type(activity, "73")

        waitUntil { activity.text(R.id.dataScheme) == "Visa" }
        // The server's table gives visa a length of 16, and it always sends Luhn true. The phone
        // is expected in the platform's own formatting of the raw number.
        assertEquals(
            listOf("Visa/Dankort", "16", "True", "Debit", "False", "🇩🇰", "Denmark", "208", "DK", "DKK", "56/10",
                "Nordby Sparekasse", "Aarhus", "www.nordby-sparekasse.example", PhoneNumberUtils.formatNumber("+4512345678")),
            listOf(R.id.dataBrand, R.id.dataLength, R.id.dataLuhn, R.id.dataType, R.id.dataPrepaid, R.id.dataEmoji,
                R.id.dataCountry, R.id.dataNumeric, R.id.dataAlpha2, R.id.dataCurrency, R.id.dataLatLon,
                R.id.dataBankName, R.id.dataBankCity, R.id.dataBankUrl, R.id.dataBankPhone).map { activity.text(it) }
        )
        // Once the result shows, both inputs are enabled again and the loading animator kept in
        // the view's tag has stopped.
        assertTrue(activity.findViewById<View>(R.id.tmpInputFirst).isEnabled)
        assertTrue(activity.findViewById<View>(R.id.tmpInputSecond).isEnabled)
        assertFalse((activity.findViewById<View>(R.id.tmpSignal).getTag(R.id.loadinAnim) as Animator).isRunning)

        val shadowApp = shadowOf(activity.application)
        activity.findViewById<View>(R.id.dataLatLonContainer).performClick()
        assertEquals("geo:56, 10", shadowApp.nextStartedActivity.data.toString())
        activity.findViewById<View>(R.id.dataBankPhone).performLongClick()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        // A long press copies the raw phone number, not the formatted text shown on screen.
        assertEquals("+4512345678", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(activity.getString(R.string.copied), ShadowToast.getTextOfLatestToast())

        // The row may land after the display, so the test waits for it before a new MainActivity
        // is expected to list it.
        waitUntil { dao.getCardByBinNullable(457173) != null }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { main.findViewById<TextView>(R.id.rvMainBin)?.text == "4571 73" }
    }

    @Test
    fun cachedBinIsShownFromTheDatabase() {
        // The server answers visa for this BIN, as the first test shows, so Cached on screen means
        // the stored row was used.
        dao.insert(danishCard().apply { scheme = "cached" })
        val activity = start()
        type(activity, "457173")
        waitUntil { activity.text(R.id.dataScheme).isNotEmpty() }
        assertEquals("Cached", activity.text(R.id.dataScheme))
    }

    @Test
    fun unknownBinOrUnfitRecordToastsAndFreesTheInputs() {
        val activity = start()
        // 999999 ends in error_format, with the inputs free again and nothing stored.
        type(activity, "999999")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.error_format), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.findViewById<View>(R.id.tmpInputFirst).isEnabled)
        assertNull(dao.getCardByBinNullable(999999))

        // Setting the text, like typing, starts a lookup once the two fields hold six digits.
        activity.findViewById<EditText>(R.id.tmpInputFirst).setText("6011")
        activity.findViewById<EditText>(R.id.tmpInputSecond).setText("00")
        // This BIN ends in error_fetch instead, and the inputs are enabled again.
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.error_fetch) }
        assertTrue(activity.findViewById<View>(R.id.tmpInputFirst).isEnabled)
    }

    @Test
    fun eachCardShowsOnlyItsOwnBankFields() {
        val activity = start()
        fun bankAfterSearch(bin: String): List<Int> {
            // Clearing the second field first keeps the new first half from joining the old second
            // half: 4571 next to 45 would start a lookup of 457145.
            activity.findViewById<EditText>(R.id.tmpInputSecond).setText("")
            activity.findViewById<EditText>(R.id.tmpInputFirst).setText(bin.take(4))
            activity.findViewById<EditText>(R.id.tmpInputSecond).setText(bin.drop(4))
            waitUntil { dao.getCardByBinNullable(bin.toInt()) != null }
            return listOf(R.id.dataBankName, R.id.dataBankCity, R.id.dataBankUrl, R.id.dataBankPhone)
                .map { activity.findViewById<View>(it).visibility }
        }
        // Amex has no bank URL, the Danish card has all four bank fields, and 411111 has none.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE), bankAfterSearch("374245"))
        assertEquals(List(4) { View.VISIBLE }, bankAfterSearch("457173"))
        assertEquals(List(4) { View.GONE }, bankAfterSearch("411111"))
    }

    @Test
    fun badInputIsRefusedBeforeAnyRequest() {
        val activity = start()
        // Blank fields, and then five digits, are each refused with their own toast.
        assertEquals(activity.getString(R.string.error_blank), activity.toastAfterSearch("", ""))
        assertEquals(activity.getString(R.string.error_minimum), activity.toastAfterSearch("4571", "7"))
        ShadowToast.reset()
        // The keyboard's Go action on the second field runs the same check as the menu item.
        activity.findViewById<EditText>(R.id.tmpInputSecond).onEditorAction(EditorInfo.IME_ACTION_GO)
        assertEquals(activity.getString(R.string.error_minimum), ShadowToast.getTextOfLatestToast())
        assertEquals(activity.getString(R.string.error_parse), activity.toastAfterSearch("45x1", "73"))
        // With no active network the search stops at error_internet, and no result appears.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(activity.getString(R.string.error_internet), activity.toastAfterSearch("4571", "73"))
        assertTrue(activity.findViewById<View>(R.id.tmpInputFirst).isEnabled)
        assertEquals("", activity.text(R.id.dataScheme))
    }

    @Test
    fun shareSendsTheCardWithAndWithoutItsOptionalGroups() {
        val activity = start()
        val shadowApp = shadowOf(activity.application)
        fun share(bin: String): String {
            activity.findViewById<EditText>(R.id.tmpInputFirst).setText(bin.take(4))
            activity.findViewById<EditText>(R.id.tmpInputSecond).setText(bin.drop(4))
            waitUntil { dao.getCardByBinNullable(bin.toInt()) != null }
            activity.findViewById<View>(R.id.dataShareButton).performClick()
            val intent = shadowApp.nextStartedActivity
            assertEquals(Intent.ACTION_SEND, intent.action)
            return intent.getStringExtra(Intent.EXTRA_TEXT)!!
        }
        // The values are the raw stored strings, so scheme and type are lowercase, and the bank
        // fields are joined by commas on one line.
        assertEquals(
            "Scheme / network: visa\nBrand: Visa/Dankort\nCard number\nLength: 16\nLuhn: true\nType: debit\n" +
                "Prepaid: false\nCountry\nEmoji: 🇩🇰\nCountry: Denmark\nNumeric: 208\nCode: DK\nCurrency: DKK\n" +
                "Latitude/Longitude: 56/10\n" +
                "Bank: Nordby Sparekasse, Aarhus, www.nordby-sparekasse.example, +4512345678",
            share("457173")
        )
        // 411111 gets no prepaid, country or bank lines, so the text ends after the Type line.
        assertEquals(
            "Scheme / network: visa\nBrand: Traditional\nCard number\nLength: 16\nLuhn: true\nType: credit\n",
            share("411111")
        )
    }
}
