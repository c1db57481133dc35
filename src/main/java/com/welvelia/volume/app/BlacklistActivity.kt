/*
 * Shows a list of app cards where a checked card marks its package as blacklisted, stored as the
 * "blacklist" string set in the default shared preferences. onCreate reads the stored set, gives
 * the adapter a mutable copy of it, shows the progress bar and runs BlacklistLoader on AsyncTask's
 * background executor. Each bound row gets a BlacklistClickListener that holds the adapter, the
 * row's holder and its item. onPause writes the adapter's set back unless back was pressed, and
 * skips the write when nothing changed.
 */
package com.welvelia.volume.app

import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gdpr.check.AppUtils
import app.settings.ui.BlacklistClickListener
import app.settings.ui.BlacklistLoader
import com.google.android.material.card.MaterialCardView
import com.logic.ultravolumepro.R

class BlacklistActivity : AppCompatActivity() {
    /**
     * onBackPressed sets this, and onPause reads it to decide whether to save.
     */
    var backPressed = false
    lateinit var persistedBlacklist: Set<String>

    override fun onBackPressed() {
        super.onBackPressed()
        backPressed = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blacklist)
        AppUtils.setSystemBarsColor(this)

        findViewById<View>(R.id.close_icon).setOnClickListener { finishAfterTransition() }

        // The !! holds only because a non-null default set is passed for a missing key.
        persistedBlacklist =
            PreferenceManager.getDefaultSharedPreferences(this).getStringSet("blacklist", LinkedHashSet())!!

        findViewById<RecyclerView>(R.id.apps_list).adapter =
            AppListAdapter(arrayListOf(), persistedBlacklist.toMutableSet())
        findViewById<RecyclerView>(R.id.apps_list).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<ContentLoadingProgressBar>(R.id.loading_progress).show()

        AsyncTask.execute(BlacklistLoader(this));
    }

    override fun onPause() {
        super.onPause()
        // Leaving via back skips saving the blacklist
        if (!backPressed) {
            val adapter = findViewById<RecyclerView>(R.id.apps_list).adapter as AppListAdapter
            val newBlacklist = adapter.blacklist
            // Set equality ignores order, so checking an app and then unchecking it counts as no
            // change and writes nothing.
            if (persistedBlacklist == newBlacklist) return
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putStringSet("blacklist", newBlacklist)
                .apply()
            // A copy is stored so later taps, which mutate the adapter's set, cannot alter this
            // baseline.
            persistedBlacklist = newBlacklist.toSet()
        }
    }

    data class AppListItem(val packageName: String?, val appName: String?, val icon: Drawable?)

    class AppListAdapter(val items: MutableList<AppListItem>, val blacklist: MutableSet<String>) :
        RecyclerView.Adapter<AppListAdapter.AppViewHolder>() {

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
            val item = items[position]
            holder.appIcon.setImageDrawable(item.icon)
            holder.appName.text = item.appName
            (holder.itemView as MaterialCardView).isChecked =
                item.packageName in blacklist
            holder.itemView.setOnClickListener(
                BlacklistClickListener(
                    this,
                    holder,
                    item
                )
            )
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
            return AppViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.blacklist_item, parent, false)
            )
        }

        class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val appIcon = itemView.findViewById<ImageView>(R.id.app_icon)
            val appName = itemView.findViewById<TextView>(R.id.app_name)
        }
    }
}
