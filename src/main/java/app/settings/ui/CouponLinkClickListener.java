/*
 * A single shared, stateless listener that opens a fixed external channel address through
 * InfoMenuView.openUrl, using the clicked view's context.
 */
package app.settings.ui;

import android.view.View;

import com.welvelia.volume.app.InfoMenuView;

public final class CouponLinkClickListener implements View.OnClickListener {

    public static final CouponLinkClickListener instance = new CouponLinkClickListener();

    @Override
    public final void onClick(View view) {
        InfoMenuView.openUrl(view.getContext(), "https://t.me/example_channel");
    }
}
