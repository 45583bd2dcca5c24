/*
 * Drives CheckActivity in Robolectric through its four input fields, which take four digits each.
 * Digits go in as key presses to the focused field, and the check button is clicked. The tests
 * then run the main looper until the result shows and read its image, text and card name. They
 * cover a valid and a not-valid number, the toast for an unfilled field, the reset on the first
 * edit after a result, focus moving between fields, and leaving by back or up.
 */
package altarix.creditcardinfo.check

import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import altarix.creditcardinfo.R
import altarix.creditcardinfo.main.MainActivity
import altarix.creditcardinfo.newDatabase
import altarix.creditcardinfo.other.InputEditText
import altarix.creditcardinfo.type
import altarix.creditcardinfo.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CheckActivityTest {

    private val fields = listOf(R.id.tmpInputFirst, R.id.tmpInputSecond, R.id.tmpInputThird, R.id.tmpInputFour)

    /**
     * Focus goes to the first field because type() sends keys to whichever view has the focus.
     */
    private fun start(): CheckActivity =
        Robolectric.buildActivity(CheckActivity::class.java).setup().get()
            .apply { findViewById<View>(R.id.tmpInputFirst).requestFocus() }

    private fun CheckActivity.visibility(id: Int) = findViewById<View>(id).visibility

    /** Types the number, presses the check button and lets the result's animation run. */
    private fun CheckActivity.check(number: String) {
        type(this, number)
        findViewById<View>(R.id.checkButton).performClick()
        waitUntil { visibility(R.id.checkResult) == View.VISIBLE }
    }

    @Test
    fun checkShowsValidWithBrandOrNotValid() {
        newDatabase()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The activity is built from the intent that MainActivity's check button started, so the
        // path a user takes is covered too.
        main.findViewById<View>(R.id.mainFABCheck).performClick()
        val activity = Robolectric.buildActivity(CheckActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().get().apply { findViewById<View>(R.id.tmpInputFirst).requestFocus() }
        // 4111111111111111 passes the Luhn sum, while 1234123412341234 sums to 56 and fails it.
        // The test expects the valid result for the first and the not-valid result for the second.
        activity.check("4111111111111111")
        assertEquals(R.drawable.ic_card_valid,
            shadowOf(activity.findViewById<ImageView>(R.id.checkResultDrawable).drawable).createdFromResId)
        assertEquals(activity.getString(R.string.card_valid), activity.findViewById<TextView>(R.id.checkResultText).text)
        assertEquals("VISA", activity.findViewById<TextView>(R.id.tmpCardName).text)
        assertEquals(View.VISIBLE, activity.visibility(R.id.tmpCardName))
        assertEquals(View.INVISIBLE, activity.visibility(R.id.checkButton))

        val rejected = start()
        rejected.check("1234123412341234")
        assertEquals(R.drawable.ic_card_not_valid,
            shadowOf(rejected.findViewById<ImageView>(R.id.checkResultDrawable).drawable).createdFromResId)
        assertEquals(rejected.getString(R.string.card_not_valid), rejected.findViewById<TextView>(R.id.checkResultText).text)
        assertEquals(View.INVISIBLE, rejected.visibility(R.id.tmpCardName))
    }

    @Test
    fun emptyFieldToastsAndShowsNoResult() {
        val activity = start()
        // Twelve digits fill the first three fields and leave the fourth empty.
        type(activity, "411111111111")
        activity.findViewById<View>(R.id.checkButton).performClick()
        assertEquals(activity.getString(R.string.error_fields), ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, activity.visibility(R.id.checkResult))
        assertEquals(View.VISIBLE, activity.visibility(R.id.checkButton))
    }

    @Test
    fun firstEditAfterResultResetsTheScreenOnce() {
        val activity = start()
        activity.check("4111111111111111")
        // A single delete key is the first edit after the result.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        waitUntil { activity.visibility(R.id.checkResult) == View.INVISIBLE }
        assertEquals(View.INVISIBLE, activity.visibility(R.id.tmpCardName))
        assertEquals(View.VISIBLE, activity.visibility(R.id.checkButton))
        // Every field's text listener has been cleared, so later edits no longer reset the screen:
        // the reset happens once.
        assertTrue(fields.all { activity.findViewById<InputEditText>(it).onTextChanged == null })
    }

    @Test
    fun fieldsChainFocusOnAndBackAndCarryAKey() {
        val activity = start()
        fun field(index: Int) = activity.findViewById<InputEditText>(fields[index])
        // Four digits fill the first field and move the focus on.
        type(activity, "4111")
        assertTrue(field(1).isFocused)
        // Eight more digits fill the second and third fields and leave the focus on the fourth.
        type(activity, "22223333")
        assertTrue(field(3).isFocused)

        field(0).requestFocus()
        // A key typed into the full first field is carried to the next field, whose old 2222 is
        // replaced by 5, and the focus moves there.
        type(activity, "5")
        assertEquals("5", field(1).text.toString())
        assertTrue(field(1).isFocused)

        field(3).requestFocus()
        // Delete in the empty fourth field steps the focus back to the third.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertTrue(field(2).isFocused)
    }

    @Test
    fun backAndUpLeaveWithoutALoadedAd() {
        val back = start()
        back.onBackPressed()
        assertTrue(back.isFinishing)
        val up = start()
        shadowOf(up).clickMenuItem(android.R.id.home)
        assertTrue(up.isFinishing)
    }
}
