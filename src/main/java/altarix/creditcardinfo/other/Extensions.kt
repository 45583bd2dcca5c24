/*
 * Null-tolerant helpers for views, contexts, strings and image tints used across the app. View
 * helpers switch visibility, fade alpha and toggle enabled state. Context helpers check
 * connectivity, show toasts, hide the keyboard and launch map or share intents; the share text is
 * built only from the card fields that are non-null. The loading tint animation keeps its animator
 * in a view tag, so stopLoadingAnimation can only cancel an animation started by
 * startLoadingAnimation on the same ImageView.
 */
package altarix.creditcardinfo.other

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.animation.addListener
import androidx.core.content.ContextCompat

import altarix.creditcardinfo.R
import altarix.creditcardinfo.room.CacheCardModel

/**
 * Uses INVISIBLE rather than GONE, so the view keeps its layout space.
 */
fun View?.hide() {
    this?.visibility = View.INVISIBLE
}

fun View?.show() {
    this?.visibility = View.VISIBLE
}

/**
 * Alpha stays at 0 after the fade, so a later plain show() leaves the view transparent;
 * showWithAnim resets alpha to 1.
 */
fun View?.hideWithAnim() {
    ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f).apply {
        duration = 1000
        addListener(onEnd = {
            this@hideWithAnim.hide()
        })
        start()
    }
}

/**
 * Visibility is set when the animation starts, so the view is visible while alpha rises from 0
 * over 300 ms.
 */
fun View?.showWithAnim() {
    ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f).apply {
        duration = 300
        addListener(onStart = {
            this@showWithAnim.show()
        })
        start()
    }
}

/**
 * Returns false when there is no active network, not only when the active one is disconnected.
 */
fun Context.isConnected(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    return activeNetworkInfo != null && activeNetworkInfo.isConnected
}

fun Context.showToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

/**
 * Null gives "?"; otherwise only the first character is upper-cased, e.g. "visa" gives "Visa", and
 * "" stays "".
 */
fun String?.dataOrQ() = this?.capitalize() ?: "?"

/**
 * Unlike dataOrQ, a blank result also gives "?": null or "  " gives "?", and 42 gives "42".
 */
fun Any?.toStringOrQ(): String =
    if (this == null || this.toString().isBlank()) "?" else this.toString().capitalize()

/**
 * The coordinates are whole numbers, so lat 56 and lon 10 produce the URI "geo:56, 10".
 */
fun Context?.launchMapIntent(lat: Long, lon: Long) {
    this?.startActivity(Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse("geo:$lat, $lon")
    })
}

/**
 * Does nothing on a null context. Each section is added only when its field is non-null, one
 * "label: value" line each, e.g. scheme "visa" adds "<scheme_network>: visa\n".
 */
fun Context?.launchShareIntent(card: CacheCardModel) {
    if (this == null) return
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        val builder = StringBuilder()
        card.scheme?.let {
            builder.append(getString(R.string.scheme_network))
            builder.append(": ")
            builder.append(card.scheme)
            builder.append("\n")
        }
        card.brand?.let {
            builder.append(getString(R.string.brand))
            builder.append(": ")
            builder.append(card.brand)
            builder.append("\n")
        }
        // Both number and luhn must be present; the number value is printed under the length
        // label.
        if (card.number?.number != null && card.number?.luhn != null) {
            builder.append(getString(R.string.card_number))
            builder.append("\n")
            builder.append(getString(R.string.length))
            builder.append(": ")
            builder.append(card.number!!.number!!.toInt())
            builder.append("\n")
            builder.append(getString(R.string.luhn))
            builder.append(": ")
            builder.append(card.number!!.luhn!!)
            builder.append("\n")
        }
        card.type?.let {
            builder.append(getString(R.string.type))
            builder.append(": ")
            builder.append(card.type)
            builder.append("\n")
        }
        card.prepaid?.let {
            builder.append(getString(R.string.prepaid))
            builder.append(": ")
            builder.append(card.prepaid!!)
            builder.append("\n")
        }
        // A bare country heading is written first, then one line per non-null country field.
        if (card.country != null) {
            builder.append(getString(R.string.country))
            builder.append("\n")
            card.country!!.emoji?.let {
                builder.append(getString(R.string.emoji))
                builder.append(": ")
                builder.append(card.country!!.emoji)
                builder.append("\n")
            }
            card.country!!.name?.let {
                builder.append(getString(R.string.country))
                builder.append(": ")
                builder.append(card.country!!.name)
                builder.append("\n")
            }
            card.country!!.numeric?.let {
                builder.append(getString(R.string.numeric))
                builder.append(": ")
                builder.append(card.country!!.numeric!!.toInt())
                builder.append("\n")
            }
            card.country!!.alpha2?.let {
                builder.append(getString(R.string.code))
                builder.append(": ")
                builder.append(card.country!!.alpha2)
                builder.append("\n")
            }
            card.country!!.currency?.let {
                builder.append(getString(R.string.currency))
                builder.append(": ")
                builder.append(card.country!!.currency)
                builder.append("\n")
            }
            if (card.country!!.latitude != null && card.country!!.longitude != null) {
                builder.append(getString(R.string.lat_lon))
                builder.append(": ")
                builder.append("${card.country!!.latitude}/${card.country!!.longitude}")
                builder.append("\n")
            }
        }
        // Bank fields are joined with ", " after each of name, city and url; phone has no
        // separator, so a null phone leaves the text ending in ", ".
        card.bank?.let {
            builder.append(getString(R.string.bank))
            builder.append(": ")
            card.bank!!.name?.let {
                builder.append(card.bank!!.name)
                builder.append(", ")
            }
            card.bank!!.city?.let {
                builder.append(card.bank!!.city)
                builder.append(", ")
            }
            card.bank!!.url?.let {
                builder.append(card.bank!!.url)
                builder.append(", ")
            }
            card.bank!!.phone?.let {
                builder.append(card.bank!!.phone)
            }
        }
        putExtra(Intent.EXTRA_TEXT, builder.toString())
    }
    startActivity(intent)
}

/**
 * HIDE_IMPLICIT_ONLY hides the keyboard only when it was not shown explicitly; a null context does
 * nothing.
 */
fun Context?.hideKeyboard(view: View) {
    val imm: InputMethodManager? =
        this?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY)
}

fun log(data: String) {
    Log.d("binsearch", data)
}

/**
 * ArgbEvaluator blends each colour channel separately across the base colour, red, magenta and
 * blue. Each cycle takes 1000 ms and repeats until cancelled.
 */
fun ImageView.startLoadingAnimation() {
    val anim = ObjectAnimator.ofInt(
        this,
        "colorFilter",
        ContextCompat.getColor(context, R.color.tmp_text_color),
        Color.RED,
        Color.MAGENTA,
        Color.BLUE
    ).apply {
        setEvaluator(ArgbEvaluator())
        duration = 1000
        repeatCount = ObjectAnimator.INFINITE
        start()
    }
    // Kept on the view so stopLoadingAnimation can cancel it
    setTag(R.id.loadinAnim, anim)
}

/**
 * If no animator is stored in the tag, cancel is skipped. The tint then eases back to the base
 * colour over 200 ms.
 */
fun ImageView.stopLoadingAnimation() {
    (getTag(R.id.loadinAnim) as? ObjectAnimator)?.cancel()
    ObjectAnimator.ofInt(
        this,
        "colorFilter",
        ContextCompat.getColor(context, R.color.tmp_text_color)
    ).apply {
        setEvaluator(ArgbEvaluator())
        duration = 200
        start()
    }
}

fun View?.disable() {
    this?.apply { isEnabled = false }
}

fun View?.enable() {
    this?.apply { isEnabled = true }
}

@Suppress("unused")
fun TextView.setTextWithAnimation(newText: String) {
    val fadeOutAnim = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f).apply {
        addListener(onEnd = {
            ObjectAnimator.ofFloat(this@setTextWithAnimation, View.ALPHA, 0f, 1f).apply {
                duration = 150
                addListener(onStart = { this@setTextWithAnimation.text = newText })
                start()
            }
        })
    }
    fadeOutAnim.duration = 150
    fadeOutAnim.start()
}
