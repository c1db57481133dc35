package app.dialog.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.welvelia.volume.volumedialog.OutlineLinearClipView;

// Gives the view the shape it clips its children to, so its shadow follows the clip.
public final class LinearOutlineProvider extends ViewOutlineProvider {
    public final OutlineLinearClipView view;

    public LinearOutlineProvider(OutlineLinearClipView view) {
        this.view = view;
    }

    @Override
    public void getOutline(View v, Outline outline) {
        outline.setConvexPath(view.outlinePath);
    }
}
