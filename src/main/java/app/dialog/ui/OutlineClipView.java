package app.dialog.ui;

// A layout that clips its children to a rounded shape of a locked width or height
// (OutlineFrameClipView, OutlineLinearClipView).
public interface OutlineClipView {
    int getLockedWidth();

    void setLockedWidth(int value);

    void setLockedHeight(int value);

    float getRoundness();

    void setRoundness(float value);

    void setDummyRtl(boolean value);

    void invalidate();
}
