/*
 * Places a loaded native ad in the settings screen. If the activity is already destroyed, the ad's
 * a() is called and nothing is shown. Otherwise the ad is inflated in the settings style and
 * inserted into the prefs container. It is given 16 dp side margins and has destroy called on its
 * d member, at once if it isn't attached, or else when it first detaches from the window.
 */
package app.settings.ui

import android.os.RemoteException
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import app.util.DimenUtils
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.logic.ultravolumepro.R
import com.welvelia.volume.app.SettingsActivity

class SettingsNativeAdListener(val activity: SettingsActivity) : a.c.b.a.a.u.l.a_2 {
    override fun a(nativeAd: a.c.b.a.a.u.l?) {
        // Compares the activity's lifecycle state against DESTROYED
        if (activity.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            nativeAd!!.a()
            return
        }
        val adView = AdHelper.inflateNativeAd(activity.findViewById<LinearLayout>(R.id.prefs_container), nativeAd!!, R.style.AppTheme_Settings)
        // Index 1 puts the ad right after the container's first child. The container must already
        // hold at least one child, or addView throws IndexOutOfBoundsException.
        activity.findViewById<LinearLayout>(R.id.prefs_container).addView(adView, 1)
        // Checked right after insertion: an ad view that isn't attached now gets its destroy call
        // immediately instead of waiting for a detach.
        if (!adView.isAttachedToWindow) {
            try {
                (adView as UnifiedNativeAdView).d.destroy()
            } catch (remoteException: RemoteException) {
                f.p.m.O("Unable to destroy native ad view", remoteException)
            }
        } else {
            adView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewDetachedFromWindow(view: View) {
                    // The listener removes itself first, so a later reattach and detach can't run
                    // destroy a second time.
                    adView.removeOnAttachStateChangeListener(this)
                    try {
                        (view as UnifiedNativeAdView).d.destroy()
                    } catch (remoteException: RemoteException) {
                        f.p.m.O("Unable to destroy native ad view", remoteException)
                    }
                }

                override fun onViewAttachedToWindow(view: View) {}
            })
        }

        (adView.layoutParams as MarginLayoutParams).leftMargin = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f).toInt()
        (adView.layoutParams as MarginLayoutParams).rightMargin = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f).toInt()
    }
}
