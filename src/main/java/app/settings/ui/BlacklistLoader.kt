/*
 * Builds the blacklist screen's app list. run asks the package manager for launcher activities and
 * loads each one's label and icon on whatever thread runs it. It then sorts the list by label and
 * posts to the RecyclerView, so the adapter's items are appended and the progress bar is hidden on
 * the UI thread. Each run appends, so a second run lists every app twice.
 */
package app.settings.ui

import android.content.Intent
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.logic.ultravolumepro.R
import com.welvelia.volume.app.BlacklistActivity

class BlacklistLoader(val activity: BlacklistActivity) : Runnable{
    override fun run() {
        val pm = activity.packageManager
        // Yields one entry per launcher activity, so a package with two launcher activities
        // appears twice.
        val apps = pm.queryIntentActivities(Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER), 0)
        val appList = ArrayList<BlacklistActivity.AppListItem>(apps.size)
        for (appInfo in apps) {
            appList.add(BlacklistActivity.AppListItem(
                    appInfo.activityInfo.packageName,
                    appInfo.loadLabel(pm).toString(),
                    appInfo.loadIcon(pm)))
        }
        // The default String order is case-sensitive, so "apple" sorts after "Zebra".
        if (appList.size > 1) {
            appList.sortBy { it.appName }
        }
        // List fill, progress bar and adapter refresh run on the list's UI thread.
        activity.findViewById<RecyclerView>(R.id.apps_list).post {
            (activity.findViewById<RecyclerView>(R.id.apps_list).adapter as BlacklistActivity.AppListAdapter).items.addAll(appList)
            // Hides the progress bar, keeping it shown for at least 500 ms
            val bar = activity.findViewById<ContentLoadingProgressBar>(R.id.loading_progress)
            bar.hide()
            (activity.findViewById<RecyclerView>(R.id.apps_list).adapter as BlacklistActivity.AppListAdapter).notifyDataSetChanged()
        }
    }
}
