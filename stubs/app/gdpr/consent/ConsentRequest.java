// Stand-in for the GDPR consent library's setup (the library is not served by any registry here):
// the location checks to run, in order; no publisher ids, so no remote check is asked for.
package app.gdpr.consent;

import java.util.Collections;
import java.util.List;

public class ConsentRequest {
    public final ConsentCheck[] checks;
    public final List<String> publisherIds = Collections.emptyList();
    public final int connectTimeout = 0;
    public final int readTimeout = 0;

    public ConsentRequest(ConsentCheck... checks) {
        this.checks = checks;
    }
}
