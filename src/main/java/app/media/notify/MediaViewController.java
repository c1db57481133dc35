/*
 * Builds and updates the media card shown inside the volume dialog. The constructor installs the
 * loader callback. The first load inflates the card layout and attaches it to the panel, and later
 * loads only notify the panel. Every load then repaints colors, icon, title and the three action
 * buttons. A reset tells the panel and drops the holder, so the next load inflates a fresh view.
 */
package app.media.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import app.dialog.ui.VolumeDialogBase;
import com.logic.ultravolumepro.R;
import com.welvelia.volume.media.IlluminationDrawable;

import java.util.List;

public final class MediaViewController {
    public final Context context;
    public final MediaControllerRegistry registry;
    /**
     * Null means no card exists yet, or the last one was reset.
     */
    public MediaViewHolder holder;
    /**
     * Not assigned in this class. When it is null, the card is inflated without a parent and
     * attachView does nothing.
     */
    public VolumeDialogBase cardPanel;

    public MediaViewController(Context context, MediaControllerRegistry registry, MediaArtLoader loader) {
        this.context = context;
        this.registry = registry;
        loader.callback = new MediaArtLoader.ArtLoadCallback() {
            @Override
            public void onReset() {
                final VolumeDialogBase cp = cardPanel;
                if (cp != null) {
                    cp.onMediaRemoved();
                }
                // Dropping the holder forces the next onLoaded to inflate a new view instead of
                // reusing the old one.
                holder = null;
            }

            @Override
            public void onLoaded(final MediaInfo info) {
                if (holder == null) {
                    holder = new MediaViewHolder(context, registry);
                    // The panel's container is passed only so the inflated view gets matching
                    // layout params. attachToRoot is false because attachView adds the view
                    // itself.
                    holder.holder = new MediaActionHolder(LayoutInflater.from(context).inflate(
                            R.layout.media_view, cardPanel != null ? cardPanel.getMediaContainer() : null, false));
                    attachView();
                } else {
                    final VolumeDialogBase volumeDialogBase = cardPanel;
                    if (volumeDialogBase != null) {
                        volumeDialogBase.onMediaUpdated();
                    }
                }
                MediaViewHolder mediaViewHolder = holder;
                if (mediaViewHolder.holder == null) {
                    return;
                }
                if (info != null) {
                    // The return value is not used.
                    mediaViewHolder.registry.getActiveController();
                    MediaActionHolder actionHolder = mediaViewHolder.holder;
                    final ColorStateList backgroundTint = ColorStateList.valueOf(info.backgroundColor);
                    actionHolder.rootView.setBackgroundTintList(backgroundTint);
                    final ColorStateList accentTint = ColorStateList.valueOf(info.accentColor);
                    final PendingIntent pendingIntent = info.contentIntent;
                    if (pendingIntent != null) {
                        // If there is no content intent, the previous click listener stays on the
                        // card.
                        actionHolder.rootView.setOnClickListener(new PendingIntentClickListener(mediaViewHolder, pendingIntent));
                    }
                    final ImageView icon = actionHolder.icon;
                    if (info.icon != null) {
                        icon.setImageDrawable(info.icon);
                    } else {
                        // Falls back to a built-in media icon. The tint below applies to either
                        // icon.
                        icon.setImageDrawable(mediaViewHolder.context.getDrawable(R.drawable.ic_volume_media_aosp));
                    }
                    icon.setImageTintList(accentTint);
                    actionHolder.headerTitle.setText(info.title);
                    actionHolder.headerTitle.setTextColor(accentTint);
                    final List<MediaAction> actions = info.actions;
                    // actionIds fixes the slot order: index 0 goes to action0, 1 to action1, 2 to
                    // action2. An id outside these three throws IllegalArgumentException.
                    for (int size = MediaViewHolder.actionIds.length, i = 0; i < size; ++i) {
                        final int actionId = MediaViewHolder.actionIds[i];
                        ImageButton button;
                        if (actionId == R.id.action0) {
                            button = actionHolder.action0;
                        } else if (actionId == R.id.action1) {
                            button = actionHolder.action1;
                        } else {
                            if (actionId != R.id.action2) {
                                throw new IllegalArgumentException();
                            }
                            button = actionHolder.action2;
                        }
                        // Slots with an action are filled and made visible, the others hidden.
                        if (i < actions.size()) {
                            final MediaAction action = actions.get(i);
                            button.setImageDrawable(action.icon);
                            button.setContentDescription(action.contentDescription);
                            button.setOnClickListener(new ClickRunnableListener(action));
                            button.setImageTintList(accentTint);
                            button.setVisibility(View.VISIBLE);
                        } else {
                            button.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };
    }

    /**
     * Places the current card into the panel. The panel's mediaView is always updated, set to null
     * when there is no card, as long as a panel exists.
     */
    public final void attachView() {
        final VolumeDialogBase cardPanel = this.cardPanel;
        if (cardPanel == null) {
            return;
        }
        final MediaViewHolder holder = this.holder;
        View rootView;
        if (holder != null && holder.holder != null) {
            rootView = holder.holder.rootView;
        } else {
            rootView = null;
        }
        cardPanel.mediaView = rootView;
        if (rootView != null) {
            // A view can have only one parent, so it is detached first. Otherwise adding it again
            // to the panel would throw.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            final ViewGroup dialogView = cardPanel.dialogView;
            // Elevation is copied from the dialog, using the card elevation when the dialog is a
            // CardView, so the card sits at the same depth.
            rootView.setElevation(dialogView instanceof CardView ? ((CardView) dialogView).getCardElevation() : dialogView.getElevation());
            ((IlluminationDrawable) rootView.getBackground()).setCornerRadius(cardPanel.getCornerRadius());
            cardPanel.addMediaView(rootView);
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
            // Vertical margins from the layout are cleared. On a LinearLayout, the panel's media
            // gravity is also applied before the params are written back.
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).gravity = cardPanel.mediaGravity;
            }
            cardPanel.setMediaLayoutParams(layoutParams);
        }
    }
}
