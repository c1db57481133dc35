/*
 * Decides on a background thread whether the user is likely in the EEA, then hands the outcome to
 * the activity that started the task. doInBackground can make one remote request that gives a
 * location and a list of partner companies. It then runs the configured checks in order and feeds
 * each verdict into one GdprData, stopping at the first check that leaves a defined location and
 * no error. onPostExecute runs on the main thread. For a NOT_IN_EAA result it records automatic
 * personal consent; otherwise it asks the activity to collect consent. The activity is held only
 * weakly, so a destroyed activity gets no callback.
 */
package app.gdpr.check;

import app.gdpr.consent.CompanyInfo;
import app.gdpr.consent.ConsentAction;
import app.gdpr.consent.ConsentCheck;
import app.gdpr.consent.ConsentEvent;
import app.gdpr.consent.ConsentManager;
import app.gdpr.consent.ConsentManager.ConsentCallback;
import app.gdpr.consent.ConsentRequest;
import app.gdpr.consent.EeaLocation;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AppCompatActivity;

import com.logic.ultravolumepro.R;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The intersection bound makes the activity both an AppCompatActivity and a ConsentCallback, so
 * the ConsentCallback casts in onPostExecute always hold.
 */
public class GdprCheckTask<T extends AppCompatActivity & ConsentCallback> extends AsyncTask<Void, Void, GdprData> {
    /**
     * A weak reference keeps a running task from holding the activity alive; both doInBackground
     * and onPostExecute read it and must allow for null.
     */
    public WeakReference<T> activityRef;
    public ConsentRequest config;

    public GdprCheckTask(T activity, ConsentRequest config) {
        this.activityRef = new WeakReference<>(activity);
        this.config = config;
    }

    @Override
    public GdprData doInBackground(Void... voids) {
        GdprData result = new GdprData();
        ConsentCheck[] checksToExecute = config.checks;
        // This is null once the activity has been collected; all checks are then skipped and the
        // untouched result is returned.
        Context context = activityRef.get();

        // The remote request is needed whenever publisher IDs are given, even without an INTERNET
        // check, because it also supplies the company list.
        boolean googleIntegration = config.publisherIds.size() > 0;
        boolean internetCheckEnabled = false;
        for (ConsentCheck x : checksToExecute) if(x == ConsentCheck.INTERNET) {internetCheckEnabled = true;break;}

        if(context != null) {
            // INTERNET CHECK
            GdprData internetCheckResult = new GdprData();
            if (googleIntegration || internetCheckEnabled) {
                internetCheckResult.reset();
                try {
                    // Connect and read timeouts come from the request config; the JSON field names
                    // below are read from string resources rather than written in code.
                    JSONObject response = internetCheckResult.requestGoogleCheck(context, config.publisherIds, config.connectTimeout, config.readTimeout);
                    String result_in_eea_or_unknown = context.getString(R.string.gdpr_googles_check_json_field_is_request_in_eea_or_unknown);
                    String companies = context.getString(R.string.gdpr_googles_check_json_field_companies);
                    // A true field maps to IN_EAA_OR_UNKNOWN and false to NOT_IN_EAA; a missing
                    // field throws and lands in the catch below.
                    internetCheckResult.location = response.getBoolean(result_in_eea_or_unknown) ? EeaLocation.IN_EAA_OR_UNKNOWN : EeaLocation.NOT_IN_EAA;

                    if(response.has(companies)) {
                        String name = context.getString(R.string.gdpr_googles_check_json_field_company_name);
                        String policyUrl = context.getString(R.string.gdpr_googles_check_json_field_policy_url);
                        JSONArray jsonArray = response.getJSONArray(companies);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            internetCheckResult.companies.add(new CompanyInfo(jsonArray.getJSONObject(i).getString(name), jsonArray.getJSONObject(i).getString(policyUrl)));
                        }
                    }
                } catch (Exception exc) {
                    // Any failure, whether network, missing field or bad JSON, discards partial
                    // data and sets error, so the INTERNET case below won't take its location.
                    internetCheckResult.reset();
                    internetCheckResult.error = true;
                    Objects.requireNonNull((ConsentManager.DefaultLogger) ConsentManager.getInstance().logger);
                }
                // When the request ran only for the company list, its location is dropped so no
                // verdict can come from it.
                if (!internetCheckEnabled) internetCheckResult.location = EeaLocation.UNDEFINED;
                // Companies are copied into the result whether or not the request failed.
                result.companies.clear();
                result.companies.addAll(internetCheckResult.companies);
            }
            // Checks run in the order given in the config; the loop bottom decides whether later
            // checks still run.
            for (int i = 0; i < checksToExecute.length; i++) {
                switch (checksToExecute[i]) {
                    case INTERNET:
                        // A failed request feeds null, the same undecided verdict the other checks
                        // give when they can't decide.
                        if (!internetCheckResult.error) result.location = internetCheckResult.location;
                        else {
                            result.setCheckResult(null);
                        }
                        break;
                    case NETWORK_COUNTRY: {
                        // stays null when a lookup failed, so the check counts as undecided
                        Boolean euNetwork = null;
                        boolean failed = false;
                        // The labelled block lets a match from the SIM skip the network-country
                        // lookup and the final FALSE assignment.
                        networkCheck: {
                            try {
                                TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                String simCountryIso = tManager.getSimCountryIso();
                                // Only two-letter codes are tried, upper-cased before the lookup;
                                // for example a SIM code "de" is passed as "DE".
                                if (simCountryIso != null && simCountryIso.length() == 2) {
                                    if (AppUtils.EuCountry.isEuCode(simCountryIso.toUpperCase())) {
                                        euNetwork = Boolean.TRUE;
                                        break networkCheck;
                                    }
                                }

                            } catch (Exception ignored) {
                                Objects.requireNonNull((ConsentManager.DefaultLogger) ConsentManager.getInstance().logger);
                                failed = true;
                            }
                            try {
                                TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                // The network country is consulted only for phone types other than
                                // CDMA and none.
                                if (tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA && tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                                    String countryCodeValue = tManager.getNetworkCountryIso();
                                    if (countryCodeValue != null && countryCodeValue.length() == 2) {
                                        if (AppUtils.EuCountry.isEuCode(countryCodeValue.toUpperCase())) {
                                            euNetwork = Boolean.TRUE;
                                            break networkCheck;
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                                Objects.requireNonNull((ConsentManager.DefaultLogger) ConsentManager.getInstance().logger);
                                failed = true;
                            }

                            // FALSE needs both lookups to finish without an exception and without
                            // a match; for example, a SIM lookup that throws followed by an
                            // unmatched network code gives null.
                            if(!failed)
                                euNetwork = Boolean.FALSE;
                        }
                        result.setCheckResult(euNetwork);
                        break;
                    }
                    case TIME_ZONE: {
                        // short time zone ids leave the check undecided
                        Boolean euZone = null;
                        try {
                            String timeZone = TimeZone.getDefault().getID().toLowerCase();
                            // Example: "Europe/Berlin" becomes "europe/berlin", 13 characters
                            // containing "euro", so true; "America/New_York" gives false; "UTC" is
                            // too short and stays null.
                            if(timeZone.length() >= 10) {
                                euZone = timeZone.contains("euro");
                            }
                        } catch (Exception ignored) {
                            Objects.requireNonNull((ConsentManager.DefaultLogger) ConsentManager.getInstance().logger);
                        }
                        result.setCheckResult(euZone);
                        break;
                    }
                    case LOCALE: {
                        Boolean euLocale = null;
                        try {
                            // The default locale's country code goes to isEuCode without
                            // upper-casing, unlike the telephony codes.
                            if (AppUtils.EuCountry.isEuCode(Locale.getDefault().getCountry())) {
                                euLocale = Boolean.TRUE;
                            } else {
                                euLocale = Boolean.FALSE;
                            }
                        } catch (Exception ignored) {
                            Objects.requireNonNull((ConsentManager.DefaultLogger) ConsentManager.getInstance().logger);
                        }
                        result.setCheckResult(euLocale);
                        break;
                    }
                }

                // Stops at the first check whose verdict leaves a defined location with no error;
                // otherwise the next configured check runs.
                if (result.location != EeaLocation.UNDEFINED && !result.error) break;
            }
        }

        ConsentManager.Logger logger = ConsentManager.getInstance().logger;
        String.format("GDPRPreperationData: %s", String.format("{ Location: %s | SubNetworks: %d | Error: %b }",
                result.location.name(), result.companies.size(), result.error));
        Objects.requireNonNull((ConsentManager.DefaultLogger) logger);
        return result;
    }
    @Override
    public void onPostExecute(GdprData result) {
        // Cancelled tasks and activities that are gone or finishing get no callback at all.
        if(!isCancelled()) {
            Activity activity = activityRef.get();
            if(activity != null) {
                if(!activity.isFinishing()) {
                    // With no checks configured, consent is always requested, even if the remote
                    // request reported NOT_IN_EAA.
                    if (config.checks.length > 0) {
                        EeaLocation eeaLocation = result.location;
                        if (eeaLocation == EeaLocation.NOT_IN_EAA) {
                            ConsentEvent event = new ConsentEvent(activity, ConsentAction.AUTOMATIC_PERSONAL_CONSENT, eeaLocation);
                            // Consent is recorded through the manager before the activity is told;
                            // the return skips onConsentRequired.
                            ConsentManager.getInstance().setConsent(event);
                            ConsentCallback myActivity = (ConsentCallback) activity;
                            myActivity.onConsentDecided(event, true);
                            return;
                        }
                    }
                    ConsentCallback myActivity = (ConsentCallback) activity;
                    // Every other outcome, including IN_EAA_OR_UNKNOWN, UNDEFINED and error
                    // results, passes the full result to the activity.
                    myActivity.onConsentRequired(result);
                }
            }
        }
    }
}
