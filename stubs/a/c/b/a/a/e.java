// Stand-in for the Google Mobile Ads AdRequest and its Builder (the ads SDK is not served by any
// registry here): it keeps the network extras the app adds (e.g. "npa").
package a.c.b.a.a;

import android.os.Bundle;

public class e {
    public final Bundle extras;

    public e(a_2 builder) {
        extras = builder.extras;
    }

    public static class a_2 {
        private final Bundle extras = new Bundle();

        /** addNetworkExtrasBundle */
        public a_2 a(Class<?> adapter, Bundle networkExtras) {
            extras.putAll(networkExtras);
            return this;
        }
    }
}
