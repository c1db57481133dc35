/*
 * A collapsible list of dismissible tips. Child 0 is a header that toggles expanded, and each
 * later child is one tip inflated by addTip. A tip whose preference key is already true is not
 * added. Confirming a tip runs its optional action, sets that key and schedules its removal. The
 * header summary counts the tips below it, and a click on the header animates the layout height
 * between the header alone and the header plus all tips.
 */
package com.welvelia.volume.app;

import app.settings.ui.TipsAnimationListener;
import app.settings.ui.TipsHideListener;
import app.settings.ui.TipsRemoveRunnable;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.logic.ultravolumepro.R;
import com.welvelia.volume.volumedialog.ExpandableIndicator;

public class TipsLayout extends LinearLayout {

    public SharedPreferences prefs;
    /**
     * When false, updateTipVisibility hides every tip child.
     */
    public boolean expanded;
    public ExpandableIndicator expandIndicator;
    public TextView summaryView;

    public TipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTip(@StringRes int tipId, @Nullable View.OnClickListener action, @NonNull final String key) {
        // A true key marks a tip already confirmed, so it is not shown again.
        if (prefs.getBoolean(key, false)) return;

        final View tipView = LayoutInflater.from(mContext).inflate(R.layout.expanding_tip_item,
                this, false);
        SpannableString s = new SpannableString(getResources().getString(tipId));
        // Text before the first line break is bolded as a title. markerIndex > 1 needs at least
        // two characters before the break, so "A\nText" stays plain.
        int markerIndex = s.toString().indexOf("\n");
        if (markerIndex > 1) {
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, markerIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((TextView) tipView.findViewById(R.id.text)).setText(s);
        // The anonymous subclass still reaches this layout's prefs and postDelayed. The this
        // passed to TipsRemoveRunnable is the holder, whose layout field is this TipsLayout.
        tipView.findViewById(R.id.confirm_button).setOnClickListener(new TipsLayoutHolder(this) {
            @Override
            public void onClick(View v) {
                if (action != null) action.onClick(v);
                prefs.edit().putBoolean(key, true).apply();
                // The tip view goes to TipsRemoveRunnable 360 ms after the tap.
                postDelayed(new TipsRemoveRunnable(this, tipView), 360);
            }
        });
        addView(tipView);

        // The count is refreshed after every added tip.
        updateSummary();

    }

    /** A tip's confirm listener, holding the layout the tip is removed from. */
    public abstract static class TipsLayoutHolder implements View.OnClickListener {
        public final TipsLayout layout;

        public TipsLayoutHolder(TipsLayout layout) {
            this.layout = layout;
        }
    }

    public final void updateTipVisibility() {
        int toSet = expanded ? View.VISIBLE : View.GONE;
        // Starts at 1 so the header stays visible.
        for (int i = 1; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.setVisibility(toSet);
        }
    }

    @SuppressLint("SetTextI18n")
    public final void updateSummary() {
        // The header isn't counted: three tips show "+3".
        summaryView.setText("+" + (getChildCount() - 1));
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // prefs is set only here, so addTip must wait until inflation has finished.
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        expandIndicator = findViewById(R.id.expand);
        summaryView = findViewById(R.id.tips_summary);
        getChildAt(0).setOnClickListener(v -> {
            expanded = !expanded;
            expandIndicator.setExpanded(expanded);
            int previousHeight = getHeight();
            int targetHeight;

            if (expanded) {
                // Tips are made visible before measuring. The target is the header height plus
                // each tip measured at the header's exact width with unconstrained height.
                updateTipVisibility();
                targetHeight = getChildAt(0).getHeight();
                int desiredWidth = MeasureSpec.makeMeasureSpec(getChildAt(0).getWidth(),
                        MeasureSpec.EXACTLY);
                for (int i = 1; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
                    targetHeight += child.getMeasuredHeight();
                }
            } else {
                // Collapsing targets the header alone. Tips aren't hidden here; only a collapse
                // adds TipsHideListener to the animator below.
                targetHeight = getChildAt(0).getHeight();
            }
            // Pins the layout to its current height so the animation starts from the size now on
            // screen.
            getLayoutParams().height = previousHeight;
            AccelerateInterpolator interpolator =
                    new AccelerateInterpolator(expanded ? 8 : 1);

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
            valueAnimator.addUpdateListener(new TipsAnimationListener(this, interpolator,
                    previousHeight, targetHeight));
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            // Each toggle animates over 250 ms with a decelerating timing.
            valueAnimator.setDuration(250);
            if (!expanded) {
                valueAnimator.addListener(new TipsHideListener(this));
            }
            valueAnimator.start();
        });
    }
}
