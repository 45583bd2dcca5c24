/*
 * Builds the main screen: it starts mobile ads at low volume, loads a banner, and fills a
 * RecyclerView through MainAdapter from a Room DAO flow collected on the activity's lifecycle
 * scope. A tap on a row opens DialogShowCard for that bin. A long press opens a one-item popup
 * that deletes the bin in a background coroutine, and the list changes only when the flow emits
 * again. Two buttons open the search and check screens.
 */
package altarix.creditcardinfo.main

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import altarix.creditcardinfo.R
import altarix.creditcardinfo.check.CheckActivity
import altarix.creditcardinfo.room.RoomDB
import altarix.creditcardinfo.search.NewSearchActivity

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        //анонс рекламы
        MobileAds.initialize(this)
        // Ads play sound at one tenth of the app volume, on MobileAds' 0 to 1 scale.
        MobileAds.setAppVolume(0.1f)
        //загрузка рекламы
        findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())
        // The handlers below are read when a row is clicked, not when it is bound, so setting them
        // after the adapter is attached still takes effect.
        val adapter = MainAdapter()

        findViewById<RecyclerView>(R.id.mainRecycler).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.mainRecycler).addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )
        findViewById<RecyclerView>(R.id.mainRecycler).adapter = adapter
        //слушатели на нажатие для удаления
        adapter.onLongClick = { bin, view ->
            val popUp = PopupMenu(this, view)
            popUp.menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, getString(R.string.delete))
            popUp.setOnMenuItemClickListener {
                // The delete runs off the main thread in GlobalScope, so it is not cancelled if
                // the activity is destroyed.
                GlobalScope.launch {
                    RoomDB.getCardsDao(applicationContext).deleteByBin(bin)
                }
                // Returning true marks the menu click as handled.
                true
            }
            popUp.show()
        }
        //слушатель для вывода подробной инфы
        adapter.onClick = {
            DialogShowCard.getInstance(it).show(supportFragmentManager, null)
        }

        //загрузка данных из локальной базы
        lifecycleScope.launch(Dispatchers.Main) {
            // flowOn moves the query to IO, while collect stays on Main, so addData always touches
            // the adapter on the UI thread.
            RoomDB.getCardsDao(applicationContext).getDataForList().flowOn(
                Dispatchers.IO
            )
                .collect {
                    // A null emission becomes an empty list and clears every row.
                    adapter.addData(it.orEmpty())
                }
        }
        //слушатель перехода к окну поиска
        findViewById<ImageView>(R.id.mainFAB).setOnClickListener {
            startActivity(Intent(this, NewSearchActivity::class.java))
        }
        //слушатель перехода к окну проверки
        findViewById<ImageView>(R.id.mainFABCheck).setOnClickListener {
            startActivity(Intent(this, CheckActivity::class.java))
        }
    }
}
