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
    public MediaViewHolder holder;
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
                holder = null;
            }

            @Override
            public void onLoaded(final MediaInfo info) {
                if (holder == null) {
                    holder = new MediaViewHolder(context, registry);
                    // The container is passed only to get matching layout params, with
                    // attachToRoot false. attachView does the adding.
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
                // Stops if inflation left no action holder.
                if (mediaViewHolder.holder == null) {
                    return;
                }
                if (info != null) {
                    MediaViewHolder mediaViewHolder2 = holder;
                    mediaViewHolder2.registry.getActiveController();
                    Context context2 = mediaViewHolder2.context;
                    MediaActionHolder holder2 = mediaViewHolder2.holder;
                    // Background takes the background colour. Icon, title and action buttons all
                    // take the accent colour.
                    final ColorStateList valueOf = ColorStateList.valueOf(info.backgroundColor);
                    holder2.rootView.setBackgroundTintList(valueOf);
                    final ColorStateList valueOf2 = ColorStateList.valueOf(info.accentColor);
                    final PendingIntent pendingIntent = info.contentIntent;
                    if (pendingIntent != null) {
                        holder2.rootView.setOnClickListener(new PendingIntentClickListener(mediaViewHolder2, pendingIntent));
                    }
                    final ImageView icon = holder2.icon;
                    if (info.icon != null) {
                        icon.setImageDrawable(info.icon);
                    } else {
                        icon.setImageDrawable(context2.getDrawable(R.drawable.ic_volume_media_aosp));
                    }
                    icon.setImageTintList(valueOf2);
                    holder2.headerTitle.setText(info.title);
                    holder2.headerTitle.setTextColor(valueOf2);
                    final List<MediaAction> actions = info.actions;
                    for (int size = MediaViewHolder.actionIds.length, i = 0; i < size; ++i) {
                        final int n = MediaViewHolder.actionIds[i];
                        final MediaActionHolder actionHolder = mediaViewHolder2.holder;
                        ImageButton imageButton2;
                        if (n == R.id.action0) {
                            imageButton2 = actionHolder.action0;
                        } else if (n == R.id.action1) {
                            imageButton2 = actionHolder.action1;
                        } else {
                            if (n != R.id.action2) {
                                // Guards against actionIds gaining an id with no matching button.
                                throw new IllegalArgumentException();
                            }
                            imageButton2 = actionHolder.action2;
                        }
                        // Slots with an action are filled and made visible, the others hidden.
                        if (i < actions.size()) {
                            final MediaAction action = actions.get(i);
                            imageButton2.setImageDrawable(action.icon);
                            imageButton2.setContentDescription(action.contentDescription);
                            imageButton2.setOnClickListener(new ClickRunnableListener(action));
                            imageButton2.setImageTintList(valueOf2);
                            imageButton2.setVisibility(0);
                        } else {
                            imageButton2.setVisibility(8);
                        }
                    }
                }
            }
        };
    }

    /**
     * Does nothing until a card panel exists. Otherwise it hands the current root view, or null,
     * to the panel.
     */
    public final void attachView() {
        final VolumeDialogBase cardPanel = this.cardPanel;
        if (cardPanel == null) {
            return;
        }
        final MediaViewHolder mediaViewHolder2 = this.holder;
        View rootView;
        if (mediaViewHolder2 != null && mediaViewHolder2.holder != null) {
            rootView = mediaViewHolder2.holder.rootView;
        } else {
            rootView = null;
        }
        cardPanel.mediaView = rootView;
        if (rootView != null) {
            // A view can have only one parent, and addView throws if it already has one, so it is
            // detached first.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            final ViewGroup dialogView = cardPanel.dialogView;
            // Matches the dialog's elevation, using card elevation when the dialog is a CardView.
            rootView.setElevation(dialogView instanceof CardView ? ((CardView) dialogView).getCardElevation() : dialogView.getElevation());
            ((IlluminationDrawable) rootView.getBackground()).setCornerRadius(cardPanel.getCornerRadius());
            cardPanel.addMediaView(rootView);
            // The cast needs margin layout params, which the inflation against the media container
            // supplies.
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
            // Gravity only applies when the params are LinearLayout params.
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).gravity = cardPanel.mediaGravity;
            }
            cardPanel.setMediaLayoutParams(layoutParams);
        }
    }
}
