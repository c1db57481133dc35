/*
 * Shows the pro upgrade sheet and reacts to billing results. showUpgradeDialog creates a
 * BillingManager, shows any cached price on the confirm button and starts the purchase flow on
 * tap. Billing callbacks fill in the price, or, when a premium item is reported, store a
 * preference and show a success sheet. The billingManager field is shared by the sheet, the
 * callback and the lifecycle methods, and releaseBilling or onDestroy destroy and clear it.
 */
package app.settings.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.billing.BillingManager;
import app.billing.BillingManager2;
import app.gdpr.check.AppUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.logic.ultravolumepro.R;
import com.welvelia.volume.app.MainActivity;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class UpgradeActivity extends AppCompatActivity {

	/**
	 * Set by showProSuccessDialog; after that, onBackPressed restarts MainActivity instead of just
	 * going back.
	 */
	public boolean purchased = false;
	/**
	 * Price from the last SKU query, kept so a sheet opened later shows it at once.
	 */
	public String price;
	/**
	 * Confirm button of the open sheet, or null once it is dismissed, so a price that arrives
	 * later can be written into it.
	 */
	public TextView priceView;


	public final void showUpgradeDialog() {
		final BottomSheetDialog dialog = new BottomSheetDialog(this, 0);
		dialog.setContentView(R.layout.pro_upgrade_layout);

		dialog.setDismissWithAnimation(true);
		final ViewGroup mainContainer = dialog.findViewById(R.id.main_container);
            mainContainer.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutAnimationListener(mainContainer, dialog));
		billingManager = new BillingManager(this, billingStateListener, mainContainer);

		View cancelButton = dialog.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new CancelDismissListener(dialog));
		// Set once the purchase flow is launched, so dismissing the dialog keeps billing alive
		final boolean[] launched = {false};
		priceView = dialog.findViewById(R.id.confirm_button);
		if (price != null) {
			priceView.setText(price);
		}
		priceView.setOnClickListener(view -> {

			if (billingManager != null) {
				BillingManager2 billingManager2 = UpgradeActivity.this.billingManager;
				// A response code above -1 counts as a working connection; otherwise the tap only
				// shows a snackbar.
				if (billingManager2.getResponseCode() > -1) {
					BillingManager2 billingManager3 = UpgradeActivity.this.billingManager;
					billingManager3.launchPurchaseFlow(false);
					launched[0] = true;
					// launched is set before dismissing, so the dismiss listener leaves billing
					// running during the purchase flow.
					dialog.dismiss();
					return;
				}
			}
			// Any error from showing the snackbar is caught and ignored, so the tap does not crash
			// the sheet.
			try {
				TextView textView2 = priceView;
                        Snackbar.make(textView2, "Billing service didn't respond. Please try again later.", Snackbar.LENGTH_LONG).show();
			} catch (Throwable th) {
			}

		});
		dialog.setOnDismissListener(dialogInterface -> {
			// Cleared so a price that arrives after the sheet closes is not written to its view.
			priceView = null;
			if (!launched[0]) {
				releaseBilling(UpgradeActivity.this);
			}
		});
		dialog.show();
	}

	public void showProSuccessDialog() {
            initialized = true;
            // SettingsActivity recreates itself after this: the flag must outlive that
            getIntent().putExtra("pro", true);
            // Makes onBackPressed restart MainActivity on a fresh task.
            purchased = true;
            BottomSheetDialog dialog = new BottomSheetDialog(this, 0);
            dialog.setContentView(R.layout.pro_success_layout);
            dialog.setDismissWithAnimation(true);

            View view = dialog.findViewById(R.id.confirm_button);
            view.setOnClickListener(new ConfirmDismissListener(dialog));
            dialog.show();
        }

	/**
	 * Destroys and clears the activity's manager; a second call does nothing because the field is
	 * then null.
	 */
	public static final void releaseBilling(UpgradeActivity upgradeActivity) {
            if (upgradeActivity.billingManager != null) {
                BillingManager2 billingManager = upgradeActivity.billingManager;
                billingManager.destroy();
                upgradeActivity.billingManager = null;
            }
        }

	@Override
	public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Results are forwarded only while a manager exists; after releaseBilling they are
        // dropped.
        if (billingManager != null) {
            BillingManager2 manager = billingManager;
            manager.onActivityResult(i, i2, intent);
        }
    }

	/**
	 * Read from the "pro" extra in onCreate, so it survives the recreation that follows
	 * showProSuccessDialog.
	 */
	public boolean initialized = false;

	@Override
	public void onBackPressed() {
		if (purchased) {
			Intent intent = new Intent(this, MainActivity.class);
			// Clearing the task sends the user to a fresh MainActivity instead of back through the
			// earlier screens.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		} else {
                super.onBackPressed();
            }
	}


	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		initialized = getIntent().getBooleanExtra("pro", false);
	}

	@Override
	public void onDestroy() {
            super.onDestroy();
            if (billingManager != null) {
                BillingManager2 manager = billingManager;
                manager.destroy();
                billingManager = null;
            }
        }

	@Override
	public void onResume() {
		super.onResume();
		if (billingManager != null) {
			BillingManager2 manager = billingManager;
			// Purchases are reloaded on resume only when the manager's response code is 0.
			if (manager.getResponseCode() == 0) {
				BillingManager2 manager2 = billingManager;
				manager2.loadPurchases();
			}
		}
	}

	public BillingManager2 billingManager;


	public final BillingManager2.BillingCallback billingStateListener = new BillingManager2.BillingCallback() {
            @Override
            public void onSkuDetails(List<BillingManager2.SkuItem> list) {
                // A null list ends the billing session without changing anything.
                if (list == null) {
                    UpgradeActivity.releaseBilling(UpgradeActivity.this);
                    return;
                }
                for (BillingManager2.SkuItem skuItem : list) {
                    // Every SKU starting with "premium_" counts. Each match stores a random
                    // premiumSignature from 120 to 330 (nextInt(211) gives 0 to 210) and shows the
                    // success sheet, so two matches show it twice.
                    if (AppUtils.startsWithPrefix(skuItem.sku, "premium_", false)) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(UpgradeActivity.this);
                        sharedPreferences.edit().putInt("premiumSignature", ThreadLocalRandom.current().nextInt(211) + 120).apply();
                        showProSuccessDialog();
                    }
                }
                // Billing is released once the list is handled, whether or not a match was found.
                UpgradeActivity.releaseBilling(UpgradeActivity.this);
            }

		@Override
		public void onBillingError() {
			// While still connected, an error leads to a price query for "premium_upgrade". The
			// price is stored and shown on the open sheet, if there is one.
			if (billingManager != null) {
				if (billingManager.getResponseCode() > -1) {
					List<String> list = AppUtils.singletonList("premium_upgrade");
					billingManager.querySkuDetails(list, list1 -> {
						for (BillingManager2.SkuItem skuItem : list1) {
							if ("premium_upgrade".equals(skuItem.sku)) {
								price = skuItem.price;
								if (priceView != null) {
									priceView.setText(price);
								}
							}
						}
					});
					return;
				}
			}
			if (billingManager != null &&
                ("release".equals("hmsRelease"))) {
			    billingManager.destroy();
			    billingManager = new BillingManager(UpgradeActivity.this, billingStateListener, findViewById(R.id.close_icon));
            }
		}


	};
}
