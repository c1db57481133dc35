// Stand-in for the GDPR consent library's check result (the library is not served by any registry
// here): the location found, the ad networks, and whether a check failed. The remote check has no
// service here and always fails.
package app.gdpr.check;

import app.gdpr.consent.CompanyInfo;
import app.gdpr.consent.EeaLocation;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GdprData {
    public EeaLocation location = EeaLocation.UNDEFINED;
    public final List<CompanyInfo> companies = new ArrayList<>();
    public boolean error;

    public void reset() {
        location = EeaLocation.UNDEFINED;
        companies.clear();
        error = false;
    }

    public JSONObject requestGoogleCheck(Context context, List<String> publisherIds, int connectTimeout, int readTimeout) throws IOException {
        throw new IOException("no remote location check in this build");
    }

    /** null: the check could not tell; true: in the EEA (or unknown); false: outside it. */
    public void setCheckResult(Boolean inEea) {
        if (inEea == null) {
            error = true;
        } else {
            location = inEea ? EeaLocation.IN_EAA_OR_UNKNOWN : EeaLocation.NOT_IN_EAA;
        }
    }
}
