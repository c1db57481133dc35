/*
 * ViewGroup whose layout step does nothing, so it never positions its children.
 */
package app.media.notify;

import android.content.Context;
import android.view.ViewGroup;

public class ZeroLayoutGroup extends ViewGroup {

    public ZeroLayoutGroup(Context context) {
        super(context);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
