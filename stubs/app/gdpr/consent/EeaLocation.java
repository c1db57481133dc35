// Stand-in for the GDPR consent library's location values (the library is not served by any
// registry here).
package app.gdpr.consent;

public enum EeaLocation {
    UNDEFINED,
    IN_EAA_OR_UNKNOWN,
    NOT_IN_EAA
}
