/*
 * Handles a tap on the permissions layout. The tap is ignored while busy. Otherwise MainActivity's
 * service flags pick the active or inactive handler, or show the permissions panel if the service
 * isn't enabled. context must be a MainActivity or the cast throws.
 */
package app.settings.ui

import android.content.Context
import android.view.View
import com.welvelia.volume.app.MainActivity
import com.welvelia.volume.app.PermissionsLayout

class PermissionsClickListener(val layout: PermissionsLayout, val context: Context) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (layout.busy) return
        val activity = context as MainActivity
        if (activity.serviceEnabled) {
            if (activity.serviceActive) {
                layout.onServiceActive()
            } else {
                layout.onServiceInactive()
            }
        } else {
            layout.setPermissionsShown(true)
        }
    }
}
