/*
 * Reports display and system bar sizes in pixels: the longest real display side, and the
 * navigation and status bar heights from the framework's android dimen resources. When a resource
 * is missing, it falls back to 0 for the navigation bar or a dp estimate for the status bar.
 */
package app.volume.dialog

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.view.Display

class ScreenUtils internal constructor() {
    fun getLongestSide(display: Display): Int {
        val point = Point()
        display.getRealSize(point)
        // Uses the real size, so the result is the same in either rotation.
        return if (point.y < point.x) point.x else point.y
    }

    fun getNavigationBarHeight(resources: Resources): Int {
        val name: String
        val orientation = resources.configuration.orientation
        // In landscape the framework value is halved; any other non-portrait
        // orientation uses the landscape name unhalved.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            name = "navigation_bar_height"
        } else {
            name = "navigation_bar_height_landscape"
        }
        val identifier = resources.getIdentifier(name, "dimen", "android")
        // An identifier of 0 means the resource does not exist, and the height is reported as 0.
        return if (identifier > 0) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) resources.getDimensionPixelSize(identifier) / 2 else resources.getDimensionPixelSize(identifier)
        } else 0
    }

    fun getStatusBarHeight(resources: Resources): Int {
        val identifier = resources.getIdentifier("android:dimen/status_bar_height", null, null)
        // The fallback rounds up 24 dp on API 23+ or 25 dp below it. At density 2.75, 24 dp gives
        // 66 px.
        return if (identifier > 0) resources.getDimensionPixelOffset(identifier) else Math.ceil(
            ((
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 24 else 25) *
                resources.displayMetrics.density
            ).toDouble()
        ).toFloat().toInt()
    }
}
