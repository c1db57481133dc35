package com.welvelia.volume.services;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.service.hook.NLServiceCallback;

/**
 * Forwards posted and removed notifications to the listener while one is set. Events with no
 * listener or a null notification are ignored.
 */
public class NLService extends NotificationListenerService {

    public static ListenerHelper helper;
    public NotificationListener listener;

    @Override
    public void onListenerConnected() {
        helper = new NLServiceCallback(this);
        MAccessibilityService.LAUNCHER.sendEvent(this, 4);
    }

    @Override
    public void onListenerDisconnected() {
        // Clears the listener so events after disconnection are dropped. The static helper is left
        // as it is.
        listener = null;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (listener == null) return;
        if (sbn != null) listener.onPosted(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (listener == null) return;
        // Only the key is passed on removal, so listeners must index posted notifications by key.
        if (sbn != null) listener.onRemoved(sbn.getKey());
    }

    public interface ListenerHelper {
    }

    public interface NotificationListener {
        void onPosted(StatusBarNotification notification);

        void onRemoved(String key);
    }
}
