/*
 * Handles a tap on one blacklist row, keeping the adapter's blacklist set and the card's checked
 * state in step.
 */
package app.settings.ui;

import android.view.View;

import com.google.android.material.card.MaterialCardView;
import com.welvelia.volume.app.BlacklistActivity;

/** A tap on a blacklist card toggles its app in the adapter's set and the card's checked state. */
public final class BlacklistClickListener implements View.OnClickListener {
    public final BlacklistActivity.AppListAdapter adapter;
    public final BlacklistActivity.AppListAdapter.AppViewHolder holder;
    public final BlacklistActivity.AppListItem item;

    public BlacklistClickListener(BlacklistActivity.AppListAdapter adapter,
                                  BlacklistActivity.AppListAdapter.AppViewHolder holder,
                                  BlacklistActivity.AppListItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // remove returns true only when the package was already in the set, so checked ends true
        // just for a package that was absent and is then added, making each tap a toggle.
        boolean checked = !adapter.getBlacklist().remove(item.getPackageName());
        if (checked) {
            adapter.getBlacklist().add(item.getPackageName());
        }
        ((MaterialCardView) holder.itemView).setChecked(checked);
    }
}
