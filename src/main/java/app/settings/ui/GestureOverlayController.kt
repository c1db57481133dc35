package app.settings.ui

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
import android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
import app.dialog.ui.VolumeDialogBase
import app.gdpr.check.AppUtils
import app.ui.motion.FlingDetector
import app.util.DimenUtils
import com.logic.ultravolumepro.R

/**
 * Owns the gesture overlay: a strip window placed beside the host panel
 * that detects fling gestures and, on a backward fling, sends a message
 * to the host's handler. The overlay is shown while the host's root view
 * is detached and removed while it is attached.
 */
class GestureOverlayController(
  context: Context,
  @JvmField val host: VolumeDialogBase,
  width: Int,
) {
  /**
   * Overlay windows are added to and removed from this manager directly, not through a view
   * hierarchy.
   */
  @JvmField val windowManager: WindowManager =
    context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

  @JvmField val gesturePane = GestureView(context)

  /**
   * Height starts at 0; updatePosition always sets it before the listener calls addView.
   */
  @Suppress("DEPRECATION")
  @JvmField val layoutParams = WindowManager.LayoutParams(
    DimenUtils.applyUnit(TypedValue.COMPLEX_UNIT_DIP, width).toInt(),
    0,
    AppUtils.overlayWindowType(),
    FLAG_NOT_FOCUSABLE or
      FLAG_NOT_TOUCH_MODAL or
      FLAG_LAYOUT_IN_SCREEN or
      FLAG_SHOW_WHEN_LOCKED,
    PixelFormat.TRANSPARENT,
  )

  @JvmField var showBackground: Boolean =
    AppUtils.getPrefBoolean(context, "gesture_show_bg", false)

  /**
   * One Rect reused on every update; it is mutated in place rather than replaced.
   */
  private val rects: List<Rect> = AppUtils.singletonList(Rect())

  /**
   * Fixed 200dp strip height, used only on API 29+.
   */
  private val height = lazy { DimenUtils.applyUnit(TypedValue.COMPLEX_UNIT_DIP, 200).toInt() }

  // View.setSystemGestureExclusionRects looked up via reflection; only
  // used on API 29+.
  private val gestureExclusionMethod = lazy(LazyThreadSafetyMode.NONE) {
    View::class.java.getDeclaredMethod("setSystemGestureExclusionRects", List::class.java)
  }

  @JvmField val attachListener = object : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View?) {
      // removeViewImmediate throws when the pane is not attached, which is expected on the first
      // attach; the error is ignored.
      try { windowManager.removeViewImmediate(gesturePane) } catch (_: Throwable) {}
    }

    override fun onViewDetachedFromWindow(v: View?) {
      // The position must be computed before addView so the window appears in the right place.
      updatePosition()
      // If addView fails, such as when overlay permission is missing, the error is swallowed and
      // no strip is shown.
      try { windowManager.addView(gesturePane, layoutParams) } catch (_: Throwable) {}
    }
  }

  init {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
    layoutParams.title = "VolumeGesture"
    host.rootView.addOnAttachStateChangeListener(attachListener)
  }

  /** Aligns the overlay's position and size with the host's root view. */
  fun updatePosition() {
    layoutParams.y = host.rootView.y.toInt()
    layoutParams.gravity = host.gravity or Gravity.TOP

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // Centres the strip within the host height minus the margin. For example, with a 400px host,
      // a 32px margin and a 200px strip: y += (400 - 32 - 200) / 2 = 84.
      layoutParams.y += (host.rootView.height -
        DimenUtils.applyUnit(TypedValue.COMPLEX_UNIT_DIP, OVERLAY_HANDLE_MARGIN_DP).toInt() -
        height.value) / 2
      layoutParams.height = height.value

      // A bottom of 0 means the pane has not been laid out yet, so the rect is set after layout
      // via post.
      if (gesturePane.bottom == 0)
        gesturePane.post {
          rects[0].set(gesturePane.left, gesturePane.top, gesturePane.right, gesturePane.bottom)
          gestureExclusionMethod.value.invoke(gesturePane, rects)
        }
      else {
        rects[0].set(gesturePane.left, gesturePane.top, gesturePane.right, gesturePane.bottom)
        gestureExclusionMethod.value.invoke(gesturePane, rects)
      }
    } else {
      // Before API 29 there are no exclusion rects, so the strip spans the whole host height minus
      // the margin.
      layoutParams.height = host.rootView.height -
        DimenUtils.applyUnit(TypedValue.COMPLEX_UNIT_DIP, OVERLAY_HANDLE_MARGIN_DP).toInt()
    }
  }

  /** Sets the gesture pane's background to the skin drawable tinted with [color]. */
  fun applyBackgroundTint(color: Int) {
    // Any failure leaves the previous background in place.
    try {
      @Suppress("DEPRECATION")
      val drawable = gesturePane.resources.getDrawable(R.drawable.background_skin)
      drawable.setTint(color)
      gesturePane.background = drawable
    } catch (e: Throwable) {
    }
  }

  /**
   * Empty pane whose fling detector notifies `host` on a backward fling.
   * The background is cleared then unless [showBackground] is set.
   */
  inner class GestureView(context: Context) : View(context) {
    val flingDetector = FlingDetector(context, FlingListenerAdapter())

    override fun onTouchEvent(event: MotionEvent): Boolean {
      flingDetector.onTouchEvent(event)
      // Returning true consumes ACTION_DOWN, so the detector receives the rest of the gesture.
      return true
    }

    private inner class FlingListenerAdapter : FlingDetector.FlingListener {
      override fun onFling(fwd: Boolean) {
        // Forward flings are ignored.
        if (!fwd) {
          if (!showBackground) {
            background = null
          }
          host.handler.obtainMessage(1).sendToTarget()
        }
      }
    }
  }

  private companion object {
    private const val OVERLAY_HANDLE_MARGIN_DP = 32
  }
}
