/*
 * A confirmed single tap reaches toggleCaptions through gestureDetector. The method goes from
 * listener to its host dialog and service holder, raises the accessibility service's pending flag,
 * asks AudioManager to show the volume UI, and then notifies and refreshes the dialog.
 */
package com.welvelia.volume.volumedialog;

import app.dialog.ui.CaptionsToggleHost;
import app.dialog.ui.VolumeDialogBase;
import app.dialog.ui.VolumeServiceHolder;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.logic.ultravolumepro.R;
import com.welvelia.volume.services.MAccessibilityService;

public class CaptionsToggleImageButton extends AlphaOptimizedImageButton {

    /**
     * At runtime this must be a CaptionsToggleHost, because toggleCaptions casts it. While it is
     * null, the toggle does nothing and reports false.
     */
    public CaptionsToggleListener listener;
    public GestureDetector gestureDetector;

    public boolean captionsEnabled = false;

    public interface CaptionsToggleListener {
    }


    public GestureDetector.SimpleOnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The tap counts as handled only when a listener was set.
            return toggleCaptions();
        }

    };

    public CaptionsToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setContentDescription(getContext().getString(R.string.volume_odi_captions_content_description));

    }

    public boolean toggleCaptions() {
        if (listener != null) {
            CaptionsToggleHost host = (CaptionsToggleHost) listener;
            final VolumeDialogBase dlg = host.dialog;
            VolumeServiceHolder vs = (VolumeServiceHolder) dlg.serviceHolder;
            ((MAccessibilityService) vs.service).volumePanelPending = true;
            try {
                // ADJUST_SAME with FLAG_SHOW_UI shows the panel at the same level. Any failure
                // is swallowed so the toggle still goes ahead.
                vs.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            } catch (Throwable ignored) {
            }
            // The dialog is notified first and refreshed next, and captionsPending is set last.
            dlg.onCaptionsToggled();
            dlg.refreshState();
            dlg.captionsPending = true;
            return true;
        }
        return false;
    }

    public boolean getCaptionsEnabled() {
        return captionsEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // gestureDetector stays null until it is assigned, and until then taps never toggle. Every
        // event still goes to the superclass, so normal press handling continues.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
