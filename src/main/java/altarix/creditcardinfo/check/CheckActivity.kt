/*
 * Checks a card number typed into four text fields and shows whether it is valid, with an
 * interstitial ad shown when the user leaves. Callbacks set on the fields move focus forward as
 * each part is filled and backward as a part is emptied. The check button joins the four parts,
 * validates them with CreditCard, swaps the button for the result and attaches one shared
 * text-change callback to every field. The next edit hides the result, restores the button and
 * detaches those callbacks again. Back and up navigation both go through onBackPressed, which
 * shows the ad if it has loaded, and the ad's open callback finishes the activity.
 */
package altarix.creditcardinfo.check

import android.os.Bundle
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import br.com.moip.validators.CreditCard
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import kotlinx.android.synthetic.main.activity_check.*
import altarix.creditcardinfo.R
import altarix.creditcardinfo.other.hide
import altarix.creditcardinfo.other.hideKeyboard
import altarix.creditcardinfo.other.hideWithAnim
import altarix.creditcardinfo.other.show
import altarix.creditcardinfo.other.showToast
import altarix.creditcardinfo.other.showWithAnim

class CheckActivity : AppCompatActivity() {

    private lateinit var interstitialAd: InterstitialAd

    /**
     * Fires at most once per check because it clears itself from all four fields, so later typing
     * does nothing until the next check attaches it again.
     */
    private val onTextChangedAfterCheck: () -> Unit = {
        tmpCardName.hideWithAnim()
        checkResult.hideWithAnim()
        checkButton.show()

        removeAllTextChange()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check)

        tmpInputThird.enableThird()
        tmpInputFour.enableFour()

        tmpInputSecond.setImeOptions(EditorInfo.IME_ACTION_NEXT)

        initEditTextsBehavior()

        initInterstitial()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        checkButton.setOnClickListener {
            hideKeyboard(tmpInputFour)
            check()
        }
    }

    private fun check() {
        val first = tmpInputFirst.text?.toString()
        val second = tmpInputSecond.text?.toString()
        val third = tmpInputThird.text?.toString()
        val four = tmpInputFour.text?.toString()

        // Only emptiness is checked here, not length, so parts such as "4111", "1111", "1111", "1"
        // still reach CreditCard, and its isValid decides the result.
        if (!first.isNullOrEmpty() && !second.isNullOrEmpty() &&
            !third.isNullOrEmpty() && !four.isNullOrEmpty()) {

            // Parts are joined with no separators, e.g. "4111" + "1111" + "1111" + "1111" gives
            // "4111111111111111".
            val full = "$first$second$third$four"
            val creditCard = CreditCard(full)

            if (creditCard.isValid()) {
                checkResultDrawable.setImageResource(R.drawable.ic_card_valid)
                checkResultText.text = getString(R.string.card_valid)
                // The brand label is filled and shown only for a valid card.
                tmpCardName.text = creditCard.brand.name
                tmpCardName.showWithAnim()
            } else {
                checkResultDrawable.setImageResource(R.drawable.ic_card_not_valid)
                checkResultText.text = getString(R.string.card_not_valid)
            }

            checkButton.hide()
            checkResult.showWithAnim()
            // Attached only after the result is shown, so edits made before a check never trigger
            // the hide step.
            addTextChangeToAll()
        } else {
            showToast(getString(R.string.error_fields))
        }
    }

    private fun initEditTextsBehavior() {

        // A non-null argument is written into the next field before focus moves there, while null
        // only moves focus. The fourth field gets no such callback, so the forward chain stops
        // there.
        tmpInputFirst.onFourLettersProvided = {
            if (it == null) tmpInputSecond.requestLatestFocus()
            else {
                tmpInputSecond.setText(it.toString())
                tmpInputSecond.requestLatestFocus()
            }
        }

        tmpInputSecond.onFourLettersProvided = {
            if (it == null) tmpInputThird.requestLatestFocus()
            else {
                tmpInputThird.setText(it.toString())
                tmpInputThird.requestLatestFocus()
            }
        }

        // The onAllDeleted callbacks walk focus backward one field at a time. The first field has
        // none.
        tmpInputSecond.onAllDeleted = {
            tmpInputFirst.requestLatestFocus()
        }

        tmpInputThird.onFourLettersProvided = {
            if (it == null) tmpInputFour.requestLatestFocus()
            else {
                tmpInputFour.setText(it.toString())
                tmpInputFour.requestLatestFocus()
            }
        }

        tmpInputThird.onAllDeleted = {
            tmpInputSecond.requestLatestFocus()
        }

        tmpInputFour.onAllDeleted = {
            tmpInputThird.requestLatestFocus()
        }

    }

    private fun addTextChangeToAll() {
        tmpInputFirst.onTextChanged = onTextChangedAfterCheck
        tmpInputSecond.onTextChanged = onTextChangedAfterCheck
        tmpInputThird.onTextChanged = onTextChangedAfterCheck
        tmpInputFour.onTextChanged = onTextChangedAfterCheck
    }

    private fun removeAllTextChange() {
        tmpInputFirst.onTextChanged = null
        tmpInputSecond.onTextChanged = null
        tmpInputThird.onTextChanged = null
        tmpInputFour.onTextChanged = null
    }

    private fun initInterstitial() {
        interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = getString(R.string.interstitial)
        interstitialAd.loadAd(AdRequest.Builder().build())

        // Leaving the screen happens once the ad has been opened
        interstitialAd.adListener = object : AdListener() {
            override fun onAdOpened() {
                super.onAdOpened()
                // Back is intercepted while an ad is loaded, so finishing here, when the ad opens,
                // is what closes this screen in that case.
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, including the up arrow, goes through the same ad-gated back handling.
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // If the ad has not finished loading, back leaves at once without an ad.
        if (interstitialAd.isLoaded) interstitialAd.show()
        else super.onBackPressed()
    }
}
