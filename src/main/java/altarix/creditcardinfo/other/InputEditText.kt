/*
 * An edit field for one four-character block of a split entry, which reports events to callbacks
 * set by its owner. It reports when the field reaches four characters and when it is emptied. It
 * also reports every text change, and the GO editor action. With these callbacks the owner can
 * move focus between blocks and forward a key typed into a full block. enableThird and enableFour
 * switch a block to numeric input, and only enableFour's IME_ACTION_GO leads to onDonePressed.
 */
package altarix.creditcardinfo.other

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo

import androidx.appcompat.widget.AppCompatEditText

import altarix.creditcardinfo.R

class InputEditText : AppCompatEditText {

    constructor(context: Context) : super(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, R.attr.editTextStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) : super(context, attrs, defStyle)

    var onDonePressed: (() -> Unit)? = null
    var onAllDeleted: (() -> Unit)? = null
    // Receives the typed character when a key is pressed on a full field, or null when the field fills up
    var onFourLettersProvided: ((nextChar: Char?) -> Unit)? = null
    var onTextChanged: (() -> Unit)? = null

    override fun onTextChanged(text: CharSequence?,
                               start: Int,
                               lengthBefore: Int,
                               lengthAfter: Int
    ) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Checks run in this order, full then empty, and the general onTextChanged callback always
        // runs last.
        if (text?.length == 4) onFourLettersProvided?.invoke(null)
        if (text?.length == 0) onAllDeleted?.invoke()
        onTextChanged?.invoke()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // Delete on an already empty field changes no text, so onTextChanged would not fire; this
        // reports the emptiness again so the owner can step back a block.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (text?.length == 0) onAllDeleted?.invoke()
        }
        // unicodeChar is 0 for non-character keys such as arrows, so only printable keys are
        // forwarded while the field already holds four characters.
        if (event != null && event.unicodeChar != 0 && text?.length == 4) {
            onFourLettersProvided?.invoke(event.unicodeChar.toChar())
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onEditorAction(actionCode: Int) {
        if (actionCode == EditorInfo.IME_ACTION_GO)
            onDonePressed?.invoke()
        super.onEditorAction(actionCode)
    }

    /**
     * Puts the caret after the last character, so new input appends instead of inserting.
     */
    fun requestLatestFocus() {
        requestFocus()
        setSelection(this.text?.length ?: 0)
    }

    fun enableThird() {
        hint = "9123"
        inputType = InputType.TYPE_CLASS_NUMBER
        isEnabled = true
        imeOptions = EditorInfo.IME_ACTION_NEXT
        setBackgroundResource(R.drawable.abc_edit_text_material)
    }

    fun enableFour() {
        hint = "4567"
        inputType = InputType.TYPE_CLASS_NUMBER
        isEnabled = true
        imeOptions = EditorInfo.IME_ACTION_GO
        setBackgroundResource(R.drawable.abc_edit_text_material)
    }
}
