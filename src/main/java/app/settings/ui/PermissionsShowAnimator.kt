/*
 * Listener for the permissions show animation. When it ends, the LAUNCHER component is forced to
 * enabled and MainActivity.updateServiceState is called with false.
 */
package app.settings.ui

import android.animation.Animator
import android.content.pm.PackageManager
import com.welvelia.volume.app.MainActivity
import com.welvelia.volume.app.PermissionsLayout
import com.welvelia.volume.services.MAccessibilityService

class PermissionsShowAnimator(val layout: PermissionsLayout) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        MAccessibilityService.LAUNCHER.setComponentState(layout.context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
        (layout.context as MainActivity).updateServiceState(false)
    }

    /**
     * Cancel is still followed by onAnimationEnd, so the component is enabled either way.
     */
    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }
}
