/*
 * Shows a list of ShortCardCache rows, each with its bin split into blocks of four characters and
 * its scheme capitalized. addData replaces the whole list and redraws it. Taps and long presses
 * pass the row's bin to the onClick and onLongClick callbacks set by the owner. Rows with a null
 * bin ignore both.
 */
package altarix.creditcardinfo.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import altarix.creditcardinfo.R
import altarix.creditcardinfo.room.ShortCardCache

class MainAdapter : RecyclerView.Adapter<MainAdapter.MainVH>() {
    /**
     * This list is only ever swapped whole, never changed in place.
     */
    private var data = listOf<ShortCardCache>()
    var onLongClick: ((Int, View) -> Unit)? = null
    var onClick: ((Int) -> Unit)? = null

    fun addData(newData: List<ShortCardCache>) {
        data = newData
        // The whole list is redrawn, because there is no per-item diff.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainVH {
        return MainVH(
            LayoutInflater.from(parent.context).inflate(
                R.layout.rv_main_item,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MainVH, position: Int) {
        holder.bind(position)
    }

    inner class MainVH(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(pos: Int) {
            val cache = data[pos]
            var sBin = cache.bin.toString()
            // Each run of four characters gets a space appended: 45717360 becomes "4571 7360 ",
            // and 457173 becomes "4571 73".
            val pattern = Regex("....")
            //разметка бина
            if (sBin.length > 4) {
                sBin = pattern.replace(sBin) {
                    "${it.value} "
                }
            }
            view.findViewById<TextView>(R.id.rvMainBin).text = sBin
            view.findViewById<TextView>(R.id.rvMainScheme).text =
                cache.scheme?.capitalize() ?: ""
            //срабатывание листенеров
            view.setOnClickListener {
                val bin = cache.bin ?: return@setOnClickListener
                onClick?.invoke(bin)
            }
            view.setOnLongClickListener {
                // Returns true even when the bin is null, so the long press is always consumed and
                // no plain click follows.
                val bin = cache.bin ?: return@setOnLongClickListener true
                onLongClick?.invoke(bin, it)
                return@setOnLongClickListener true
            }
        }
    }
}
