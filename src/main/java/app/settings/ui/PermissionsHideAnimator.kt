/*
 * Listener for the permissions hide animation, where only the end callback acts. It removes the
 * content from layout, resets the LAUNCHER component to its manifest default and calls
 * MainActivity.updateServiceState with true.
 */
package app.settings.ui

import android.animation.Animator
import android.content.pm.PackageManager
import android.view.View
import com.welvelia.volume.app.MainActivity
import com.welvelia.volume.app.PermissionsLayout
import com.welvelia.volume.services.MAccessibilityService

class PermissionsHideAnimator(val layout: PermissionsLayout) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
    }

    /**
     * Runs only on the hide animation's end. COMPONENT_ENABLED_STATE_DEFAULT restores the
     * manifest default.
     */
    override fun onAnimationEnd(animator: Animator) {
        // GONE rather than INVISIBLE gives the content's space back to the layout.
        layout.contentView.visibility = View.GONE
        MAccessibilityService.LAUNCHER.setComponentState(layout.context, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)
        (layout.context as MainActivity).updateServiceState(true)
    }

    /**
     * A cancelled animator still gets onAnimationEnd afterwards, so the end steps run anyway.
     */
    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }
}
