/*
 * Grows a slider's thumb while pressed and resets it to size 1 on release or cancel.
 */
package app.volume.dialog

import android.view.MotionEvent
import android.view.View
import com.welvelia.volume.volumedialog.UltraSlider

class ThumbSizeTouchListener(private val thumbSize: Float, thumbNormalSize: Float) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            (v as UltraSlider).setThumbSize(thumbSize)
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            (v as UltraSlider).setThumbSize(1f)
            v.invalidate()
        }
        // Returning false leaves the event for the slider itself.
        return false
    }
}
