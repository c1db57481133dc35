// Stand-in for the GDPR consent library's consent state (the library is not served by any registry
// here): the choice, the location it was made in, when, and the app version.
package app.gdpr.consent;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

public class ConsentEvent {
    public final ConsentAction consent;
    public final EeaLocation location;
    public final long date;
    public final long version;

    public ConsentEvent(ConsentAction consent, EeaLocation location, long date, long version) {
        this.consent = consent;
        this.location = location;
        this.date = date;
        this.version = version;
    }

    public ConsentEvent(Context context, ConsentAction consent, EeaLocation location) {
        this(consent, location, System.currentTimeMillis(), versionOf(context));
    }

    private static long versionOf(Context context) {
        try {
            return PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
