/*
 * Exercises MainActivity's saved-card list against a fresh Room database for each test. Cards are
 * inserted through the DAO, and the tests run the main looper until the RecyclerView shows them. A
 * tap opens a DialogShowCard whose fields, map link, copy and share actions are checked. A long
 * press offers delete, and the two buttons start the search and check screens. Two tests cover
 * lifecycle cases: a dialog closed before its lookup, and a recreated activity.
 */
package altarix.creditcardinfo.main

import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import altarix.creditcardinfo.R
import altarix.creditcardinfo.check.CheckActivity
import altarix.creditcardinfo.dao
import altarix.creditcardinfo.danishCard
import altarix.creditcardinfo.newDatabase
import altarix.creditcardinfo.room.CacheCardModel
import altarix.creditcardinfo.search.NewSearchActivity
import altarix.creditcardinfo.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Each test starts on an empty database, and recreatedScreenNoLongerFeedsTheOldList relies on
     * that for its zero count.
     */
    @Before
    fun setUp() = newDatabase()

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The list's rows, BIN text to scheme text. */
    private fun rows(activity: MainActivity): Map<String, String> {
        val recycler = activity.findViewById<RecyclerView>(R.id.mainRecycler)
        // Reads only the rows laid out as children, not the adapter's count, so it sees what the
        // screen shows.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }.associate {
            it.findViewById<TextView>(R.id.rvMainBin).text.toString() to
                it.findViewById<TextView>(R.id.rvMainScheme).text.toString()
        }
    }

    /** Starts the app with one saved card and gives its row. */
    private fun startWithSavedCard(): Pair<MainActivity, View> {
        dao.insert(danishCard())
        val activity = start()
        waitUntil { rows(activity).isNotEmpty() }
        val recycler = activity.findViewById<RecyclerView>(R.id.mainRecycler)
        // BIN 457173 shows as 4571 73: a space follows each full group of four digits.
        assertEquals("4571 73", recycler.getChildAt(0).findViewById<TextView>(R.id.rvMainBin).text)
        return activity to recycler.getChildAt(0)
    }

    @Test
    fun savedListShowsStoredCardsAndFollowsInserts() {
        dao.insert(danishCard(45717360))
        val activity = start()
        waitUntil { rows(activity).isNotEmpty() }
        // With eight digits both groups are full, hence the trailing space in 4571 7360. The
        // scheme is shown capitalised.
        assertEquals(mapOf("4571 7360 " to "Visa"), rows(activity))

        dao.insert(CacheCardModel(510012, "mastercard", null, null, null, null, null, null))
        waitUntil { rows(activity).size == 2 }
        assertEquals("Mastercard", rows(activity)["5100 12"])
    }

    @Test
    fun tapOnSavedCardShowsItsDetails() {
        val (activity, row) = startWithSavedCard()
        row.performClick()

        waitUntil { activity.supportFragmentManager.fragments.isNotEmpty() }
        val dialog = activity.supportFragmentManager.fragments.single() as DialogShowCard
        fun text(id: Int) = dialog.requireView().findViewById<TextView>(id).text.toString()
        waitUntil { text(R.id.dataScheme) == "Visa" }
        // A null brand shows as ?, booleans as True and False, and latitude 56 with longitude 10
        // as 56/10.
        assertEquals(
            listOf("?", "16", "True", "Debit", "False", "Denmark", "208", "DK", "DKK", "56/10", "Jyske Bank", "Hjorring"),
            listOf(R.id.dataBrand, R.id.dataLength, R.id.dataLuhn, R.id.dataType, R.id.dataPrepaid,
                R.id.dataCountry, R.id.dataNumeric, R.id.dataAlpha2, R.id.dataCurrency, R.id.dataLatLon,
                R.id.dataBankName, R.id.dataBankCity).map(::text)
        )
        // danishCard has a null phone, so its row is gone rather than blank.
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.dataBankPhone).visibility)

        val shadowApp = shadowOf(activity.application)
        dialog.requireView().findViewById<View>(R.id.dataLatLonContainer).performClick()
        assertEquals("geo:56, 10", shadowApp.nextStartedActivity.data.toString())

        dialog.requireView().findViewById<View>(R.id.dataBankUrl).performLongClick()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals("www.jyskebank.dk", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(activity.getString(R.string.copied), ShadowToast.getTextOfLatestToast())

        dialog.requireView().findViewById<View>(R.id.dataShareButton).performClick()
        val share = shadowApp.nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text uses the stored lowercase scheme, not the capitalised one shown on
        // screen.
        assertEquals(true, share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Scheme / network: visa\n"))
    }

    @Test
    fun cardDialogClosedBeforeItsLookupRunsIsLeftAlone() {
        val (activity, row) = startWithSavedCard()
        val thread = Thread.currentThread()
        // Keeps the old handler so it can be put back; meanwhile any uncaught exception on this
        // thread is recorded here.
        val handler = thread.uncaughtExceptionHandler
        var crash: Throwable? = null
        thread.setUncaughtExceptionHandler { _, e -> crash = e }
        row.performClick()
        activity.supportFragmentManager.executePendingTransactions()
        (activity.supportFragmentManager.fragments.single() as DialogShowCard).dismiss()
        activity.supportFragmentManager.executePendingTransactions()
        // Runs whatever the main looper has queued, now that the dialog is already dismissed.
        shadowOf(Looper.getMainLooper()).idle()
        // Restored before the assertion, so a failure still leaves the thread's handler as it was.
        thread.uncaughtExceptionHandler = handler
        assertNull(crash)
    }

    @Test
    fun recreatedScreenNoLongerFeedsTheOldList() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Keeps the first instance's adapter to see whether it still receives data after
        // recreation.
        val oldList = controller.get().findViewById<RecyclerView>(R.id.mainRecycler).adapter!!
        controller.recreate()
        dao.insert(danishCard())
        waitUntil { rows(controller.get()).isNotEmpty() }
        // Gives any late delivery to the old list time to reach the main looper before the list is
        // checked.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, oldList.itemCount)
    }

    @Test
    fun longPressDeletesTheCard() {
        val (activity, row) = startWithSavedCard()
        row.performLongClick()

        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val delete = popup.menu.getItem(0)
        assertEquals(activity.getString(R.string.delete), delete.title)
        // Calls the popup's listener directly, as a tap on its first item would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(delete)
        waitUntil { rows(activity).isEmpty() }
        assertNull(dao.getCardByBinNullable(457173))
    }

    @Test
    fun buttonsOpenSearchAndCheck() {
        val activity = start()
        activity.findViewById<View>(R.id.mainFAB).performClick()
        assertEquals(NewSearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.mainFABCheck).performClick()
        assertEquals(CheckActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
