/*
 * Collects stateless helpers for the volume app: colour maths and palette swatch picking, margin
 * and visibility setters, lazy view lookups, default shared preference reads, overlay dialog
 * display and small string and collection utilities. Most functions stand alone, but the palette
 * path runs pickBestSwatch through isUsable, and showDndAccessDialog depends on showDialogSafely,
 * which sets the window type from overlayWindowType before showing.
 */
package app.gdpr.check

import app.dialog.ui.DndRequestListener
import app.telvolor.DrawableFactory
import app.ui.motion.ActivityViewFinder
import app.ui.motion.ViewColorResolver
import app.ui.motion.ViewDimensionProvider
import app.ui.motion.ViewFinder
import app.ui.motion.ViewFinderFromView
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Build
import android.preference.PreferenceManager
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.logic.ultravolumepro.R
import com.welvelia.volume.utils.Lazy
import java.util.Collections
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

object AppUtils {

    @JvmField
    var lightnessFilter: Palette.Filter? = null



    /**
     * Codes are matched only by constant name, so both GB and UK and both GR and EL count.
     */
    enum class EuCountry {
        AT,
        BE,
        BG,
        HR,
        CY,
        CZ,
        DK,
        EE,
        FI,
        FR,
        DE,
        GR,
        HU,
        IE,
        IT,
        LV,
        LT,
        LU,
        MT,
        NL,
        PL,
        PT,
        RO,
        SK,
        SI,
        ES,
        SE,
        GB,
        GF,
        PF,
        TF,
        EL,
        UK,
        IS,
        LI,
        NO,
        CH,
        AL,
        BA,
        MK,
        XK,
        ME,
        RS,
        TR;

        companion object {
            @JvmStatic
            fun isEuCode(test: String?): Boolean {
                values().forEach {
                    if (it.name.equals(test, true)) return true
                }
                return false
            }
        }
    }

    /**
     * Uses system display metrics, not a context's, and truncates: 3 dp at density 2.625 gives
     * 7.875, returned as 7.
     */
    fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics).toInt()
    }

    /**
     * Shifts CIE L*a*b* lightness by percent points, clamped to 0..100, keeping a* and b*: L* 95
     * with +10 becomes 100. The result is rebuilt as an opaque colour, so the input alpha is lost.
     */
    fun adjustLightness(color: Int, percent: Int): Int {
        val lab = DoubleArray(3)
        ColorUtils.RGBToXYZ(Color.red(color), Color.green(color), Color.blue(color), lab)
        // Convert the XYZ values in place to L*a*b*
        ColorUtils.XYZToLAB(lab[0], lab[1], lab[2], lab)
        lab[0] = Math.max(Math.min(100.0, lab[0] + percent), 0.0)
        return ColorUtils.LABToColor(lab[0], lab[1], lab[2])
    }

    @JvmName("adjustLightnessExt")
    fun Int.adjustLightness(percent: Int): Int = adjustLightness(this, percent)

    fun charsEqual(c1: Char, c2: Char, ignoreCase: Boolean): Boolean {
        if (c1 == c2) return true
        if (!ignoreCase) return false

        // If characters don't match but case may be ignored.
        if (Character.toUpperCase(c1) == Character.toUpperCase(c2)) return true
        // Now try to lower case them
        return Character.toLowerCase(c1) == Character.toLowerCase(c2)
    }

    /**
     * Items after the first are preceded by the regular separator, and the final one by the
     * last-separator string: [A, B, C] gives A, sep, B, last, C; two items use only the last
     * separator, and an empty collection yields "".
     */
    fun joinWithSeparators(context: Context, countries: Collection<String>): String {
        val default = context.getString(R.string.gdpr_list_seperator)
        val last = context.getString(R.string.gdpr_last_list_seperator)
        var output = ""
        countries.forEachIndexed { index, s ->
            val seperator = if (index == 0) {
                ""
            } else if (index == countries.size - 1) {
                last
            } else {
                default
            }

            output += "$seperator$s"

        }
        return output
    }

    /**
     * Reads a platform-specific static field by reflection; if it is absent or unreadable, the
     * throwable is caught and false is returned.
     */
    fun isSamsungDevice(): Boolean {
        return try {
            Build.VERSION::class.java.getDeclaredField("SEM_PLATFORM_INT").getInt(null) - 90000 >= 0
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Needs both the preference, defaulting to true, and a night-mode system configuration.
     */
    fun isAutoDarkMode(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_dark_mode", true)
                && isNightMode(context.resources)
    }

    @JvmStatic
    fun <T> singletonList(element: T): List<T> {
        return Collections.singletonList(element)
    }

    fun <T> lazyOf(mode: LazyThreadSafetyMode, initializer: () -> T): kotlin.Lazy<T> {
        return lazy(mode, initializer)
    }

    @JvmStatic
    fun String.startsWithPrefix(prefix: String, ignoreCase: Boolean = false): Boolean {
        return if (!ignoreCase)
            this.startsWith(prefix)
        else
            this.regionMatchesWith(0, prefix, 0, prefix.length, ignoreCase)
    }

    fun String.regionMatchesWith(thisOffset: Int, other: String, otherOffset: Int, length: Int, ignoreCase: Boolean): Boolean {
        return if (!ignoreCase)
            this.regionMatches(thisOffset, other, otherOffset, length)
        else
            this.regionMatches(thisOffset, other, otherOffset, length, ignoreCase)
    }

    fun <T> List<T>.lastElement(): T {
        if (isEmpty())
            throw NoSuchElementException("List is empty.")
        return this[lastIndex]
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> boxedClassOf(c: KClass<T>): Class<T> {
        val c_ = (c as ClassBasedDeclarationContainer).jClass as Class<T>
        if (!c_.isPrimitive) {
            return c_
        }
        val n = c_.name
        return when (n) {
            "boolean" -> java.lang.Boolean::class.java
            "char" -> java.lang.Character::class.java
            "byte" -> java.lang.Byte::class.java
            "short" -> java.lang.Short::class.java
            "int" -> java.lang.Integer::class.java
            "float" -> java.lang.Float::class.java
            "long" -> java.lang.Long::class.java
            "double" -> java.lang.Double::class.java
            "void" -> Void::class.java
            else -> c_
        } as Class<T>
    }

    @JvmStatic
    fun isInCall(audio: AudioManager): Boolean {
        val mode = audio.mode
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION || mode == AudioManager.MODE_RINGTONE
    }

    fun containsInt(array: IntArray, value: Int): Boolean {
        return array.indexOfFirst { it == value } >= 0
    }

    /**
     * Linear per-channel mix: ratio 0 gives color1 and 1 gives color2, and 0.5 between opaque
     * black and white gives channels of 127 after truncation.
     */
    fun blendColors(color1: Int, color2: Int, ratio: Float): Int {
        val inverseRatio = 1f - ratio
        val a = Color.alpha(color1) * inverseRatio + Color.alpha(color2) * ratio
        val r = Color.red(color1) * inverseRatio + Color.red(color2) * ratio
        val g = Color.green(color1) * inverseRatio + Color.green(color2) * ratio
        val b = Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio
        return Color.argb(a.toInt(), r.toInt(), g.toInt(), b.toInt())
    }

    /**
     * Builds a read-only delegate from a ViewFinder for id, with its listener cleared; the
     * lazyActivityView variant below resolves through an Activity instead.
     */
    fun <V: View> lazyView(v: View, id: Int): ReadOnlyProperty<View, V> {
        val lazy = Lazy<View, V>(ViewFinder(ViewFinderFromView.INSTANCE, id) as (View, KProperty<*>) -> V)
        lazy.listener = null
        return lazy
    }

    fun <V: View> lazyActivityView(activity: Activity, id: Int): ReadOnlyProperty<Activity, V> {
        val lazy = Lazy<Activity, V>(ViewFinder(ActivityViewFinder.INSTANCE, id) as (Activity, KProperty<*>) -> V)
        lazy.listener = null
        return lazy
    }

    /**
     * NONE mode skips synchronisation, so these lazies must be read from a single thread.
     */
    fun lazyFloat(v: View, id: Int): kotlin.Lazy<Float> {
        return AppUtils.lazyOf(LazyThreadSafetyMode.NONE, ViewDimensionProvider(v, id))
    }

    fun lazyInt(v: View, id: Int): kotlin.Lazy<Int> {
        return AppUtils.lazyOf(LazyThreadSafetyMode.NONE, ViewColorResolver(v, id))
    }

    fun sinDegrees(degrees: Double) = Math.sin(Math.toRadians(degrees)).toFloat()
    @JvmStatic
    fun createDrawable(ctx: Context, icon: Int, color: Int, opacity: Float): Drawable? {
        return if (color == -1) ctx.getDrawable(icon) else DrawableFactory.create(ctx, icon, color, opacity)
    }

    /**
     * For positive y the result is never negative: floorMod(-7, 3) gets r = -1 and returns 2. A y
     * of 0 throws ArithmeticException.
     */
    fun floorMod(x: Int, y: Int): Int {
        val r = x % y
        if (r < 0) {
            return r + y
        }
        return r
    }

    /**
     * If the overlay dialog cannot be shown, the OK listener is called directly with a null
     * dialog, so the OK action still runs.
     */
    fun showDndAccessDialog(context: Context) {
        val l = DndRequestListener(context)
        val b = MaterialAlertDialogBuilder(ContextThemeWrapper(context, R.style.AppTheme))
        b.setTitle(R.string.dnd_access)
        b.setMessage(R.string.desc_title_dnd)
        b.setPositiveButton(android.R.string.ok, l)
        if (!showDialogSafely(b)) l.onClick(null, 0)
    }

    /**
     * These setters cast to MarginLayoutParams and throw ClassCastException for any other layout
     * params.
     */
    fun setEndMargin(v: View, m: Int) {
        (v.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = m
    }

    fun setBottomMargin(v: View, m: Int) {
        (v.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = m
    }

    fun setTopMargin(v: View, m: Int) {
        (v.layoutParams as ViewGroup.MarginLayoutParams).topMargin = m
    }

    @JvmName("setEndMarginExt")
    fun View.setEndMargin(m: Int) = setEndMargin(this, m)

    @JvmName("setBottomMarginExt")
    fun View.setBottomMargin(m: Int) = setBottomMargin(this, m)

    @JvmName("setTopMarginExt")
    fun View.setTopMargin(m: Int) = setTopMargin(this, m)

    /**
     * Cuts the tag to 23 characters: simple name VolumeDialogController makes a 30-character tag,
     * kept as yes-vol-VolumeDialogCon.
     */
    fun tagFor(clazz: Class<*>): String {
        val tag = "yes-vol-${clazz.simpleName}"
        return if (tag.length >= 23) tag.substring(0, 23) else tag
    }

    /**
     * Writes only on a real change; INVISIBLE counts as not visible, so hiding an INVISIBLE view
     * leaves it INVISIBLE instead of GONE, and a null view is ignored.
     */
    fun setVisibleOrGone(view: View?, visible: Boolean) {
        view?.let { v ->
            if ((v.visibility == View.VISIBLE) != visible) {
                v.visibility = if (visible) View.VISIBLE else View.GONE
            }
        }
    }

    @JvmName("setVisibleOrGoneExt")
    fun View.setVisibleOrGone(visible: Boolean) = setVisibleOrGone(this, visible)

    /**
     * The window type has to be set before show; any throwable from show becomes false.
     */
    fun showDialogSafely(b: AlertDialog.Builder): Boolean {
        val d = b.create()
        d.window!!.setType(overlayWindowType())
        return try {
            d.show()
            true
        } catch (throwable: Throwable) {
            false
        }
    }

    /**
     * Tries the vibrant pair, then the muted pair, then dominant, then defaultResult.
     */
    @JvmStatic
    fun pickBestSwatch(moreVibrant: Palette.Swatch?, vibrant: Palette.Swatch?, moreMuted: Palette.Swatch?, muted: Palette.Swatch?, dominant: Palette.Swatch?,
                       defaultResult: Int): Int {
        var result: Palette.Swatch?
        val moreVibrantValid = isUsable(moreVibrant)
        val vibrantValid = isUsable(vibrant)
        // Populations of 200 and 300 give a ratio of 0.67, so vibrant wins; equal populations keep
        // moreVibrant.
        result = if (moreVibrantValid && vibrantValid) {
            // The more populous of the two wins. A ratio below 1 means vibrant has more pixels.
            if (moreVibrant!!.population / vibrant!!.population.toFloat() < 1f) vibrant else moreVibrant
        } else if (moreVibrantValid) {
            moreVibrant
        } else {
            if (vibrantValid) vibrant else null
        }
        // The muted swatches are considered only when neither vibrant swatch is usable.
        if (result == null) {
            val moreMutedValid = isUsable(moreMuted)
            val mutedValid = isUsable(muted)
            result = if (moreMutedValid && mutedValid) {
                // This is muted's population relative to moreMuted, weighted by muted's
                // saturation, compared with moreMuted's saturation alone.
                val mutedScore = muted!!.population / moreMuted!!.population.toFloat() * muted.hsl[1]
                val moreMutedScore = moreMuted.hsl[1]
                // Muted 400, moreMuted 200 and muted saturation 0.3 give a score of 0.6, which
                // beats a moreMuted saturation of 0.5, so muted wins.
                if (mutedScore > moreMutedScore)
                    muted
                else
                    moreMuted
            } else {
                if (moreMutedValid) moreMuted else if (mutedValid) muted else null
            }
        }
        // With no pick, dominant is used only if it is usable; otherwise defaultResult is
        // returned.
        return if (result != null) {
            // dominant is preferred when it is already the pick, or when there is one, the pick has
            // under 1% of its population and its saturation is above 0.19.
            if (dominant == result || dominant != null && result.population / dominant.population.toFloat() < .01f && dominant.hsl[1] > .19f) {
                dominant!!.rgb
            } else {
                result.rgb
            }
        } else if (isUsable(dominant)) dominant!!.rgb else defaultResult
    }

    /**
     * Population divided by 22,500 must exceed 0.002, meaning more than 45 pixels; null is never
     * usable.
     */
    fun isUsable(result: Palette.Swatch?): Boolean {
        return result != null && result.population / (150f * 150f) > .002
    }

    /**
     * Dark and light modes read separate accent keys, and an unset key gives 0.
     */
    fun getAccentColor(context: Context): Int {
        return if (isAutoDarkMode(context))
            getPrefInt(context, "color_accent_dark2", 0)
        else
            getPrefInt(context, "color_accent2", 0)
    }

    /**
     * STREAM_MUSIC always comes first, followed by each stored id except "100" in the set's
     * iteration order; a missing set gives only STREAM_MUSIC. A stored music id appears twice, and
     * a non-numeric entry throws NumberFormatException.
     */
    fun expandedStreamIds(context: Context): IntArray {
        val set = PreferenceManager.getDefaultSharedPreferences(context).getStringSet("expanded_streams", null)
        if (set == null) return intArrayOf(AudioManager.STREAM_MUSIC)
        // The set {"2","100","5"} gives 3 - 1 + 1 = 3 slots: [STREAM_MUSIC, 2, 5].
        var v = IntArray((if (set.contains("100")) set.size - 1 else set.size) + 1)
        v[0] = AudioManager.STREAM_MUSIC
        var i = 1
        set.forEach {
            if (it != "100") {
                v[i] = Integer.parseInt(it)
                i++
            }
        }
        return v
    }

    @JvmStatic
    fun overlayWindowType(): Int {
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
    }

    @JvmStatic
    fun setSystemBarsColor(activity: Activity) {
        val color = activity.resources.getColor(R.color.windowBackground)

        if (color == Color.WHITE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.window.decorView.systemUiVisibility = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR else 0
                        ) or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                activity.window.statusBarColor = activity.resources.getColor(R.color.bottom_bar_color)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.window.navigationBarColor = color
        }
    }

    @JvmStatic
    fun getPrefString(ctx: Context, key: String, defValue: String?): String? {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, defValue)
    }

    @JvmStatic
    fun getPrefInt(ctx: Context, key: String, defValue: Int): Int {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key, defValue)
    }

    @JvmStatic
    fun getPrefBoolean(ctx: Context, key: String, defValue: Boolean): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(key, defValue)
    }



    @JvmStatic
    fun isNightMode(r: Resources): Boolean {
        val currentNightMode = r.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES
    }


    /**
     * Starts from last, not the declared end: 1..9 step 3 has last 7, giving 7, 4, 1.
     */
    fun reversedRange(range: IntProgression): IntProgression {
        return IntProgression.fromClosedRange(range.last, range.first, -range.step)
    }

    /**
     * Sizes a table for a 0.75 load factor: 12 gives 12/0.75 + 1 = 17. Values below 3 just add
     * one, negatives pass through, and 2^30 or more returns Integer.MAX_VALUE.
     */
    fun growCapacity(minCapacity: Int): Int {
        if (minCapacity < 0) {
            return minCapacity
        }
        return if (minCapacity < 3) {
            minCapacity + 1
        } else if (minCapacity < 1073741824) {
            (minCapacity / 0.75f + 1).toInt()
        } else {
            Integer.MAX_VALUE
        }
    }

    @JvmStatic
    fun isDarkColor(color: Int): Boolean {
        // Relative luminance runs from 0 to 1: black at 0 counts as dark and white at 1 does not.
        return ColorUtils.calculateLuminance(color) <= 0.4f
    }

    val Int.isDarkColor: Boolean
        @JvmName("isDarkColorExt") get() = isDarkColor(this)

    /**
     * Check if the color hsl values are within the extremes of black or white.
     */
    @JvmStatic
    fun isExtremeLightness(hsl: FloatArray): Boolean {
        // hsl[2] holds lightness, so 0.08 or less and 0.9 or more count as extreme, while 0.5 does
        // not.
        return hsl[2] <= 0.08f || hsl[2] >= 0.9f
    }

}
