// Stand-in for the GDPR consent library's consent values (the library is not served by any registry
// here).
package app.gdpr.consent;

public enum ConsentAction {
    UNKNOWN,
    NON_PERSONAL_CONSENT_ONLY,
    PERSONAL_CONSENT,
    AUTOMATIC_PERSONAL_CONSENT;

    public boolean isPersonal() {
        return this == PERSONAL_CONSENT || this == AUTOMATIC_PERSONAL_CONSENT;
    }
}
