/*
 * Looks up a card's issuer data from a six-digit prefix typed across two input fields and shows it
 * on screen. Each field's text watcher calls search() once the first holds four characters and the
 * second two. search() checks the input, then on an IO coroutine reads the Room cache by number or
 * else fetches JSON from lookup.binlist.net and parses it with gson. Results go back to the main
 * thread, where fillViews renders them and writes them to the database. isLoading(true) locks the
 * inputs during the work, and every exit path calls isLoading(false). Back navigation shows a
 * loaded interstitial ad, and opening that ad finishes the activity.
 */
package altarix.creditcardinfo.search

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.android.synthetic.main.activity_new_search.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import altarix.creditcardinfo.R
import altarix.creditcardinfo.other.InputEditText
import altarix.creditcardinfo.other.LongTypeAdapter
import altarix.creditcardinfo.other.dataOrQ
import altarix.creditcardinfo.other.disable
import altarix.creditcardinfo.other.enable
import altarix.creditcardinfo.other.hide
import altarix.creditcardinfo.other.hideKeyboard
import altarix.creditcardinfo.other.isConnected
import altarix.creditcardinfo.other.launchMapIntent
import altarix.creditcardinfo.other.launchShareIntent
import altarix.creditcardinfo.other.showToast
import altarix.creditcardinfo.other.showWithAnim
import altarix.creditcardinfo.other.startLoadingAnimation
import altarix.creditcardinfo.other.stopLoadingAnimation
import altarix.creditcardinfo.other.toStringOrQ
import altarix.creditcardinfo.room.CacheBankModel
import altarix.creditcardinfo.room.CacheCardModel
import altarix.creditcardinfo.room.RoomDB

class NewSearchActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any back press can read it in onBackPressed.
     */
    private lateinit var interstitialAd: InterstitialAd
    /**
     * Built in onCreate and used from the IO coroutine in search. Long::class.javaObjectType is
     * the boxed java.lang.Long, so the adapter covers nullable Long fields.
     */
    private lateinit var gson: Gson

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_search)

        // Starting the load here gives the ad time to be ready before the user leaves.
        initInterstitial()

        // Setup Actionbar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // A null value only moves focus. Any other value is written into the second field first,
        // and that setText also passes through the second field's text watcher.
        tmpInputFirst.onFourLettersProvided = {
            if (it == null) {
                tmpInputSecond.requestLatestFocus()
            } else {
                tmpInputSecond.setText(it.toString())
                tmpInputSecond.requestLatestFocus()
            }
        }

        tmpInputSecond.onAllDeleted = {
            tmpInputFirst.requestLatestFocus()
        }

        tmpInputSecond.onDonePressed = {
            search()
        }

        gson = GsonBuilder()
            .apply { registerTypeAdapter(Long::class.javaObjectType, LongTypeAdapter()) }
            .create()

        // Together with the second watcher, search runs when whichever field is filled last
        // completes the 4 + 2 pattern. For example, typing "4571" and then "73" triggers it from
        // the second field.
        tmpInputFirst.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (editable == null) return
                if (editable.length != 4) return
                if (tmpInputSecond.text?.length != 2) return

                search()
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
                // NA
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // NA
            }
        })

        tmpInputSecond.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (editable == null) return
                if (editable.length != 2) return
                if (tmpInputFirst.text?.length != 4) return

                search()
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
                // NA
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // NA
            }
        })

    }

    /**
     * Checks run in this order: blank, too short, no connection, not numeric. A toast reports the
     * first failure, and only input that passes all of them starts the lookup.
     */
    private fun search() {
        val first = tmpInputFirst.text?.toString()
        val second = tmpInputSecond.text?.toString()

        if (first == null || second == null) {
            showToast(getString(R.string.error_minimum))
        }

        // For example, "4571" + "73" gives "457173".
        val bin = first + second

        if (bin.isBlank()) {
            showToast(getString(R.string.error_blank))
            return
        } else if (bin.length < 6) {
            showToast(getString(R.string.error_minimum))
            return
        }

        if (!isConnected()) {
            showToast(getString(R.string.error_internet))
            return
        }

        // Rejects non-digits, such as "45a173", and values outside Int range before any network
        // work starts.
        val binInt = runCatching { bin.toInt() }
        if (binInt.isFailure) {
            showToast(getString(R.string.error_parse))
            return
        }

        // The inputs stay disabled until one of the coroutine's exit paths calls isLoading(false).
        isLoading(true)
        hideKeyboard(tmpInputSecond)

        GlobalScope.launch(Dispatchers.IO) {
            // Parsing drops leading zeros, so "012345" becomes 12345 for both the URL and the
            // cache key.
            val digits = Integer.parseInt(bin)
            val url = "https://lookup.binlist.net/$digits"

            // Check if card is already inputted in db
            val cacheCard = RoomDB.getCardsDao(applicationContext).getCardByBinNullable(digits)
            // A cache hit skips the network completely.
            if (cacheCard != null) {
                // View updates must run on the main thread. return@launch then ends the outer IO
                // coroutine after this child has been scheduled.
                launch(Dispatchers.Main) {
                    isLoading(false)
                    fillViews(cacheCard)
                }
                return@launch
            }

            // If opening the connection fails, body stays null, and the blank check below shows
            // error_comm.
            val connection = runCatching {
                URL(url).openConnection() as HttpURLConnection
            }

            var body: String? = null

            // HttpURLConnection.getInputStream throws for error statuses, which leads to the
            // failure branch. Its return@launch ends the whole coroutine, so the blank-body toast
            // is not shown as well.
            connection.onSuccess { conn ->
                runCatching {
                    conn.inputStream.bufferedReader().readText()
                }.onSuccess { text ->
                    body = text
                }.onFailure { e ->
                    e.printStackTrace()
                    launch(Dispatchers.Main) {
                        showToast(getString(R.string.error_format))
                        isLoading(false)
                    }
                    conn.disconnect()
                    return@launch
                }

                conn.disconnect()
            }.onFailure { e ->
                e.printStackTrace()
            }

            if (body.isNullOrBlank()) {
                launch(Dispatchers.Main) {
                    showToast(getString(R.string.error_comm))
                    isLoading(false)
                }
                return@launch
            }

            // A body that does not fit the model reads as null.
            val parsed: CacheCardModel? =
                runCatching { gson.fromJson(body, CacheCardModel::class.java) }.getOrNull()

            // Both outcomes clear the loading state on the main thread.
            launch(Dispatchers.Main) {
                if (parsed == null) {
                    showToast(getString(R.string.error_fetch))
                    isLoading(false)
                } else {
                    // Fill views
                    parsed.bin = digits
                    isLoading(false)
                    fillViews(parsed)
                }
            }
        }
    }

    /**
     * Must be called on the main thread because it changes views. search pairs each true with a
     * later false.
     */
    fun isLoading(state: Boolean) {
        if (state) {
            tmpInputFirst.disable()
            tmpInputSecond.disable()
            tmpSignal.startLoadingAnimation()
        } else {
            tmpInputFirst.enable()
            tmpInputSecond.enable()
            tmpSignal.stopLoadingAnimation()
        }
    }

    /**
     * Used for both cached and freshly fetched results. Nullable fields go through the dataOrQ and
     * toStringOrQ helpers, so a missing value never leaves the views unset.
     */
    fun fillViews(data: CacheCardModel) {
        dataScheme.text = data.scheme.dataOrQ()
        dataBrand.text = data.brand.dataOrQ()
        dataLength.text = data.number?.number.toStringOrQ()
        dataLuhn.text = data.number?.luhn.toStringOrQ()
        dataType.text = data.type.dataOrQ()
        dataPrepaid.text = data.prepaid.toStringOrQ()
        dataEmoji.text = data.country?.emoji.dataOrQ()
        dataCountry.text = data.country?.name.dataOrQ()
        dataNumeric.text = data.country?.numeric.toStringOrQ()
        dataAlpha2.text = data.country?.alpha2.dataOrQ()
        dataCurrency.text = data.country?.currency.toStringOrQ()
        val lat = data.country?.latitude
        val lon = data.country?.longitude
        dataLatLon.text = lat.toStringOrQ() + "/" + lon.toStringOrQ()

        // Captures this result's coordinates and replaces the listener from any earlier result.
        // The click does nothing unless both coordinates exist.
        dataLatLonContainer.setOnClickListener {
            if (lat != null && lon != null) {
                it.context.launchMapIntent(lat, lon)
            }
        }

        initBank(data.bank)

        // Alter view visibilities
        sCardTemplate.hide()
        sCardContainer.showWithAnim()

        // let shareButton share data if pressed
        dataShareButton.setOnClickListener {
            launchShareIntent(data)
        }

        // Add data to db
        GlobalScope.launch(Dispatchers.IO) {
            RoomDB.getCardsDao(applicationContext).insert(data)
        }

    }

    /**
     * A null bank hides all bank views. A null field hides only its own view; a present one shows
     * it.
     */
    private fun initBank(bank: CacheBankModel?) {
        val bank = bank ?: CacheBankModel(null, null, null, null)

        if (bank.name == null) {
            dataBankName.visibility = View.GONE
        } else {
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

                // The as? cast yields null if the service is not a ClipboardManager, and then
                // nothing is copied. Returning true consumes the long click.
                setOnLongClickListener {
                    (getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)
                        ?.setPrimaryClip(ClipData.newPlainText("Bank Url", bank.url))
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
                // Only the displayed text is formatted. The clipboard receives the raw bank.phone.
                text = PhoneNumberUtils.formatNumber(bank.phone)

                setOnLongClickListener {
                    (getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)
                        ?.setPrimaryClip(ClipData.newPlainText("Bank Phone", bank.phone))
                    showToast(getString(R.string.copied))
                    true
                }
            }
        }

    }

    /**
     * Finishing in onAdOpened means the ad replaces the normal back navigation and the activity
     * closes behind it.
     */
    private fun initInterstitial() {
        interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = getString(R.string.interstitial)
        interstitialAd.loadAd(AdRequest.Builder().build())
        interstitialAd.adListener = object : AdListener() {
            override fun onAdOpened() {
                super.onAdOpened()
                finish()
            }
        }
    }

    // region Search Menu
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any other item, including the up button, goes through onBackPressed, so it may show the
        // ad.
        if (item.itemId == R.id.action_search) {
            search()
        } else {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // When the ad shows, the activity is finished by the ad listener rather than by
        // super.onBackPressed.
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
        } else {
            super.onBackPressed()
        }
    }

    // endregion
}
