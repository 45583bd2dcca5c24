/*
 * Loads one cached card record by its bin from the Room database and shows it in a dialog.
 * getInstance stores the bin in the arguments bundle, and the lazy bin property reads it back.
 * onViewCreated queries the DAO in a coroutine and passes the result to fillViews, which then
 * hands the bank part to initBank. Card and country fields go through dataOrQ or toStringOrQ
 * before display, while absent bank fields have their views hidden.
 */
package altarix.creditcardinfo.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

import altarix.creditcardinfo.R
import altarix.creditcardinfo.other.dataOrQ
import altarix.creditcardinfo.other.launchMapIntent
import altarix.creditcardinfo.other.launchShareIntent
import altarix.creditcardinfo.other.setTextWithAnimation
import altarix.creditcardinfo.other.showToast
import altarix.creditcardinfo.other.toStringOrQ
import altarix.creditcardinfo.room.CacheBankModel
import altarix.creditcardinfo.room.CacheCardModel
import altarix.creditcardinfo.room.RoomDB

class DialogShowCard : DialogFragment() {
    companion object {
        private const val ARG_BIN = "bin"
        /**
         * Putting the bin in the arguments bundle, not a constructor parameter, keeps it available
         * when Android recreates the fragment through its no-argument constructor.
         */
        fun getInstance(bin: Int): DialogShowCard {
            val dialog = DialogShowCard()
            val bundle = Bundle()
            bundle.putInt(ARG_BIN, bin)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Lazy, so arguments are read on first use after creation. Both a missing bundle and a missing
     * key give 0.
     */
    private val bin: Int by lazy { arguments?.getInt(ARG_BIN) ?: 0 }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.card_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The coroutine is tied to the view, so it is cancelled when the dialog closes.
        viewLifecycleOwner.lifecycleScope.launch {
            // The application context keeps the database lookup independent of the dialog's
            // activity. The result goes straight to fillViews, which takes a non-null
            // CacheCardModel.
            val data = RoomDB.getCardsDao(requireContext().applicationContext)
                .getCardByBin(bin)
            // Runs only after the query returns, so every view lookup in fillViews happens once
            // data exists.
            fillViews(data)
        }
    }

    private fun fillViews(data: CacheCardModel) {
        requireView().findViewById<TextView>(R.id.dataScheme).setTextWithAnimation(data.scheme.dataOrQ())
        requireView().findViewById<TextView>(R.id.dataBrand).setTextWithAnimation(data.brand.dataOrQ())
        requireView().findViewById<TextView>(R.id.dataLength)
            .setTextWithAnimation(data.number?.number.toStringOrQ())
        requireView().findViewById<TextView>(R.id.dataLuhn)
            .setTextWithAnimation(data.number?.luhn.toStringOrQ())

        requireView().findViewById<TextView>(R.id.dataType).setTextWithAnimation(data.type.dataOrQ())
        requireView().findViewById<TextView>(R.id.dataPrepaid)
            .setTextWithAnimation(data.prepaid.toStringOrQ())

        requireView().findViewById<TextView>(R.id.dataEmoji)
            .setTextWithAnimation(data.country?.emoji.dataOrQ())
        requireView().findViewById<TextView>(R.id.dataCountry)
            .setTextWithAnimation(data.country?.name.dataOrQ())
        requireView().findViewById<TextView>(R.id.dataNumeric)
            .setTextWithAnimation(data.country?.numeric.toStringOrQ())
        requireView().findViewById<TextView>(R.id.dataAlpha2)
            .setTextWithAnimation(data.country?.alpha2.dataOrQ())
        requireView().findViewById<TextView>(R.id.dataCurrency)
            .setTextWithAnimation(data.country?.currency.toStringOrQ())

        // Captured as locals so the click listener below uses the same values that were displayed.
        val latitude = data.country?.latitude
        val longitude = data.country?.longitude
        requireView().findViewById<TextView>(R.id.dataLatLon)
            .setTextWithAnimation(latitude.toStringOrQ() + "/" + longitude.toStringOrQ())
        requireView().findViewById<LinearLayout>(R.id.dataLatLonContainer).setOnClickListener {
            // A click does nothing unless both coordinates are present.
            if (latitude != null && longitude != null)
                it.context.launchMapIntent(latitude, longitude)
        }

        // A null bank leaves all bank views exactly as inflated. Only individual null fields get
        // hidden.
        initBank(data.bank)

        requireView().findViewById<ImageButton>(R.id.dataShareButton).setOnClickListener {
            // If the fragment is detached when the button is clicked, context is null and nothing
            // is shared.
            context?.launchShareIntent(data)
        }
    }

    private fun initBank(data: CacheBankModel?) {
        if (data == null)
            return
        // Each of name, city, url and phone follows the same rule: show the value if non-null,
        // otherwise set its view to GONE.
        data.name?.let { name ->
            requireView().findViewById<TextView>(R.id.dataBankName).setTextWithAnimation(name)
        } ?: run {
            requireView().findViewById<TextView>(R.id.dataBankName).setVisibility(View.GONE)
        }
        data.city?.let { city ->
            requireView().findViewById<TextView>(R.id.dataBankCity).setTextWithAnimation(city)
        } ?: run {
            requireView().findViewById<TextView>(R.id.dataBankCity).setVisibility(View.GONE)
        }
        data.url?.let { url ->
            requireView().findViewById<TextView>(R.id.dataBankUrl).apply {
                setTextWithAnimation(url)
                // A long press copies the raw URL to the clipboard and shows a toast. Returning
                // true consumes the event, so no normal click follows.
                setOnLongClickListener {
                    ((context?.getSystemService(Context.CLIPBOARD_SERVICE)) as? ClipboardManager)
                        ?.setPrimaryClip(ClipData.newPlainText("Bank Url", data.url))
                    context?.showToast(getString(R.string.copied))
                    return@setOnLongClickListener true
                }
            }
        } ?: run {
            requireView().findViewById<TextView>(R.id.dataBankUrl).setVisibility(View.GONE)
        }
        data.phone?.let { phone ->
            requireView().findViewById<TextView>(R.id.dataBankPhone).apply {
                // The displayed text is the formatted number, but the long-press handler below
                // copies the unformatted phone string.
                setTextWithAnimation(PhoneNumberUtils.formatNumber(phone))
                setOnLongClickListener {
                    ((context?.getSystemService(Context.CLIPBOARD_SERVICE)) as? ClipboardManager)
                        ?.setPrimaryClip(ClipData.newPlainText("Bank Phone", data.phone))
                    context?.showToast(getString(R.string.copied))
                    return@setOnLongClickListener true
                }
            }
        } ?: run {
            requireView().findViewById<TextView>(R.id.dataBankPhone).setVisibility(View.GONE)
        }
    }
}
