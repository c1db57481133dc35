package app.settings.ui

import android.animation.Animator
import android.view.View
import com.welvelia.volume.app.MainActivity
import com.welvelia.volume.app.PermissionsLayout
import com.welvelia.volume.services.MAccessibilityService

class PermissionsHideAnimator(val layout: PermissionsLayout) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
    }

    /**
     * Runs only on the hide animation's end. State 0 equals
     * PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, which restores the manifest default.
     */
    override fun onAnimationEnd(animator: Animator) {
        layout.contentView.visibility = View.GONE
        MAccessibilityService.LAUNCHER.setComponentState(layout.context, 0)
        (layout.context as MainActivity).updateServiceState(true)
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }
}
