// Stand-in for the GDPR consent library's location checks (the library is not served by any
// registry here).
package app.gdpr.consent;

public enum ConsentCheck {
    INTERNET,
    NETWORK_COUNTRY,
    TIME_ZONE,
    LOCALE
}
