package app.dialog.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.welvelia.volume.volumedialog.OutlineFrameClipView;

// Gives the view the shape it clips its children to, so its shadow follows the clip.
public final class FrameOutlineProvider extends ViewOutlineProvider {
    public final OutlineFrameClipView view;

    public FrameOutlineProvider(OutlineFrameClipView view) {
        this.view = view;
    }

    @Override
    public void getOutline(View v, Outline outline) {
        outline.setConvexPath(view.outlinePath);
    }
}
