/*
 * Wires the children of an info menu layout, by position, to support actions: email,
 * CouponLinkClickListener, the store page, the privacy policy, a privacy settings sheet and a
 * channel link. Children are looked up by index after inflation, so the layout order must match,
 * and child 0 gets no listener. The shown handlers deal with a missing target app themselves: a
 * silent skip, a toast or a store fallback.
 */
package com.welvelia.volume.app;

import app.gdpr.consent.ConsentEvent;
import app.gdpr.consent.ConsentManager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.settings.ui.ConsentSaveClickListener;
import app.settings.ui.CouponLinkClickListener;
import app.settings.ui.DialogDismissClickListener;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.logic.ultravolumepro.R;

public class InfoMenuView extends LinearLayout {


    public InfoMenuView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * A missing viewer app is swallowed, so the tap simply does nothing.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        }
    }

    public void sendEmail(View v) {
        Intent send = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example"));
        String subject = getResources().getString(R.string.app_name);
        int signature = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getInt("premiumSignature", 0);
        // Example: a stored premiumSignature of 200 adds " | Pro" to the subject; the default 0
        // leaves the app name alone.
        send.putExtra(Intent.EXTRA_SUBJECT, subject + (signature >= 119 && signature <= 331 ? " | Pro" : ""));
        send.putExtra(Intent.EXTRA_TEXT, "\n \n Android " + Build.VERSION.RELEASE
                + " | 3.4.445a");
        try {
            // The chooser lets the user pick a mail app; if none can handle the intent, a toast is
            // shown instead.
            mContext.startActivity(Intent.createChooser(send, getResources().getString(R.string.send_email)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(1).setOnClickListener(this::sendEmail);
        getChildAt(2).setOnClickListener(CouponLinkClickListener.instance);
        getChildAt(3).setOnClickListener(view -> {
            try {
                // When no app handles the market scheme, the web store page opens; that fallback
                // call is not guarded.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + mContext.getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" +
                                mContext.getPackageName())));
            }
        });
        getChildAt(4).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(v.getContext(), "https://apps.example/policy-volume");
            }
        });
        getChildAt(6).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(v.getContext(), "https://t.me/example_channel");
            }
        });
        getChildAt(5).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // Theme 0 lets the dialog pick its theme from the context.
                BottomSheetDialog dialog = new BottomSheetDialog(context,0);
                dialog.setContentView(R.layout.privacy_settings_modal);
                dialog.setDismissWithAnimation(true);
                ConsentManager manager = ConsentManager.getInstance();
                // The checkbox starts from the stored consent. button1 only dismisses the dialog,
                // while button2 hands the checkbox, the event and the manager to
                // ConsentSaveClickListener.
                manager.init(context);
                ConsentEvent event = manager.getConsentState();

                // The checkbox and both buttons are found by platform ids inside the
                // privacy_settings_modal layout.
                CheckBox checkBox = dialog.findViewById(android.R.id.checkbox);
                checkBox.setChecked(event.consent.isPersonal());
                dialog.findViewById(android.R.id.button1).setOnClickListener(new DialogDismissClickListener(dialog));
                dialog.findViewById(android.R.id.button2).setOnClickListener(new ConsentSaveClickListener(dialog, null, manager, checkBox, event, context));
                dialog.show();
            }
        });
    }
}
