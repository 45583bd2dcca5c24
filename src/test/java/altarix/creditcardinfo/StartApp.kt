package altarix.creditcardinfo

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import altarix.creditcardinfo.main.MainActivity
import binlist.BinlistStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: starts the lookup stand-in, launches the app's launcher activity in
 * Robolectric and prints what its screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        BinlistStub.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // about a second of the main looper, for the saved list's first query to arrive
        var waited = 0
        // Each pass idles the looper for 100 ms, and the condition is checked first, so 10 passes
        // give about one second of looper time.
        waitUntil { ++waited > 10 }
        println("== ${activity.javaClass.simpleName}")
        show(activity.findViewById(android.R.id.content), "")
    }

    private fun show(view: View, indent: String) {
        // Hidden and gone views are skipped, and so are all their children.
        if (view.visibility != View.VISIBLE) return
        // Views without an id (View.NO_ID is -1) print without a name, because
        // getResourceEntryName would throw on them.
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        val what = when (view) {
            is RecyclerView -> "${view.adapter?.itemCount} rows"
            is TextView -> "\"${view.text}\""
            else -> ""
        }
        println("$indent${view.javaClass.simpleName} $id $what".trimEnd())
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it), "$indent  ") }
    }
}
