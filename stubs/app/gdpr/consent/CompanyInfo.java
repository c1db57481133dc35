// Stand-in for the GDPR consent library's ad-network entry (the library is not served by any
// registry here).
package app.gdpr.consent;

public class CompanyInfo {
    public final String name;
    public final String policyUrl;

    public CompanyInfo(String name, String policyUrl) {
        this.name = name;
        this.policyUrl = policyUrl;
    }
}
