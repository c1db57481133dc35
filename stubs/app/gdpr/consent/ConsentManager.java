// Stand-in for the GDPR consent library's manager (the library is not served by any registry here):
// it keeps the consent in its own preference file and, when consent is needed, asks for it in a
// plain dialog whose answer it stores and hands to the activity's ConsentCallback.
package app.gdpr.consent;

import app.gdpr.check.GdprData;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class ConsentManager {
    private static final ConsentManager INSTANCE = new ConsentManager();

    public final Logger logger = new DefaultLogger();
    private SharedPreferences prefs;

    public static ConsentManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("gdpr_consent", Context.MODE_PRIVATE);
    }

    public ConsentEvent getConsentState() {
        return new ConsentEvent(ConsentAction.valueOf(prefs.getString("consent", ConsentAction.UNKNOWN.name())),
                EeaLocation.valueOf(prefs.getString("location", EeaLocation.UNDEFINED.name())),
                prefs.getLong("date", 0), prefs.getLong("version", 0));
    }

    public void setConsent(ConsentEvent event) {
        prefs.edit().putString("consent", event.consent.name()).putString("location", event.location.name())
                .putLong("date", event.date).putLong("version", event.version).apply();
    }

    public void showDialog(FragmentManager fragmentManager, ConsentRequest setup, EeaLocation location) {
        ConsentDialog dialog = new ConsentDialog();
        Bundle args = new Bundle();
        args.putString("location", location.name());
        dialog.setArguments(args);
        dialog.setCancelable(false);
        dialog.show(fragmentManager, ConsentDialog.class.getName());
    }

    public interface Logger {
    }

    public static class DefaultLogger implements Logger {
    }

    public interface ConsentCallback {
        void onConsentDecided(ConsentEvent event, boolean isNew);

        void onConsentRequired(GdprData data);
    }

    public static class ConsentDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setMessage("May the ads shown in this app be personalised for you?")
                    .setPositiveButton("Personalised ads", (d, which) -> decide(ConsentAction.PERSONAL_CONSENT))
                    .setNegativeButton("Non-personalised ads", (d, which) -> decide(ConsentAction.NON_PERSONAL_CONSENT_ONLY))
                    .create();
        }

        private void decide(ConsentAction action) {
            ConsentEvent event = new ConsentEvent(requireContext(), action,
                    EeaLocation.valueOf(requireArguments().getString("location")));
            ConsentManager.getInstance().setConsent(event);
            if (getActivity() instanceof ConsentCallback) {
                ((ConsentCallback) getActivity()).onConsentDecided(event, true);
            }
        }
    }
}
