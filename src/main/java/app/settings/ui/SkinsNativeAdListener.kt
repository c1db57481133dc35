/*
 * Receives the ad requested by an "ad" row in SkinAdapter. If the card has left the window, the
 * ad's a() is called at once. Otherwise the ad is inflated in the skins style into the frame and
 * kept on the holder so later binds reuse it. a() runs when the RecyclerView detaches, or right
 * away if it isn't attached.
 */
package app.settings.ui

import android.view.View
import android.view.ViewGroup
import com.logic.ultravolumepro.R

class SkinsNativeAdListener(val holder: SkinAdapter.SkinViewHolder, val frame: ViewGroup, val rootGroup: ViewGroup) : a.c.b.a.a.u.l.a_2 {
    override fun a(nativeAd: a.c.b.a.a.u.l?) {
        if (!holder.card.isAttachedToWindow) {
            nativeAd!!.a()
            return
        }
        val view = AdHelper.inflateNativeAd(frame, nativeAd!!, R.style.AppTheme_Skins)
        holder.adView = view
        (holder.adView as ViewGroup).getChildAt(0).background = null
        frame.addView(holder.adView)
        if (!rootGroup.isAttachedToWindow) {
            nativeAd.a()
        } else {
            rootGroup.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewDetachedFromWindow(view: View) {
                    rootGroup.removeOnAttachStateChangeListener(this)
                    nativeAd.a()
                }

                override fun onViewAttachedToWindow(view: View) {}
            })
        }
    }
}
