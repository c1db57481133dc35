package app.dialog.ui;

import android.util.SparseArray;

/**
 * The volume model as the dialogs see it: the ringer mode and, per stream, its level, range and
 * mute state. VolumeServiceHolder fills it from AudioManager; a skin preview has none.
 */
public abstract class VolumeState {

    /**
     * Set by a dialog when every stream must be read again on the next show, not only the shown
     * one.
     */
    public boolean needsRefresh;

    /**
     * The ringer mode, AudioManager.RINGER_MODE_*.
     */
    public int mode;

    /**
     * The stream last shown; -1 before any.
     */
    public int activeStream = -1;

    public final SparseArray<StreamState> streams = new SparseArray<>();

    public abstract void setStreamVolume(int stream, int level);

    public static final class StreamState {
        public int current;
        public int min;
        public int max;
        public boolean muted;
        /**
         * The stream's name: a string resource, or -1 for [name] (a remote session's).
         */
        public int nameRes = -1;
        public CharSequence name;

        // The skins' other names for the two above.
        public int getTitleRes() {
            return nameRes;
        }

        public int getTitleResId() {
            return nameRes;
        }

        public int getTextResId() {
            return nameRes;
        }

        public CharSequence getTitleText() {
            return name;
        }

        public CharSequence getLabel() {
            return name;
        }

        public CharSequence getText() {
            return name;
        }

        public CharSequence getName() {
            return name;
        }

        public int getLabelResId() {
            return nameRes;
        }

        public CharSequence getLabelText() {
            return name;
        }
    }
}
