/*
 * Shows a volume panel that opens sideways, by animating the width that an OutlineClipView lets
 * show between the expand indicator's width and the full panel width. setupViews must run first,
 * because it binds mRingerText, which updateRingerText and applyColor then use. setGravity mirrors
 * the header, the indicator and the clip for a left or right screen edge. onExpandClicked and
 * createCollapseAnimator change the expanded flag and the views that updateVisibility shows.
 * applyColor derives a panel shade and a slider tint from the base color's darkness.
 */
package app.volume.dialog

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.LinearLayout
import android.widget.TextView
import app.util.DimenUtils.applyDimension as dimen
import app.gdpr.check.AppUtils.adjustLightness
import app.gdpr.check.AppUtils.isDarkColor
import app.dialog.ui.Interpolators
import app.dialog.ui.OutlineClipView
import app.dialog.ui.VolumeDialogBase
import app.dialog.ui.VolumeState
import com.logic.ultravolumepro.R

class OxygenVolumeDialog(context: Context, state: VolumeState?) : VolumeDialogBase(context, state) {

    /**
     * Text label next to the ringer control; it must be assigned in setupViews before any other
     * member reads it.
     */
    lateinit var mRingerText: TextView

    override fun notificationIcons(): IntArray? {
        return intArrayOf(R.drawable.ic_volume_notification,
                R.drawable.ic_volume_notification_mute)
    }

    override fun ringerIcons(): IntArray? {
        return intArrayOf(R.drawable.ic_volume_ringer_oxygen,
                R.drawable.ic_volume_ringer_mute_oxygen)
    }

    override fun layoutRes(): Int {
        return R.layout.volume_dialog_oxygen
    }

    override fun rowLayoutRes(): Int {
        return R.layout.volume_dialog_row_oxygen
    }

    override fun systemIcons(): IntArray? {
        return intArrayOf(
                R.drawable.ic_volume_system_oxygen,
                R.drawable.ic_volume_system_oxygen)
    }

    override fun vibrateIcon(): Int {
        return R.drawable.ic_volume_ringer_vibrate_oxygen
    }

    override fun createCollapseAnimator(): ViewPropertyAnimator {
        // Returns an unstarted property animator of 250 ms on the dialog view, with start and end
        // actions attached.
        return dialogView.animate()
                .setDuration(250)
                .setInterpolator(if (expanded) Interpolators.primary else Interpolators.secondary)
                .withEndAction {
                    // After a 50 ms pause, finishAnimation runs, and an expanded panel is folded
                    // back to the indicator's width.
                    contentView.postDelayed({
                        finishAnimation()
                        if (expanded) {
                            expanded = false
                            updateVisibility()
                            (clipView as OutlineClipView).setLockedWidth(expandIndicator.width)
                        }
                    }, 50)
                }
                .withStartAction {
                    if (expanded) {
                        // A duration of 0 flips the indicator at once instead of animating it.
                        expandIndicator.animate().rotationBy(180f).duration = 0
                    }
                }
    }

    override fun animateExpand() {
        val animator = dialogView.animate().translationX(0f).setDuration(300)
                .setInterpolator(Interpolators.primary)
        // applyAnimation is given the animator before start, so its changes apply to this run.
        applyAnimation(animator, false)
        animator.start()
    }

    override fun resetState() {
        ringerIcon.setImageResource(R.drawable.ic_volume_ringer_aosp)
        ringerIcon.imageTintList = inactiveTint
    }

    override fun setupViews() {
        // Binds the ringer label first, because later color and text updates use it.
        mRingerText = dialogView.findViewById(R.id.ringer_text)
        (clipView as OutlineClipView).setRoundness(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8.0f,
                Resources.getSystem().displayMetrics))
        (clipView as OutlineClipView).setLockedWidth(dimen(TypedValue.COMPLEX_UNIT_DIP, 64).toInt())
        val thumbSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                6.5f, Resources.getSystem().displayMetrics)
        for (row in sliderRows) {
            row.slider.setThumbSize(thumbSize)
        }
        if (windowParams != null) {
            (ringerButton.parent as View).setOnClickListener { ringerButton.callOnClick() }
        }
    }

    override fun setGravity(gravity: Int) {
        super.setGravity(gravity)
        // The header's container is aligned with the panel gravity the base class settled on.
        val headerParams = (headerView.parent as View)
                .layoutParams as LinearLayout.LayoutParams
        headerParams.gravity = panelGravity
        val expandParent = expandIndicator.parent as ViewGroup
        // The masks drop the relative bit, so START and END match these cases like LEFT and RIGHT;
        // a centred panel leaves directions and rotation as they are.
        when {
            (panelGravity and Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT -> {
                expandIndicator.rotation = 180f
                expandParent.layoutDirection = View.LAYOUT_DIRECTION_LTR
                headerView.layoutDirection = View.LAYOUT_DIRECTION_LTR
                (clipView as OutlineClipView).setDummyRtl(false)
            }
            (panelGravity and Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT -> {
                expandIndicator.rotation = 0f
                expandParent.layoutDirection = View.LAYOUT_DIRECTION_RTL
                headerView.layoutDirection = View.LAYOUT_DIRECTION_RTL
                (clipView as OutlineClipView).setDummyRtl(true)
            }
            else -> {
            }
        }
    }

    override fun updateRingerText() {
        super.updateRingerText()
        // The label copies the ringer icon's content description only when there is stream state
        // to describe.
        if (streamState != null) {
            mRingerText.text = ringerIcon.contentDescription
        }
    }

    override fun onExpandClicked() {
        // The indicator is disabled so repeated taps can't start overlapping width animations;
        // re-enabling is left to the Runnable passed into animateWidth.
        expandIndicator.isEnabled = false
        expandIndicator.animate().rotationBy(180f)
                .setInterpolator(Interpolators.primary)
                .setDuration(250)
        if (expanded) {
            // When expanding, views are made visible first, and the animation is posted so
            // clipView.width reflects the new layout.
            updateVisibility()
            clipView.post {
                animateWidth(
                        expandIndicator.width,
                        clipView.width,
                        Runnable { expandIndicator.isEnabled = true }
                )
            }
        } else {
            // When collapsing, visibility changes wait for the Runnable so the views stay visible
            // while the clip narrows.
            animateWidth(
                    clipView.width,
                    expandIndicator.width,
                    Runnable {
                        updateVisibility()
                        expandIndicator.isEnabled = true
                    }
            )
        }
    }

    override fun onHide(animate: Boolean) {

    }

    override fun applyTint(tint: Int) {
        super.applyTint(tint)
        ringerIcon.imageTintList = inactiveTint
        ringerButton.imageTintList = inactiveTint
        updateRowColors(tint, Color.TRANSPARENT, tint, null)
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)
        // A dark base color gets a slightly lighter panel (+7) and a much lighter tint (+50); a
        // light base color gets -4 and -50.
        val isDark = isDarkColor(color)
        val panelColor: Int = if (isDark) {
            adjustLightness(color, 7)
        } else {
            adjustLightness(color, -4)
        }
        val tint: Int = if (isDark) {
            adjustLightness(color, 50)
        } else {
            adjustLightness(color, -50)
        }
        // The panel color tints the background of the container's parent, not the container
        // itself.
        container.parent.let {
            (it as View).backgroundTintList = ColorStateList.valueOf(panelColor)
        }
        ringerButton.imageTintList = inactiveTint
        (ringerButton.parent as View).backgroundTintList = headerView.backgroundTintList
        mRingerText.setTextColor(activeTint)
        dialogView.findViewById<TextView>(R.id.one_volume_text).setTextColor(activeTint)
        volumeIcon.imageTintList = activeTint
        expandIndicator.imageTintList = activeTint
        updateRowColors(Color.TRANSPARENT, tint, Color.TRANSPARENT,
                activeTint)
    }

    /**
     * Animates the clip width over 300 ms and hands the listener to RunnableAnimatorListener.
     */
    fun animateWidth(from: Int, to: Int, listener: Runnable?) {
        val animator = ValueAnimator.ofInt(from, to)
        animator.addUpdateListener { (clipView as OutlineClipView).setLockedWidth(it.animatedValue as Int)
            clipView.invalidate()
        }
        animator.interpolator = Interpolators.primary
        animator.duration = 300
        animator.addListener(RunnableAnimatorListener(listener))
        // In ringer row mode, the ringer area fades to 1 or 0 in step with the width, going by the
        // expanded flag already set.
        if (ringerRowMode) {
            (ringerButton.parent as View).animate()
                    .alpha((if (expanded) 1 else 0).toFloat())
                    .setDuration(300)
        }
        animator.start()
    }

    fun updateVisibility() {
        setupStatusRow(statusRow())
        volumeIcon.visibility = if (expanded) View.VISIBLE else View.GONE
        // Ringer row mode decides whether the text label or the ringer button's container follows
        // the expanded state.
        if (!ringerRowMode) {
            mRingerText.visibility = if (!expanded) View.GONE else View.VISIBLE
        } else {
            (ringerButton.parent as View).visibility =
                    if (!expanded) View.GONE
                    else View.VISIBLE
        }
    }

    override fun alarmIcons(): IntArray? {
        return intArrayOf(R.drawable.ic_volume_alarm_oxygen,
                R.drawable.ic_volume_alarm_mute_oxygen)
    }

    override fun bluetoothIcons(): IntArray? {
        return intArrayOf(R.drawable.ic_volume_bt_sco_oxygen,
                R.drawable.ic_volume_bt_sco_oxygen)
    }

    override fun voiceIcons(): IntArray? {
        return intArrayOf(
                R.drawable.ic_volume_voice_oxygen,
                R.drawable.ic_volume_voice_oxygen)
    }

    override fun mediaIcons(): IntArray {
        return intArrayOf(R.drawable.ic_volume_media_oxygen,
                R.drawable.ic_volume_media_mute_oxygen)
    }

    companion object {
        const val DEFAULT_LOCKED_WIDTH = 0
    }
}
