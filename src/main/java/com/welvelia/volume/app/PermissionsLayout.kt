package com.welvelia.volume.app

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.settings.ui.PermissionsAlphaUpdater
import app.settings.ui.PermissionsClickListener
import app.settings.ui.PermissionsHideAnimator
import app.settings.ui.PermissionsLayoutHeightSupplier
import app.settings.ui.PermissionsShowAnimator
import app.settings.ui.PermissionsTouchListener
import com.logic.ultravolumepro.R

/**
 * The main screen's overlay: child 0 is the backdrop, child 1 the permissions panel (a header over
 * the permission rows) and child 2 the floating button. The panel expands from the button while
 * the main screen behind it shrinks and turns grey; a tap above the panel or Back closes it. The
 * button starts and stops the service (PermissionsClickListener), and shows whether it runs.
 */
class PermissionsLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /** The panel is shown (or on its way). */
    var animated = false

    /** A start or stop of the service is on its way; the button is ignored meanwhile. */
    var busy = false

    var fabX = 0f
    var fabY = 0f

    lateinit var contentView: View
    private lateinit var backdrop: View
    private lateinit var fab: View

    companion object {
        @JvmStatic
        fun getBackdrop(layout: PermissionsLayout): View = layout.backdrop

        @JvmStatic
        fun getContentView(layout: PermissionsLayout): View = layout.contentView

        @JvmStatic
        fun getHeaderHeight(layout: PermissionsLayout): Int = (layout.contentView as ViewGroup).getChildAt(0).height

        @JvmStatic
        fun getFooterHeight(layout: PermissionsLayout): Int = (layout.contentView as ViewGroup).getChildAt(1).height
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        backdrop = getChildAt(0)
        contentView = getChildAt(1)
        fab = findViewById(R.id.fab)
        backdrop.setOnTouchListener(PermissionsTouchListener(this))
        fab.setOnClickListener(PermissionsClickListener(this, context))
    }

    /** The button shows the state: activated while the service runs. */
    fun setPermissionRequired(required: Boolean) {
        fab.isActivated = !required
    }

    fun showPermissions(show: Boolean) {
        if (show == animated) return
        animated = show
        backdrop.visibility = View.VISIBLE
        contentView.visibility = View.VISIBLE
        val alphaUpdater = PermissionsAlphaUpdater(this)
        val contentHeight = PermissionsLayoutHeightSupplier(this)
        val panel = if (show) ValueAnimator.ofFloat(0f, 1f) else ValueAnimator.ofFloat(1f, 0f)
        panel.addUpdateListener {
            val progress = it.animatedValue as Float
            // The panel grows out of the button's position.
            contentView.pivotX = fabX
            contentView.pivotY = fabY - (height - contentHeight.invoke() as Int)
            contentView.scaleX = progress
            contentView.scaleY = progress
            contentView.alpha = progress
            alphaUpdater.invoke(progress)
        }
        val set = AnimatorSet()
        set.playTogether(panel, (context as MainActivity).createScaleAnimator(show))
        set.duration = 300
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!animated) {
                    backdrop.visibility = View.GONE
                    contentView.visibility = View.GONE
                }
            }
        })
        set.start()
    }

    fun setPermissionsShown(shown: Boolean) = showPermissions(shown)

    fun setShown(shown: Boolean) = showPermissions(shown)

    /** The permissions are given: the panel closes. */
    fun collapse() {
        setPermissionRequired(false)
        showPermissions(false)
    }

    /** The service runs: stop it (PermissionsShowAnimator sends the stop at the animation's end). */
    fun onServiceActive() = toggleService(PermissionsShowAnimator(this))

    /** The service is enabled but stopped: start it (PermissionsHideAnimator sends the start). */
    fun onServiceInactive() = toggleService(PermissionsHideAnimator(this))

    private fun toggleService(listener: Animator.AnimatorListener) {
        busy = true
        val pulse = ObjectAnimator.ofPropertyValuesHolder(fab,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.6f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.6f, 1f))
        pulse.duration = 300
        pulse.addListener(listener)
        pulse.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                busy = false
            }
        })
        pulse.start()
    }
}
