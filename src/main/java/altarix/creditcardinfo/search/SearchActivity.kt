/*
 * Looks up card details by BIN (the leading digits of a card number) and shows them in a result
 * card with bank, country and map details. search() checks the typed input, then runs a coroutine
 * on the IO dispatcher that first asks the Room cache and, on a miss, fetches JSON from the public
 * binlist lookup service. Parsing uses a shared Gson with a Long adapter, and every UI update is
 * posted back to the Main dispatcher. fillViews() renders the result, wires the share, map and
 * copy actions, and writes the card to the cache. Leaving the screen by Up or Back shows a loaded
 * interstitial ad, whose opening closes the activity.
 */
package altarix.creditcardinfo.search

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.net.HttpURLConnection
import java.net.URL
import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_search.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import altarix.creditcardinfo.R
import altarix.creditcardinfo.other.LongTypeAdapter
import altarix.creditcardinfo.other.dataOrQ
import altarix.creditcardinfo.other.hide
import altarix.creditcardinfo.other.isConnected
import altarix.creditcardinfo.other.launchMapIntent
import altarix.creditcardinfo.other.launchShareIntent
import altarix.creditcardinfo.other.show
import altarix.creditcardinfo.other.showToast
import altarix.creditcardinfo.other.showWithAnim
import altarix.creditcardinfo.other.toStringOrQ
import altarix.creditcardinfo.room.CacheBankModel
import altarix.creditcardinfo.room.CacheCardModel
import altarix.creditcardinfo.room.RoomDB

/**
 * Shows the search form and, once a lookup succeeds, a card with the result; the same views are
 * reused for each search.
 */
class SearchActivity : AppCompatActivity() {

    /**
     * Set in onCreate and read only in search(), which can only run after a user action, so it is
     * always initialized before use.
     */
    private lateinit var gson: Gson

    /**
     * Created and loading starts in onCreate; onOptionsItemSelected and onBackPressed both read
     * isLoaded on it.
     */
    private lateinit var interstitialAd: InterstitialAd

    /**
     * Both the keyboard Done action and the button go through the same search() path.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        initInterstitial()

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        sEditText.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    search()
                    true
                }
                else -> false
            }
        }

        sButton.setOnClickListener {
            search()
        }

        gson = GsonBuilder().apply {
            registerTypeAdapter(Long::class.java, LongTypeAdapter())
        }.create()
    }

    private fun search() {
        sEditText.clearFocus()

        // Spaces are stripped, so "4571 7360" becomes "45717360" before the checks below.
        val text: String = sEditText.text.toString().replace(" ", "")

        if (text.isBlank()) {
            showToast(getString(R.string.error_blank))
            return
        }

        // Inputs shorter than six characters, such as "12345", stop here with a toast.
        if (text.length < 6) {
            showToast(getString(R.string.error_minimum))
            return
        }

        if (!isConnected()) {
            showToast(getString(R.string.error_internet))
            return
        }

        // toInt fails for values above Int.MAX_VALUE, so "12345678901" gives null and the parse
        // error toast. Any non-digit also gives null.
        val bin: Int? = runCatching { text.toInt() }.getOrNull()

        if (bin == null) {
            showToast(getString(R.string.error_parse))
            return
        }

        // The button stays hidden until one of the completion branches below calls
        // isLoading(false) on the main thread.
        isLoading(true)

        hideKeyboard()

        // Everything in this coroutine runs off the main thread; each view change is wrapped in
        // launch(Dispatchers.Main).
        GlobalScope.launch(Dispatchers.IO) {
            val url = "https://lookup.binlist.net/$bin"

            // Serve a previously looked-up BIN from the local cache
            RoomDB.getCardsDao(applicationContext).apply {
                val cacheResponse = getCardByBinNullable(bin)

                if (cacheResponse != null) {
                    launch(Dispatchers.Main) {
                        isLoading(false)
                        fillViews(cacheResponse)
                    }
                    return@launch
                }
            }

            // Failures from building the URL or opening the connection are printed and turn into
            // null, which ends in the communication error toast below.
            val apiResponse: String? = runCatching {
                with(URL(url).openConnection() as HttpURLConnection) {
                    // If reading the body throws, for example on an error HTTP status, the format
                    // error toast is shown and the whole coroutine returns after the connection is
                    // closed.
                    val response = runCatching {
                        inputStream.bufferedReader().readText()
                    }.getOrElse {
                        launch(Dispatchers.Main) {
                            showToast(getString(R.string.error_format))
                            isLoading(false)
                        }
                        disconnect()
                        return@launch
                    }

                    disconnect()
                    response
                }
            }.getOrElse {
                it.printStackTrace()
                null
            }

            // Both a null from a failed connection and an empty body end up here.
            if (apiResponse.isNullOrBlank()) {
                launch(Dispatchers.Main) {
                    showToast(getString(R.string.error_comm))
                    isLoading(false)
                }
                return@launch
            }

            // Blank bodies were rejected above, so this receives non-empty JSON. Gson is
            // configured with LongTypeAdapter for Long fields. A body that does not fit the model
            // reads as null.
            val cacheCardModel: CacheCardModel? =
                runCatching { gson.fromJson(apiResponse, CacheCardModel::class.java) }.getOrNull()

            // Hop to the main thread because the views may only be touched there.
            launch(Dispatchers.Main) {
                if (cacheCardModel == null) {
                    showToast(getString(R.string.error_fetch))
                    isLoading(false)
                } else {
                    // bin is set from the queried number so that a later
                    // getCardByBinNullable(bin) finds this card once it is cached.
                    cacheCardModel.bin = bin
                    isLoading(false)
                    fillViews(cacheCardModel)
                }
            }
        }
    }

    /**
     * Swaps the search button for the progress indicator while a lookup is running, and swaps them
     * back when it ends.
     */
    fun isLoading(state: Boolean) {
        if (state) {
            sButton.hide()
            sProgress.show()
        } else {
            sProgress.hide()
            sButton.show()
        }
    }

    /**
     * Runs for both cached and freshly fetched cards, so a card is written to the cache again each
     * time it is shown.
     */
    fun fillViews(card: CacheCardModel) {
        dataScheme.text = card.scheme.dataOrQ()
        dataBrand.text = card.brand.dataOrQ()
        dataLength.text = card.number?.number.toStringOrQ()
        dataLuhn.text = card.number?.luhn.toStringOrQ()
        dataType.text = card.type.dataOrQ()
        dataPrepaid.text = card.prepaid.toStringOrQ()
        dataEmoji.text = card.country?.emoji.dataOrQ()
        dataCountry.text = card.country?.name.dataOrQ()
        dataNumeric.text = card.country?.numeric.toStringOrQ()
        dataAlpha2.text = card.country?.alpha2.dataOrQ()
        dataCurrency.text = card.country?.currency.toStringOrQ()

        val lat = card.country?.latitude
        val lon = card.country?.longitude

        // A missing coordinate is shown through toStringOrQ. The click handler opens the map only
        // when latitude and longitude are both present.
        dataLatLon.text = "${lat.toStringOrQ()}/${lon.toStringOrQ()}"
        dataLatLonContainer.setOnClickListener {
            if (lat != null && lon != null) it.context.launchMapIntent(lat, lon)
        }

        initBank(card.bank)

        // Hides the placeholder template and reveals the filled result card.
        sCardTemplate.hide()
        sCardContainer.showWithAnim()

        dataShareButton.setOnClickListener {
            launchShareIntent(card)
        }

        // Cache the result for later lookups
        GlobalScope.launch(Dispatchers.IO) {
            RoomDB.getCardsDao(applicationContext).insert(card)
        }
    }

    /**
     * Each of the four bank fields is shown or hidden separately, so a partial record shows only
     * the fields it has.
     */
    private fun initBank(bank: CacheBankModel?) {
        // Without bank data, every bank view is hidden.
        val bank = bank ?: CacheBankModel(null, null, null, null)

        if (bank.name == null) {
            dataBankName.visibility = View.GONE
        } else {
            // VISIBLE is set again on purpose, because an earlier search may have left this view
            // GONE.
            dataBankName.visibility = View.VISIBLE
            dataBankName.text = bank.name
        }

        if (bank.city == null) {
            dataBankCity.visibility = View.GONE
        } else {
            dataBankCity.visibility = View.VISIBLE
            dataBankCity.text = bank.city
        }

        if (bank.url == null) {
            dataBankUrl.visibility = View.GONE
        } else {
            dataBankUrl.apply {
                visibility = View.VISIBLE
                text = bank.url

                // A long press copies the raw URL to the clipboard and confirms with a toast.
                setOnLongClickListener {
                    (getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.also { manager ->
                        manager.setPrimaryClip(ClipData.newPlainText("Bank Url", bank.url))
                    }
                    showToast(getString(R.string.copied))
                    true
                }
            }
        }

        if (bank.phone == null) {
            dataBankPhone.visibility = View.GONE
        } else {
            dataBankPhone.apply {
                visibility = View.VISIBLE
                // The phone is formatted for display, but the long-press copy below stores the
                // unformatted bank.phone.
                text = PhoneNumberUtils.formatNumber(bank.phone)

                setOnLongClickListener {
                    (getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.also { manager ->
                        manager.setPrimaryClip(ClipData.newPlainText("Bank Phone", bank.phone))
                    }
                    showToast(getString(R.string.copied))
                    true
                }
            }
        }
    }

    /**
     * Hides the keyboard only when an input method is active, then drops focus from the search
     * field.
     */
    private fun hideKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.apply {
            if (isActive) {
                hideSoftInputFromWindow(
                    sEditText.windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY
                )
            }
        }

        sEditText.clearFocus()
    }

    /**
     * On every edit, afterTextChanged takes the field text, strips the spaces, parses it as an
     * Int, formats it with this pattern and writes it back into the field.
     */
    private fun initTextWatcher() {
        val formatter = DecimalFormat("0000 0000")

        sEditText.addTextChangedListener(object : TextWatcher {
            var length: Int = 0

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                sEditText.setText(
                    formatter.format(
                        sEditText.text.toString().replace(" ", "").toInt()
                    )
                )
            }
        })
    }

    /**
     * When the ad is loaded, showing it closes the screen through onAdOpened; otherwise Up calls
     * finish directly. The super result is returned in both cases.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            when {
                interstitialAd.isLoaded -> {
                    interstitialAd.show()
                }
                else -> finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun logData(data: String) {
        Log.d("cari", data)
    }

    /**
     * The listener closes the activity as soon as the ad opens, so showing the ad also means
     * leaving this screen.
     */
    private fun initInterstitial() {
        interstitialAd = InterstitialAd(this)
        interstitialAd.apply {
            adUnitId = getString(R.string.interstitial)
            loadAd(AdRequest.Builder().build())
            adListener = object : AdListener() {
                override fun onAdOpened() {
                    super.onAdOpened()
                    finish()
                }
            }
        }
    }

    /**
     * Back follows the same rule as Up: show the loaded ad, or fall back to the default back
     * behaviour.
     */
    override fun onBackPressed() {
        when {
            interstitialAd.isLoaded -> interstitialAd.show()
            else -> super.onBackPressed()
        }
    }

}
