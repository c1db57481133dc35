/*
 * Wraps a Play Billing client for one Activity. The constructor opens the service connection. Each
 * public operation (load purchases, query SKU prices, launch a purchase) is wrapped in a Runnable
 * task that runWhenConnected either runs at once or defers until the connection listener reports
 * code 0. Results come back through listener classes that write into this object's shared state:
 * ownedPurchases, the cached upgrade and discount SkuDetails, and the pending-purchase flags. f
 * turns a purchase list into acknowledgements and SkuItem entries and reports them to the
 * BillingCallback. destroy closes the client and nulls the Activity, view and callback, after
 * which deferred tasks no longer start.
 */
package app.billing;

import a.b.a.a.e0;
import a.b.a.a.f0;
import a.b.a.a.g_2;
import a.b.a.a.r;
import a.b.a.a.t;
import a.b.a.a.w;
import a.b.a.a.x;
import a.c.b.a.e.d.a_2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */

public class BillingManager implements BillingManager2, a.b.a.a.i {

    /**
     * destroy nulls activity, view and callback, and tasks and listeners read them through the
     * manager, so code that fires after destroy checks billingClient first, as LoadPurchasesTask
     * and PurchaseHistoryListener do.
     */
    public Activity activity;
    public BillingManager2.BillingCallback callback;
    public View view;

    /**
     * Holds -1 until the first connection report arrives, then the latest setup response code,
     * whether it succeeded or failed.
     */
    public int responseCode = -1;
    /**
     * Set only on a successful setup and left true by destroy, so runWhenConnected relies on the
     * billingClient null check to notice a closed manager.
     */
    public boolean connected;

    /**
     * f appends to this list, so LoadPurchasesTask and PurchaseHistoryListener clear it before
     * calling f to keep entries from piling up across loads.
     */
    public final List<SkuItem> ownedPurchases = new ArrayList<>();
    public a.b.a.a.c billingClient;

    /**
     * Remember one purchase request made before its SkuDetails arrived; a second early request
     * overwrites pendingDiscount, so only the latest kind is resumed by SkuDetailsResponseHandler.
     */
    public boolean pendingPriceUpdate;
    public boolean pendingDiscount;

    /**
     * Set by SkuDetailsResponseHandler for the premium_upgrade and premium_discount SKUs;
     * launchPurchaseFlow needs the matching one to be non-null.
     */
    public SkuDetails upgradeDetails;
    public SkuDetails discountDetails;

    /**
     * Fields are assigned before the null check, so a null activity still throws
     * IllegalArgumentException; callback must be non-null because callback::onBillingError
     * dereferences it immediately, and that runnable runs only when setup reports code 0.
     */
    public BillingManager(Activity activity, BillingCallback callback, View view) {
        this.activity = activity;
        this.view = view;
        this.callback = callback;

        if (activity == null) throw new IllegalArgumentException("Please provide a valid Context.");
        billingClient = new a.b.a.a.d(null, activity, this);
        startConnection(callback::onBillingError);
    }

    @Override
    public void launchPurchaseFlow(boolean discount) {
        // Example: launchPurchaseFlow(true) before any SKU query returns sets both flags to true;
        // when SkuDetailsResponseHandler later sees premium_discount it clears pendingPriceUpdate
        // and calls this method again, which now passes the check.
        if (discount ? discountDetails == null : upgradeDetails == null){
            pendingPriceUpdate = true;
            pendingDiscount = discount;
            Snackbar.make(view, "Waiting for price update...", Snackbar.LENGTH_SHORT).show();
            return;
        }
        runWhenConnected(new PurchaseFlowTask(this, discount));
    }

    @Override
    public void loadPurchases() {
        runWhenConnected(new LoadPurchasesTask(BillingManager.this));
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    // Called by the billing client when purchases are updated
    public void f(g_2 res, List<Purchase> purchases) {
        // Only codes 0 and 1 are handled; any other code reports nothing to callback.
        switch (res.a){
            case 0: // Purchase completed
                // A null list reports the current ownedPurchases unchanged, for example when
                // PurchaseHistoryListener receives no records.
                if (purchases == null) {
                    callback.onSkuDetails(ownedPurchases);
                    return;
                }
                long purchaseTime;
                for (Purchase purchase : purchases){
                    // A missing key counts as acknowledged, and a missing state reads as 1 rather
                    // than 4, so only purchases that explicitly carry acknowledged false enter
                    // this branch.
                    boolean acknowledged = purchase.c.optBoolean("acknowledged", true);
                    if (!acknowledged){
                       boolean purchaseState = purchase.c.optInt("purchaseState", 1) != 4;
                       // Acknowledges the purchase unless it is still pending
                       if (purchaseState){
                           String purchaseToken = purchase.a();
                           if (purchaseToken == null){
                               // A null token throws out of f, so the remaining purchases are not
                               // processed and callback is not called.
                               throw new IllegalArgumentException("Purchase token must be set");
                           } else {
                               a.b.a.a.a_2 ackParams = new a.b.a.a.a_2();
                               ackParams.a = purchaseToken;
                               a.b.a.a.c billingClient = this.billingClient;
                               PurchaseConfirmListener listener = new PurchaseConfirmListener(this, purchase);
                               // Each failure branch hands a result straight to
                               // PurchaseConfirmListener; when client.f returns null, the listener
                               // receives client.c() instead.
                               a.b.a.a.d client = (a.b.a.a.d) billingClient;
                               if (!client.b()) {
                                   listener.a(t.m);
                               } else if (TextUtils.isEmpty(ackParams.a)) {
                                   a_2.b("BillingClient", "Please provide a valid purchase token.");
                                   listener.a(t.j);
                               } else if (!client.l) {
                                   listener.a(t.b);
                               } else if (client.f(new e0(client, ackParams, listener), 30000L, new f0(listener)) == null) {
                                   listener.a(client.c());
                               }
                           }
                       }
                       // Unacknowledged purchases older than the time window are skipped
                       purchaseTime = purchase.c.optLong("purchaseTime");
                       // The acknowledgement is sent before this age check, so an old
                       // unacknowledged purchase is still acknowledged but left out of
                       // ownedPurchases. Example: 80 hours is 288,000,000 ms, at or above
                       // 259,000,000, so it is skipped; 10 hours (36,000,000 ms) is kept. A
                       // missing purchaseTime reads as 0 and is always skipped.
                       if (System.currentTimeMillis() - purchaseTime >= 259000000L) {
                           continue;
                       }
                    }
                    // Skips purchases whose token is too short
                    if (purchase.a().length() < 35){
                        continue;
                    }

                    // Only sku is filled; price stays null for owned items.
                    SkuItem sku = new SkuItem();
                    sku.sku = purchase.c.optString("productId");
                    ownedPurchases.add(sku);
                }
                // Reports the whole list, including entries from earlier f calls if the caller did
                // not clear it first.
                callback.onSkuDetails(ownedPurchases);
                break;
            case 1:
                // Purchase canceled
                if (view != null && view.isAttachedToWindow()){
                    Snackbar.make(view, "Purchase cancelled...", Snackbar.LENGTH_LONG).show();
                }
                break;
        }

    }

    @Override
    public void querySkuDetails(List<String> skuList, SkuDetailsCallback callback) {
        runWhenConnected(new SkuDetailsTask(this, skuList, callback));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void destroy() {
        // Tears down in order: client.d, the connection object, the service binding, then the
        // executor. The finally block sets state 3 even if a step throws, and startConnection
        // treats 3 as closed.
        if (billingClient != null){
            a.b.a.a.d client = (a.b.a.a.d) billingClient;
            try {
                client.d.a();
                r connection = client.g;
                if (connection != null) {
                    // The connection's fields are changed while holding the lock on
                    // connection.a_5, so other code synchronizing on that object sees both updates
                    // together.
                    synchronized (connection.a_5) {
                        connection.c_3 = null;
                        connection.b = true;
                    }
                }
                // Unbinding happens only when both client.g and client.f are set; client.f is
                // cleared afterwards either way.
                if (client.g != null && client.f != null) {
                    a_2.a("BillingClient", "Unbinding from service.");
                    client.e.unbindService(client.g);
                    client.g = null;
                }
                client.f = null;
                ExecutorService executor = client.r;
                if (executor != null) {
                    executor.shutdownNow();
                    client.r = null;
                }
            } catch (Exception e) {
                a_2.b("BillingClient", "There was an exception while ending connection: " + e);
            } finally {
                client.a_5 = 3;
            }
            // After this, runWhenConnected reaches startConnection, which returns at once because
            // activity is null, so later tasks are dropped rather than run.
            billingClient = null;
        }
        upgradeDetails = null;
        discountDetails = null;
        view = null;
        activity = null;
        callback = null;
    }

    /**
     * Recreates billingClient only when it is null and activity is still set. pendingRun is held
     * only by the listener and runs on code 0; any other code drops it.
     */
    public final void startConnection(Runnable pendingRun) {
        final Activity mass = activity;
        if (mass == null) return;
        if (billingClient == null){
            billingClient = new a.b.a.a.d(null, mass, this);
        }
        a.b.a.a.c currentClient = billingClient;
        a.b.a.a.e stateListener = new a.b.a.a.e() {
            public void a(g_2 res) {
                // Updated on every report, success or not, so getResponseCode returns the latest
                // outcome.
                responseCode = res.a;
                if (responseCode == 0) {
                    connected = true;
                    if (pendingRun != null) {
                        pendingRun.run();
                    }
                }
            }
        };
        a.b.a.a.d client = (a.b.a.a.d) currentClient;
        // Branches by client state: client.b() true reports t.l at once, a_5 of 1 reports t.d, a_5
        // of 3 reports t.m, and any other state begins a new bind.
        if (client.b()) {
            a_2.a("BillingClient", "Service connection is valid. No need to re-initialize.");
            stateListener.a(t.l);
        } else if (client.a_5 == 1) {
            a_2.b("BillingClient", "Client is already in the process of connecting to billing service.");
            stateListener.a(t.d);
        } else if (client.a_5 == 3) {
            a_2.b("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
            stateListener.a(t.m);
        } else {
            // The state is set to 1 before binding so that a second call during setup takes the
            // branch above instead of binding twice; it is reset to 0 below if binding cannot
            // start.
            client.a_5 = 1;
            x broadcastManager = client.d;
            w receiver = broadcastManager.b;
            Context context = broadcastManager.a_5;
            IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            // receiver.b guards the registration so each receiver object is registered once, even
            // over repeated connection attempts.
            if (!receiver.b) {
                context.registerReceiver(receiver.c.b, filter);
                receiver.b = true;
            }

            a_2.a("BillingClient", "Starting in-app billing setup.");
            client.g = new r(client, stateListener);
            Intent bindIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            bindIntent.setPackage("com.android.vending");
            List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(bindIntent, 0);
            // Only the first resolved service is considered, and it must belong to
            // com.android.vending; otherwise the method falls through to the unavailable path.
            if (services != null && !services.isEmpty()) {
                ServiceInfo serviceInfo = services.get(0).serviceInfo;
                if (serviceInfo != null) {
                    String packageName = serviceInfo.packageName;
                    String serviceName = serviceInfo.name;
                    if ("com.android.vending".equals(packageName) && serviceName != null) {
                        ComponentName component = new ComponentName(packageName, serviceName);
                        Intent explicitIntent = new Intent(bindIntent);
                        explicitIntent.setComponent(component);
                        explicitIntent.putExtra("playBillingLibraryVersion", client.b);
                        // Flag 1 is Context.BIND_AUTO_CREATE. On success the method returns
                        // without calling stateListener here.
                        if (client.e.bindService(explicitIntent, client.g, 1)) {
                            a_2.a("BillingClient", "Service was bonded successfully.");
                            return;
                        }

                        a_2.b("BillingClient", "Connection to Billing service is blocked.");
                    } else {
                        a_2.b("BillingClient", "The device doesn't have valid Play Store.");
                    }
                }
            }

            // Reached when no service resolves, the service belongs to another package, or
            // bindService returns false.
            client.a_5 = 0;
            a_2.a("BillingClient", "Billing service unavailable on device.");
            stateListener.a(t.c);
        }
    }

    /**
     * When connected, the task runs synchronously on the caller's thread; otherwise it goes to
     * startConnection and runs only if setup reports code 0.
     */
    public final void runWhenConnected(Runnable pendingRun){
        if (!connected || billingClient == null){
            startConnection(pendingRun);
        } else {
            pendingRun.run();
        }
    }
}
