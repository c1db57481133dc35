/*
 * Runs the app's main screen. Each resume reads whether the app's accessibility service is enabled
 * and receiving events, and on some builds whether notification policy access is granted. It
 * updates the permission toggles and the start/stop text to match. On first launch it seeds
 * default preferences, and on later launches it fills in any keys that are missing. Section
 * buttons go through one indexed click handler to other screens, and some of them count toward an
 * interstitial ad shown on every fourth counted visit. Consent is checked at start-up and the
 * result arrives through the ConsentManager callbacks.
 */
package com.welvelia.volume.app

import a.c.b.c.a.a.u
import app.gdpr.check.AppUtils
import app.gdpr.check.GdprCheckTask
import app.gdpr.check.GdprData
import app.gdpr.consent.ConsentAction
import app.gdpr.consent.ConsentCheck
import app.gdpr.consent.ConsentEvent
import app.gdpr.consent.ConsentManager
import app.gdpr.consent.ConsentRequest
import app.billing.BillingManager2
import app.billing.BillingManager
import app.billing.UpdateFlowListener
import app.dialog.ui.VolumeThemeManager
import app.shared.core.main.InterstitialController
import app.settings.ui.InterstitialAdListener
import app.settings.ui.PremiumCheckCallback

import android.accessibilityservice.AccessibilityServiceInfo
import android.animation.Animator
import android.animation.ValueAnimator
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.os.Bundle
import android.os.SystemProperties
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.logic.ultravolumepro.R
import com.welvelia.volume.services.MAccessibilityService

/**
 * onCreate has to run first. It assigns statusTextView and mSetup, and later code reads both.
 * onResume then calls updateServiceState(null), which keeps running, serviceActive and
 * serviceEnabled in step with the system. positionFab keeps the floating button pinned to the
 * status view.
 */
class MainActivity : AppCompatActivity(), ConsentManager.ConsentCallback {

    /**
     * Assigned in onCreate just before GdprCheckTask starts. onConsentRequired reads it, so that
     * callback throws UninitializedPropertyAccessException if it comes before onCreate has set it.
     */
    private lateinit var mSetup: ConsentRequest

    companion object {
        /**
         * Throws if called before onCreate has assigned the status view.
         */
        @JvmStatic fun getStatusText(activity: MainActivity): TextView = activity.statusTextView
        /**
         * Static bridge to the private positionFab extension, which has the JVM name placeFab so
         * the two do not clash.
         */
        @JvmStatic fun positionFab(activity: MainActivity) = activity.run { positionFab() }

        /**
         * Tries a vendor-specific action first and falls back to the standard accessibility
         * settings action when no activity resolves it. Both the extra and the nested bundle carry
         * the same "package/ServiceClass" key under the fragment-args name.
         */
        fun createAccessibilitySettingsIntent(context: Context): Intent {
            var intent = Intent("com.samsung.accessibility.installed_service")
            if (intent.resolveActivity(context.packageManager) == null) {
                intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
            }
            val bundle = Bundle()
            // For example, a package name of com.x gives
            // "com.x/com.welvelia.volume.services.MAccessibilityService".
            val key = "${context.packageName}/${MAccessibilityService::class.java.name}"
            bundle.putString(":settings:fragment_args_key", key)
            intent.putExtra(":settings:fragment_args_key", key)
            intent.putExtra(":settings:show_fragment_args", bundle)
            return intent
        }

        @JvmStatic
        fun destroyAd(activity: MainActivity) {
            activity.destroyAd()
        }

        /**
         * Adds the left and top of child and of each ancestor, stopping before parent, at null, or
         * at a parent that is not a View. It adds onto the existing values, so callers must zero
         * the array first. Example: a child at left 10 inside a layout at left 20 inside parent
         * gives offsets[0] = 30. Scroll offsets are not subtracted.
         */
        fun accumulateOffset(offsets: IntArray, child: View?, parent: View) {
            if (child === parent || child == null) {
                return
            }
            offsets[0] += child.left
            offsets[1] += child.top
            if (child.parent is View) {
                accumulateOffset(offsets, child.parent as View, parent)
            }
        }
    }


    /**
     * True only when the service is in the enabled list and its eventTypes are non-zero.
     */
    var serviceActive: Boolean = false

    private val mainContainer: View by AppUtils.lazyActivityView(this, R.id.container)

    private lateinit var statusTextView: TextView

    @JvmField var bannerAd: BillingManager2? = null
    /**
     * Last computed running state. updateServiceState(null) compares against it to skip UI work
     * when nothing changed.
     */
    private var running: Boolean = false
    private val permissionsContainer: ViewGroup by AppUtils.lazyActivityView(this, R.id.view_pager)

    private val permissionsLayout: PermissionsLayout by AppUtils.lazyActivityView(this, R.id.permissions_layout)

    private val fab: View by AppUtils.lazyActivityView(this, R.id.fab)

    /**
     * Sent to the skins and settings screens as the "pro" extra. When true, onResume drops the
     * interstitial controller.
     */
    @JvmField var isPro = false

    /**
     * Scratch buffer reused by positionFab and reset on every call.
     */
    private val location = IntArray(2)

    /**
     * 7dp converted to pixels once, when the activity object is constructed.
     */
    private val margin = app.util.DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.0f)

    private var interstitialAd: InterstitialController? = null

    /**
     * True when the service is in the enabled list, whatever its event types are.
     */
    var serviceEnabled: Boolean = false

    /**
     * Initialises the manager on every call. Returns true for any stored consent other than
     * UNKNOWN.
     */
    private fun hasConsentStatus(): Boolean {
        val consentManager = ConsentManager.getInstance()
        consentManager.init(this)
        return consentManager.getConsentState().consent != ConsentAction.UNKNOWN
    }

    /**
     * Pass null to query the system and update the UI only when the running state flips. A
     * non-null value forces that state and always rewrites the text and the permission
     * requirement.
     */
    fun updateServiceState(state: Boolean?){
        if (state == null) {
            val componentName = ComponentName(packageName, MAccessibilityService::class.java.name).flattenToShortString()
            val accessibilityManager = ContextCompat.getSystemService(this, AccessibilityManager::class.java)!!
            // FEEDBACK_ALL_MASK includes services of every feedback type, so the app's service is
            // found whatever feedback type it declares.
            val enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
            var isEnabled = false
            for (enabledService in enabledServices) {
                if (enabledService.id == componentName) {
                    isEnabled = true
                    // A service that is enabled but has no event types counts as enabled but not
                    // active.
                    serviceActive = enabledService.eventTypes != 0
                    break
                }
            }
            if (!isEnabled) {
                serviceActive = false
            }

            serviceEnabled = isEnabled
            val wasRunning = running
            // When the version-name property contains "11", running also needs notification policy
            // access. Otherwise running simply follows serviceActive.
            if (SystemProperties.get("ro.miui.ui.version.name").contains("11")) {
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val dndStatus = notificationManager.isNotificationPolicyAccessGranted

                if (dndStatus) {
                    // Row 0 of the permissions container is the notification policy access row and
                    // is hidden once access is granted. The code casts child 2 of each row to
                    // Switch, so the layout must keep that order.
                    permissionsContainer.getChildAt(0).visibility = View.GONE
                } else {
                    permissionsContainer.getChildAt(0).visibility = View.VISIBLE
                    val dndRow = permissionsContainer.getChildAt(0) as ViewGroup
                    val dndSwitch = dndRow.getChildAt(2) as Switch
                    // dndStatus is false in this branch, so the switch is always left unchecked.
                    dndSwitch.isChecked = dndStatus
                }
                val accessibilityToggle = permissionsContainer.getChildAt(1) as ViewGroup
                val accessibilitySwitch = accessibilityToggle.getChildAt(2) as Switch
                accessibilitySwitch.isChecked = serviceEnabled
                // Example: access granted but the service disabled gives running = false.
                running = dndStatus && serviceEnabled
            } else {
                running = serviceActive
                val accessibilityToggle = permissionsContainer.getChildAt(1) as ViewGroup
                val accessibilitySwitch = accessibilityToggle.getChildAt(2) as Switch
                accessibilitySwitch.isChecked = serviceEnabled
            }

            // running starts false, so a first resume with the service off returns here without
            // changing the text or the layout.
            if (wasRunning == running) {
                return
            }

            statusTextView.setText(if (running) R.string.main_stop else R.string.main_start)


            if (running) {
                // If the permissions panel is expanded, it collapses 480 ms later. Otherwise it is
                // only marked as not required.
                if (permissionsLayout.animated) {
                    permissionsLayout.postDelayed({
                        permissionsLayout.collapse()
                    }, 480)
                } else {
                    permissionsLayout.setPermissionRequired(false)
                }
                // create the shared component once, then handle the requested info on the main thread
                val component = synchronized(a.c.b.b.a_2::class.java) {
                    // The null check runs while holding the class lock, so concurrent callers
                    // cannot both create the shared component.
                    if (a.c.b.b.a_2.a_5 == null) {
                        // Falls back to the activity itself when applicationContext is null.
                        val module = a.c.b.c.a.a.g_2(applicationContext ?: this)
                        a.c.b.b.a_2.t(module, a.c.b.c.a.a.g_2::class.java)
                        a.c.b.b.a_2.a_5 = u(module)
                    }
                    a.c.b.b.a_2.a_5
                }
                val updateManager = component.f.a()
                // The listener receives the update manager together with this activity.
                updateManager.a().b(a.c.b.c.a.h.d.a, UpdateFlowListener(updateManager, this))
            } else {
                permissionsLayout.setPermissionRequired(true)
            }

        }else {
            // A forced state skips the change comparison and the component setup done in the null
            // branch.
            if (state) {
                permissionsLayout.setPermissionRequired(false)
                running = true
                serviceActive = true
                statusTextView.setText(R.string.main_stop)
            } else {
                permissionsLayout.setPermissionRequired(true)
                running = false
                serviceActive = false
                statusTextView.setText(R.string.main_start)
            }
            return
        }
    }

    /**
     * Creates a controller only when the flag is true, replacing any existing one. Otherwise the
     * current controller is left as it is.
     */
    override fun onConsentDecided(event: ConsentEvent?, isAgeRestrictedUser: Boolean) {
        if (!isAgeRestrictedUser) {
            return
        }
        interstitialAd = InterstitialController()
    }

    /**
     * Passes mSetup and the request's location to showDialog.
     */
    override fun onConsentRequired(request: GdprData) {
        val consentManager = ConsentManager.getInstance()
        val setup = mSetup
        val location = request.location
        val fragmentManager = this.supportFragmentManager
        // Skips showing when a fragment tagged with the dialog's class name already exists, so the
        // form is not added twice.
        if (fragmentManager.findFragmentByTag(ConsentManager.ConsentDialog::class.java.name) == null) {
            try {
                // Showing a fragment after state is saved would throw, so the dialog is skipped
                // then. If isStateSaved is missing at runtime, the dialog is shown anyway and an
                // IllegalStateException is ignored.
                if (!fragmentManager.isStateSaved) {
                    consentManager.showDialog(fragmentManager, setup, location)
                }
            } catch (e: NoSuchMethodError) {
                try {
                    consentManager.showDialog(fragmentManager, setup, location)
                } catch (ignored: IllegalStateException) {
                }
            }
        }
    }

    /**
     * While the permissions panel is expanded, Back collapses it instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (permissionsLayout.animated) {
            permissionsLayout.showPermissions(false)
            return
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Sets the window background before super.onCreate and setContentView run.
        window.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.windowBackground)))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        AppUtils.setSystemBarsColor(this)

        // Default blacklist. It is written on first start and whenever the stored blacklist key is
        // absent.
        val packages = setOf("com.snapchat.android", "com.zhiliaoapp.musically")

        val pref = PreferenceManager.getDefaultSharedPreferences(this)

        // first_start defaults to true, so a fresh install takes this branch. The branch writes it
        // back as false.
        if (pref.getBoolean("first_start", true)) {
            // audio stream types: ring, notification, alarm
            val streams = setOf(AudioManager.STREAM_RING.toString(), AudioManager.STREAM_NOTIFICATION.toString(), AudioManager.STREAM_ALARM.toString())
            pref.edit()
                .putStringSet("expanded_streams", streams)
                .putInt("color_accent", resources.getColor(R.color.colorPrimary))
                .putInt("color_background", Color.WHITE)
                .putInt("color_accent_dark", resources.getColor(R.color.colorPrimary))
                .putInt("color_background_dark", -14145496)
                .putInt("color_accent2", resources.getColor(R.color.colorAccent))
                .putInt("color_accent_dark2", resources.getColor(R.color.colorAccent))
                .putInt("controller_side", R.id.button_right_side)
                .putString("skin_spec", "paranoid")
                .putInt("slider_height", VolumeThemeManager.defaultSliderHeight("paranoid"))
                .putInt("gesture_width", 24)
                .putBoolean("first_start", false)
                .putStringSet("blacklist", packages)
                .apply()
        } else {
            // getFloat throws when the key holds another type, so the remove is skipped in that
            // case. When the key is absent, the remove does nothing.
            try {
                pref.getFloat("controller_offset", 0f)
                pref.edit().remove("controller_offset").apply()
            } catch (ignored: Exception) {

            }
            val editor = pref.edit()
            // A value of 0 counts as missing, and each related pair of keys is filled together.
            if (pref.getInt("color_accent_dark", 0) == 0) {
                editor.putInt("color_accent_dark", resources.getColor(R.color.colorPrimary)).putInt("color_background_dark", -14145496)
            }
            if (pref.getInt("color_accent2", 0) == 0) {
                editor.putInt("color_accent2", resources.getColor(R.color.colorAccent)).putInt("color_accent_dark2", resources.getColor(R.color.colorAccent))
            }
            if (pref.getInt("gesture_width", 0) == 0) {
                editor.putInt("gesture_width", 24)
            }
            // A null default separates an absent key from an empty set, so a blacklist the user
            // has emptied is kept.
            if (pref.getStringSet("blacklist", null) == null) {
                editor.putStringSet("blacklist", packages)
            }
            // All conditional puts are committed in a single apply.
            editor.apply()
        }

        // Children 0 to 4 are wired by index. Child 0 is the status view at this point, before the
        // tips layout is inserted.
        val categoriesContainer = findViewById<ViewGroup>(R.id.sections_container)

        // add the permissions click listeners
        permissionsContainer.getChildAt(0).setOnClickListener(ClickHandler(0, this))
        // Handler indexes: 0 and 1 are the permission rows, and 2 to 6 are the section buttons.
        permissionsContainer.getChildAt(1).setOnClickListener(ClickHandler(1, this))

        // add section button listeners
        categoriesContainer.getChildAt(0).setOnClickListener(ClickHandler(2, this))
        // A long press on the status view expands the permissions panel.
        categoriesContainer.getChildAt(0).setOnLongClickListener(View.OnLongClickListener { _ ->
            permissionsLayout.showPermissions(true)
            true
        })
        categoriesContainer.getChildAt(1).setOnClickListener(ClickHandler(3, this))
        categoriesContainer.getChildAt(2).setOnClickListener(ClickHandler(4, this))
        categoriesContainer.getChildAt(3).setOnClickListener(ClickHandler(5, this))
        categoriesContainer.getChildAt(4).setOnClickListener(ClickHandler(6, this))

        // find service status container
        statusTextView = categoriesContainer.getChildAt(0) as TextView

        // The floating button is repositioned on every layout change and scroll so it follows the
        // status view.
        statusTextView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            positionFab()
        }

        statusTextView.viewTreeObserver.addOnScrollChangedListener {
            positionFab()
        }
        // The same container id is looked up again here.
        val mainLayout = findViewById<ViewGroup>(R.id.sections_container)

        // Inflated without attaching, so it can be inserted at index 0 later.
        val sectionView = LayoutInflater.from(mainLayout.context).inflate(R.layout.expanding_tips_layout, mainLayout, false) as TipsLayout
        // The device-check tip is added before the other two.
        if (AppUtils.isSamsungDevice()){
            sectionView.addTip(R.string.tip_3, null, "seen_tip_3")
        }
        sectionView.addTip(R.string.tip_1, ClickHandler(0,this), "seen_tip_1")
        sectionView.addTip(R.string.tip_2, ClickHandler(1,this), "seen_tip_2")

        val container = findViewById<ViewGroup>(R.id.sections_container)
        // The tips layout is added only when it has more than one child.
        if (sectionView.childCount > 1){
            container.addView(sectionView, 0)
        }

        // Receives the premium callback and the main container.
        bannerAd = BillingManager(this, PremiumCheckCallback(this), mainContainer)
        // When consent is already stored, the controller is created now. Otherwise
        // onConsentDecided may create it later.
        if (!isPro && hasConsentStatus()) {
            interstitialAd = InterstitialController()
        }
        // The location checks run in this order; the first that tells the location decides.
        mSetup = ConsentRequest(ConsentCheck.TIME_ZONE, ConsentCheck.LOCALE)
        // The check task runs only when no consent is stored. Its results arrive through the
        // ConsentCallback methods.
        if (!hasConsentStatus()) {
            GdprCheckTask(this, mSetup).execute()
        }

    }

    fun getMainContainer2(): View = mainContainer

    /**
     * Clears the field, so calling it again does nothing.
     */
    private fun destroyAd() {
        bannerAd?.destroy()
        bannerAd = null
    }

    /**
     * The status view's handler may be null once it is detached, so any Throwable is ignored.
     * Every pending callback and message on that handler is removed.
     */
    override fun onDestroy() {
        if (::statusTextView.isInitialized){
            try {
                statusTextView.handler.removeCallbacksAndMessages(null)
            } catch (ignored: Throwable) {
            }
        }
        super.onDestroy()
        interstitialAd = null
        bannerAd?.destroy()
        bannerAd = null
    }

    /**
     * Returns early if onCreate never assigned the status view. Otherwise it refreshes the service
     * state on every resume, so toggles changed in system settings show up here.
     */
    override fun onResume() {
        super.onResume()
        if (!::statusTextView.isInitialized){
            return
        }
        updateServiceState(null)
        interstitialAd?.let {
            // For pro users the controller is dropped. Otherwise autoRefresh is turned off, and
            // showAdIfDue turns it back on.
            if (isPro) {
                // removed ads
                interstitialAd = null
                return
            }
            it.autoRefresh = false
        }
    }

    /**
     * true scales the main container from 1 to 0.9 and, when it ends, applies a hardware layer
     * with saturation 0, turning it grey. false scales from 0.9 back to 1 and removes the layer.
     * The animator is returned unstarted, so the caller must start it.
     */
    fun createScaleAnimator(withDim: Boolean): ValueAnimator {
        val animator: ValueAnimator = if (withDim) ValueAnimator.ofFloat(1f, 0.9f) else ValueAnimator.ofFloat(0.9f, 1f)
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            mainContainer.scaleX = value
            mainContainer.scaleY = value
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                if (withDim) {
                    mainContainer.setLayerType(View.LAYER_TYPE_HARDWARE, Paint().apply {
                        val colorMatrix = ColorMatrix()
                        colorMatrix.setSaturation(0.0f)
                        colorFilter = ColorMatrixColorFilter(colorMatrix)
                    })
                } else {
                    mainContainer.setLayerType(View.LAYER_TYPE_NONE, null)
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })
        animator.duration = 300
        animator.interpolator = AccelerateDecelerateInterpolator()

        return animator
    }

    /**
     * index selects the action, and target is cast to MainActivity in each branch. An index
     * outside 0 to 6 throws NullPointerException.
     */
    private class ClickHandler(private val index: Int, private val target: Any) : View.OnClickListener {

        override fun onClick(view: View) {
            when (index) {
                0 -> {
                    val target = target as MainActivity
                    // Index 0 is the notification policy access row.
                    AppUtils.showDndAccessDialog(target)
                }
                1 -> {
                    val target = target as MainActivity
                    // If neither intent resolves, startActivity throws and the manual-search
                    // dialog is shown instead. The toast appears only after a successful start.
                    try {
                        target.startActivity(createAccessibilitySettingsIntent(target))
                        Toast.makeText(target, R.string.find_app_here, Toast.LENGTH_LONG).show()
                    } catch (e: Exception) {
                        val builder: AlertDialog.Builder = MaterialAlertDialogBuilder(target)
                        builder.setTitle("Not found")
                        builder.setMessage("The app was not able to find where the ACCESSIBILITY permission is located on your device. Please try to manually search for this in your phone's settings and enable it.")
                        builder.setPositiveButton("Okay, I'll try.", DialogInterface.OnClickListener { _, _ -> })
                        builder.show()
                    }
                }
                2 -> {
                    val target = target as MainActivity
                    // Tapping the status view acts like tapping the floating button.
                    target.fab.callOnClick()
                }
                3 -> {
                    val target = target as MainActivity
                    target.startActivity(
                            Intent(target, SkinsActivity::class.java)
                                    .putExtra("pro", target.isPro))
                    // Starting the skins, settings or blacklist screen counts toward the
                    // interstitial.
                    target.showAdIfDue()
                }
                4 -> {
                    val target = target as MainActivity
                    target.startActivity(
                            Intent(target, SettingsActivity::class.java)
                                    .putExtra("pro", target.isPro))
                    target.showAdIfDue()
                }
                5 -> {
                    val target = target as MainActivity
                    target.startActivity(Intent(target, BlacklistActivity::class.java))
                    target.showAdIfDue()
                }
                6 -> {
                    // Theme 0 asks for the default bottom sheet theme.
                    val dialog = BottomSheetDialog(target as MainActivity, 0)
                    dialog.setContentView(R.layout.info_menu_layout)
                    dialog.dismissWithAnimation = true
                    dialog.show()
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Does nothing when there is no controller or an ad is already in progress. Each counted call
     * sets autoRefresh and increments adCount, and a load is made only when the count is a
     * multiple of 4. Example: counts 1, 2 and 3 do nothing, and counts 4 and 8 load.
     */
    private fun showAdIfDue() {
        if (interstitialAd == null) return
        if (InterstitialController.adInProgress) return
        // The local non-null copy shadows the property, so the code below needs no further null
        // checks.
        @Suppress("NAME_SHADOWING") val interstitialAd = interstitialAd!!
        interstitialAd.autoRefresh = true
        interstitialAd.adCount++
        if (interstitialAd.adCount % 4 == 0) {
            val extras = Bundle()
            // Adds the "npa" extra when the stored consent is not personal.
            if (!ConsentManager.getInstance().getConsentState().consent.isPersonal()) {
                extras.putString("npa", "1")
            }
            val requestBuilder = a.c.b.a.a.e.a_2()
            requestBuilder.a(AdMobAdapter::class.java, extras)
            val adRequest = a.c.b.a.a.e(requestBuilder)
            val interstitial = a.c.b.a.a.l(this)
            interstitial.c(getString(R.string.admob_interstitial_id))
            // The listener receives both the counting controller and this interstitial.
            interstitial.b(InterstitialAdListener(interstitialAd, interstitial))
            interstitial.a(adRequest)
        }
    }

    @JvmName("placeFab") // the static positionFab(MainActivity) above takes the JVM name
    private fun MainActivity.positionFab() {
        // The location buffer is zeroed before accumulateOffset adds to it. In RTL layouts the
        // button sits at the status view's right edge minus its own width and the margin, and in
        // LTR layouts at the left edge plus the margin. Example: location y 200, margin 20 and
        // scrollY 50 give fab.y = 170.
        location[0] = 0
        location[1] = 0
        accumulateOffset(location, statusTextView, mainContainer)
        if (statusTextView.isLayoutRtl){
            fab.x = (location[0] + statusTextView.width - fab.width - margin).toFloat()
        } else {
            fab.x = (location[0] + margin).toFloat()
        }

        fab.y = (location[1] + margin - (mainContainer.parent as View).scrollY).toFloat()
        // The permissions layout keeps a copy of the button position.
        permissionsLayout.fabX = fab.x
        permissionsLayout.fabY = fab.y
    }
}
