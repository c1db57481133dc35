package com.welvelia.volume.mediaoutput;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.telvolor.ItemClickListener;
import com.logic.ultravolumepro.R;

/**
 * Shows either a list of output items or an empty-state view, never both, with a title above.
 * Items and callback are applied on the main thread through a handler.
 */
public class TelvoLorLayout extends LinearLayout {
    public final ItemAdapter adapter = new ItemAdapter();
    public final Context context;
    public ListView listView;
    public int primaryColor;
    public int secondaryColor;
    public View emptyView;
    public TextView emptyText;
    public ImageView emptyIcon;
    public TextView titleView;
    public ChooserItem[] items;
    public ItemCallback callback;
    /**
     * Bound to the main looper, so queued changes run on the UI thread whichever thread calls the
     * setters.
     */
    public final MessageHandler handler = new MessageHandler();
    public boolean visible = true;

    public TelvoLorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Rows bound after detach skip the primary and secondary tints until a callback is set
        // again.
        callback = null;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        listView = findViewById(android.R.id.list);
        // Both views start hidden and stay so until the first item list arrives, which picks one
        // of them.
        listView.setVisibility(GONE);
        listView.setAdapter(adapter);
        emptyView = findViewById(android.R.id.empty);
        emptyView.setVisibility(GONE);
        emptyText = emptyView.findViewById(R.id.empty_text);
        emptyIcon = emptyView.findViewById(R.id.empty_icon);
        titleView = findViewById(R.id.title);
    }

    public void setCallback(ItemCallback callback) {
        // Drops a still-queued callback so only the newest one is applied. The change takes effect
        // later, not when this returns.
        handler.removeMessages(MessageHandler.MSG_SET_CALLBACK);
        handler.obtainMessage(MessageHandler.MSG_SET_CALLBACK, callback).sendToTarget();
    }

    public void setEmptyIconColor(int iconColor) {
        emptyIcon.setImageTintList(ColorStateList.valueOf(iconColor));
    }

    public void setEmptyState(String text) {
        emptyText.setText(text);
    }

    public void setEmptyTextColor(int color) {
        emptyText.setTextColor(color);
    }

    public void setItems(ChooserItem[] items) {
        // Coalesces rapid updates: only the last queued array is applied. A null array counts as
        // empty.
        handler.removeMessages(MessageHandler.MSG_SET_ITEMS);
        handler.obtainMessage(MessageHandler.MSG_SET_ITEMS, items).sendToTarget();
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
        setTitleColor(secondaryColor);
        setEmptyIconColor(secondaryColor);
        setEmptyTextColor(secondaryColor);
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setTitleColor(int titleColor) {
        titleView.setTextColor(titleColor);
    }

    public interface ItemCallback {
        void onItemSelected(ChooserItem item);
    }

    public static class ChooserItem {
        public int type = 0;
        public CharSequence title;
        public Drawable icon;
        public int iconResId;
        public CharSequence summary;
        public boolean enabled;
        public Object data;
        public boolean checked;
    }

    public class ItemAdapter extends BaseAdapter {

        public ItemCallback getCallback() {
            return callback;
        }

        @Override
        public int getCount() {
            // Zero for a null array, so the list never calls getItem or getView before the first
            // items arrive.
            return items != null ? items.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChooserItem item = items[position];
            final View view;
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.output_chooser_item, parent, false);
            } else {
                view = convertView;
            }
            // New and recycled rows follow the current visibility flag set through
            // MSG_SET_VISIBLE.
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            final ImageView icon = view.findViewById(android.R.id.icon);
            if (item.icon != null) {
                icon.setImageDrawable(item.icon);
            } else {
                icon.setImageResource(item.iconResId);
            }
            final TextView title = view.findViewById(android.R.id.title);
            title.setText(item.title);
            final TextView summary = view.findViewById(android.R.id.summary);
            final boolean hasSummary = !TextUtils.isEmpty(item.summary);
            // A title without a summary may wrap to two lines. With a summary it is cut to one so
            // the row height stays the same.
            title.setMaxLines(hasSummary ? 1 : 2);
            summary.setVisibility(hasSummary ? VISIBLE : GONE);
            summary.setText(hasSummary ? item.summary : null);
            view.setOnClickListener(new ItemClickListener(this, item));
            final ImageView icon2 = view.findViewById(android.R.id.icon2);
            // Tints are set only while a callback exists. Otherwise a recycled row keeps whatever
            // colours it had.
            if (callback != null) {
                icon.setColorFilter(primaryColor);
                icon2.setColorFilter(primaryColor);
                title.setTextColor(secondaryColor);
                summary.setTextColor(secondaryColor);
            }
            if (item.checked) {
                icon2.setImageResource(R.drawable.ic_check);
                icon2.setVisibility(View.VISIBLE);
                // The check mark is display only, so clicks pass to the row.
                icon2.setClickable(false);
            } else {
                icon2.setVisibility(View.GONE);
            }
            return view;
        }
    }

    public class MessageHandler extends Handler {
        private static final int MSG_SET_ITEMS = 1;
        private static final int MSG_SET_CALLBACK = 2;
        private static final int MSG_SET_VISIBLE = 3;

        public MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_ITEMS:
                    ChooserItem[] items = (ChooserItem[]) msg.obj;
                    final int itemCount = items != null ? items.length : 0;
                    // The empty view is shown for zero items and the list for one or more. The
                    // array is swapped in the same message, so the adapter never sees a count that
                    // differs from the array it reads.
                    emptyView.setVisibility(itemCount == 0 ? View.VISIBLE : View.GONE);
                    listView.setVisibility(itemCount == 0 ? GONE : VISIBLE);
                    TelvoLorLayout.this.items = items;
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_SET_CALLBACK:
                    TelvoLorLayout.this.callback = (ItemCallback) msg.obj;
                    break;
                case MSG_SET_VISIBLE:
                    // arg1 is treated as a flag: any non-zero value means visible.
                    boolean visible = msg.arg1 != 0;
                    if (TelvoLorLayout.this.visible != visible) {
                        TelvoLorLayout.this.visible = visible;
                        // Only rows already on screen are updated here. Rows bound later take the
                        // flag in getView.
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            listView.getChildAt(i).setVisibility(
                                    TelvoLorLayout.this.visible ? View.VISIBLE : View.INVISIBLE);
                        }
                    }
                    break;
            }
        }
    }
}
