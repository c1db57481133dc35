/*
 * Feeds a grid of volume-skin previews to a RecyclerView. Each skin name becomes a checkable card
 * holding a freshly built preview dialog for that name. The special name "ad" turns its card into
 * a native ad slot instead. Light skins get span size 2 through spanLookup and their own view
 * type, so full-width and narrow holders are pooled apart. Taps go to rowClickListener with the
 * card's tag holding the skin name, and proTryListener is wired only on cards that need pro.
 */
package app.settings.ui

import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ui.VolumeDialogBase
import app.dialog.ui.VolumeThemeManager
import app.util.DimenUtils
import app.volume.dialog.AospVolumeDialog
import app.volume.dialog.BackButtonVolumeDialog
import app.volume.dialog.BarVolumeDialog
import app.volume.dialog.CosSkinView
import app.volume.dialog.EmuiVolumePanel
import app.volume.dialog.IosSkinView
import app.volume.dialog.MiuiVolumeDialog
import app.volume.dialog.OneUi3VolumeDialog
import app.volume.dialog.OneUiHorizontalVolumeDialog
import app.volume.dialog.OneUiVolumeDialog
import app.volume.dialog.OreoVolumeDialog
import app.volume.dialog.OxygenVolumeDialog
import app.volume.dialog.ParanoidVolumeDialog
import app.volume.dialog.RealmeVolumeDialog
import com.google.android.material.card.MaterialCardView
import com.logic.ultravolumepro.R
import com.welvelia.volume.utils.NoTouchFrameLayout

class SkinAdapter(val skins: List<String>, val rowClickListener: View.OnClickListener,
                  val proTryListener: View.OnClickListener) : RecyclerView.Adapter<SkinAdapter.SkinViewHolder>() {
    /**
     * This is the checked skin's name. Every bind reads it, including the ad row's, so binding
     * before it is set throws UninitializedPropertyAccessException. Changing it needs a rebind to
     * move the check mark.
     */
    lateinit var selectedItem: String
    /**
     * While false, any skin for which VolumeThemeManager.isOneSkin is true shows the pro badge and
     * the try button. Changing it needs a rebind.
     */
    var proUnlocked = false

    /**
     * Only takes effect once set on the GridLayoutManager. For example, with span count 2 a light
     * skin fills a row alone and two other skins share one.
     */
    val spanLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return if (VolumeThemeManager.isLightSkin(skins[position])) 2 else 1
        }
    }

    override fun getItemCount(): Int {
        return skins.size
    }

    override fun onBindViewHolder(holder: SkinViewHolder, position: Int) {
        val skinName = skins[position]
        val selected = selectedItem == skinName
        // For example, proUnlocked false and isOneSkin true give proRequired true. After
        // unlocking, a rebind hides the badge and the button.
        val proRequired = !proUnlocked && VolumeThemeManager.isOneSkin(skinName)

        // The "ad" row never gets a skin preview. Its first bind starts an ad load, and later
        // binds only reattach the view that was already loaded.
        if (skinName == "ad") {
            val container = holder.card.getChildAt(0) as ViewGroup
            // adView is set by SkinsNativeAdListener when an ad arrives. Until then, every bind of
            // this row starts another load.
            if (holder.adView != null) {
                // A rebind of the ad row (a tap refreshes the whole grid) finds it still there.
                if (holder.adView!!.parent == null) container.addView(holder.adView)
            } else {

                // Makes the ad card inert, so tapping it selects no skin and can't check it.
                holder.card.setOnClickListener(null)
                holder.card.isClickable = false
                holder.card.isCheckable = false


                holder.card.findViewById<TextView>(R.id.skin_title).visibility = View.GONE
                holder.card.findViewById<View>(R.id.shades_divider).visibility = View.GONE
                holder.card.findViewById<TextView>(R.id.pro_indicator).visibility = View.GONE

                holder.card.findViewById<NoTouchFrameLayout>(R.id.volume_dialog).visibility = View.GONE



                // Only the unselected color is used, because an ad row is never the selected item.
                val color = holder.card.resources.getColor(R.color.dividerColor)

                val colorState = ColorStateList.valueOf(color)
                holder.card.findViewById<TextView>(R.id.skin_title).setTextColor(color)
                holder.card.findViewById<View>(R.id.shades_divider).backgroundTintList = colorState
                container.backgroundTintList = colorState

                // The listener gets the holder, the card's first child as the frame to fill, and
                // the RecyclerView. A detach of the RecyclerView triggers the listener's a() call.
                AdHelper.loadNativeAd(holder.card.context, SkinsNativeAdListener(holder, container, holder.rowContainer))
            }
            // Returning here keeps all the skin setup below away from the ad card.
            return
        } else if (holder.adView != null) {
            (holder.card.getChildAt(0) as ViewGroup).removeView(holder.adView)
        }
        // A holder recycled from the ad row gets back what that row took from the card.
        holder.card.isCheckable = true
        // setOnClickListener also makes the view clickable again, undoing the ad branch's
        // isClickable = false.
        holder.card.setOnClickListener(rowClickListener)
        holder.card.findViewById<TextView>(R.id.skin_title).visibility = View.VISIBLE
        holder.card.findViewById<View>(R.id.shades_divider).visibility = View.VISIBLE


        // The tag carries the skin name, so the shared rowClickListener can tell which card was
        // tapped.
        holder.card.tag = skinName
        holder.card.isChecked = selected
        holder.card.findViewById<TextView>(R.id.skin_title).text = VolumeThemeManager.themeName(skinName, holder.card.resources)

        holder.card.findViewById<TextView>(R.id.pro_indicator).visibility = if (proRequired) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Clearing the listener as well as hiding the button keeps a recycled card from keeping
        // another row's try action.
        if (proRequired) {
            holder.card.findViewById<Button>(R.id.pro_try_button).visibility = View.VISIBLE
            holder.card.findViewById<Button>(R.id.pro_try_button).setOnClickListener(holder.proTryListener)
        } else {
            holder.card.findViewById<Button>(R.id.pro_try_button).visibility = View.GONE
            holder.card.findViewById<Button>(R.id.pro_try_button).setOnClickListener(null)
        }

        // The selected card gets colorSecondary on its title, divider and first child; all other
        // cards get dividerColor.
        val color = if (selected) {
            holder.card.resources.getColor(R.color.colorSecondary)
        } else {
            holder.card.resources.getColor(R.color.dividerColor)
        }

        val colorState = ColorStateList.valueOf(color)
        holder.card.findViewById<TextView>(R.id.skin_title).setTextColor(color)
        holder.card.findViewById<View>(R.id.shades_divider).backgroundTintList = colorState
        holder.card.getChildAt(0).backgroundTintList = colorState

        val dialogParent = holder.card.findViewById<NoTouchFrameLayout>(R.id.volume_dialog)
        // Each bind removes the last preview here and adds one below, so a rebound card holds one
        // preview instead of piling them up.
        if (dialogParent.childCount != 0) {
            dialogParent.removeViewAt(dialogParent.childCount - 1)
        }
        // A new dialog object is built on every bind. An unknown name returns right after the old
        // preview was removed, leaving the container empty. "nav" and "status" share
        // BarVolumeDialog, with only "nav" setting atBottom.
        val dialog: VolumeDialogBase = when (skinName) {
            "oxygen" -> OxygenVolumeDialog(holder.card.context, null)
            "realme" -> RealmeVolumeDialog(holder.card.context, null)
            "status" -> BarVolumeDialog(holder.card.context, null)
            "ancient" -> BackButtonVolumeDialog(holder.card.context, null)
            "cOS" -> CosSkinView(holder.card.context, null)
            "ios" -> IosSkinView(holder.card.context, null)
            "nav" -> BarVolumeDialog(holder.card.context, null).apply { atBottom = true }
            "one" -> OneUiVolumeDialog(holder.card.context, null)
            "aosp" -> AospVolumeDialog(holder.card.context, null)
            "emui" -> EmuiVolumePanel(holder.card.context, null)
            "miui" -> MiuiVolumeDialog(holder.card.context, null)
            "oreo" -> OreoVolumeDialog(holder.card.context, null)
            "one_3" -> OneUi3VolumeDialog(holder.card.context, null)
            "one_h" -> OneUiHorizontalVolumeDialog(holder.card.context, null)
            "paranoid" -> ParanoidVolumeDialog(holder.card.context, null)
            else -> return
        }


        // Light skins span the full width (MATCH_PARENT) with positive margins. Others wrap
        // content (WRAP_CONTENT) with negative margins that pull the preview into the card.
        if (VolumeThemeManager.isLightSkin(skinName)) {
            dialogParent.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            (dialogParent.layoutParams as MarginLayoutParams).topMargin = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f).toInt()
            (dialogParent.layoutParams as MarginLayoutParams).bottomMargin = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f).toInt()
        } else {
            dialogParent.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            (dialogParent.layoutParams as MarginLayoutParams).topMargin = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -30f).toInt()
            (dialogParent.layoutParams as MarginLayoutParams).bottomMargin = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -26f).toInt()
        }
        // setSkin receives the raw name, so the two BarVolumeDialog rows still get different
        // names.
        dialog.setSkin(skinName)
        // Visibility is set again because the ad branch hides this container, and a recycled
        // holder may come from an ad row.
        dialogParent.visibility = View.VISIBLE
        (dialog.parentContainer as ViewGroup).removeView(dialog.dialogView)
        // The dialog view is first taken out of its parentContainer, since adding a view that
        // still has a parent throws IllegalStateException.
        dialogParent.addView(dialog.dialogView)
        dialog.show()

    }

    override fun getItemViewType(position: Int): Int {
        // Light skins are type 1 and others type 0, so RecyclerView reuses holders only within the
        // same kind.
        return if (VolumeThemeManager.isLightSkin(skins[position])) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkinViewHolder {
        // Passing attachToRoot false uses parent only for layout params; RecyclerView attaches the
        // card itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.skin_row_layout, parent, false) as MaterialCardView
        // parent, the RecyclerView, is kept as rowContainer for the ad listener's detach hook.
        return SkinViewHolder(v, parent, rowClickListener, proTryListener)
    }

    /**
     * Holds one card. adView stays null until SkinsNativeAdListener fills it, and it keeps its
     * value after the holder is rebound to a skin row.
     */
    class SkinViewHolder(val card: MaterialCardView, val rowContainer: ViewGroup,
                         listener: View.OnClickListener, val proTryListener: View.OnClickListener) : RecyclerView.ViewHolder(card) {
        var adView: View? = null

        init {
            // Set once at creation. onBindViewHolder clears it for ad rows and sets it again for
            // skin rows.
            card.setOnClickListener(listener)
        }
    }
}
