/*
 * Holds six SSL settings as one mutable value: three Boolean switches and three Strings for CA
 * certificate, client certificate and client key content. Nothing is parsed or validated here; the
 * Strings are kept as set and the Booleans can be null as well as true or false. equals and
 * hashCode use all six fields in declaration order, so two instances filled with the same text and
 * flags are interchangeable in hash-based collections.
 */
package com.zensadex.jdbc.plugin.pool.model;

public class SslConfigInfo {
    /**
     * Each of the three Boolean flags is boxed, so null, meaning never set, is a third state;
     * auto-unboxing it throws NullPointerException.
     */
    private Boolean useSSL;
    private Boolean requireSSL;
    private Boolean verifyServerCertificate;
    /**
     * The three content Strings take any text, including empty, with no format check.
     */
    private String caCertContent;
    private String clientCertContent;
    private String clientKeyContent;

    public Boolean getUseSSL() {
        return useSSL;
    }

    public Boolean getRequireSSL() {
        return requireSSL;
    }

    public Boolean getVerifyServerCertificate() {
        return verifyServerCertificate;
    }

    public String getCaCertContent() {
        return caCertContent;
    }

    public String getClientCertContent() {
        return clientCertContent;
    }

    public String getClientKeyContent() {
        return clientKeyContent;
    }

    public void setUseSSL(final Boolean useSSL) {
        this.useSSL = useSSL;
    }

    public void setRequireSSL(final Boolean requireSSL) {
        this.requireSSL = requireSSL;
    }

    public void setVerifyServerCertificate(final Boolean verifyServerCertificate) {
        this.verifyServerCertificate = verifyServerCertificate;
    }

    public void setCaCertContent(final String caCertContent) {
        this.caCertContent = caCertContent;
    }

    public void setClientCertContent(final String clientCertContent) {
        this.clientCertContent = clientCertContent;
    }

    public void setClientKeyContent(final String clientKeyContent) {
        this.clientKeyContent = clientKeyContent;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // Fails for null and for other types while binding other.
        if (!(o instanceof SslConfigInfo other)) {
            return false;
        }
        // Giving the other side the veto keeps the result symmetric when a subclass overrides
        // canEqual.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$useSSL = this.getUseSSL();
        final Object other$useSSL = other.getUseSSL();
        // Two nulls match; otherwise Boolean.equals compares the wrapped values, so a null flag
        // never equals an explicit false.
        if (this$useSSL == null ? other$useSSL != null : !this$useSSL.equals(other$useSSL)) {
            return false;
        }
        final Object this$requireSSL = this.getRequireSSL();
        final Object other$requireSSL = other.getRequireSSL();
        if (this$requireSSL == null ? other$requireSSL != null : !this$requireSSL.equals(other$requireSSL)) {
            return false;
        }
        final Object this$verifyServerCertificate = this.getVerifyServerCertificate();
        final Object other$verifyServerCertificate = other.getVerifyServerCertificate();
        if (this$verifyServerCertificate == null ? other$verifyServerCertificate != null : !this$verifyServerCertificate.equals(other$verifyServerCertificate)) {
            return false;
        }
        final Object this$caCertContent = this.getCaCertContent();
        final Object other$caCertContent = other.getCaCertContent();
        // String.equals is exact and case-sensitive, so certificate text that differs only in line
        // endings or trailing whitespace does not match.
        if (this$caCertContent == null ? other$caCertContent != null : !this$caCertContent.equals(other$caCertContent)) {
            return false;
        }
        final Object this$clientCertContent = this.getClientCertContent();
        final Object other$clientCertContent = other.getClientCertContent();
        if (this$clientCertContent == null ? other$clientCertContent != null : !this$clientCertContent.equals(other$clientCertContent)) {
            return false;
        }
        final Object this$clientKeyContent = this.getClientKeyContent();
        final Object other$clientKeyContent = other.getClientKeyContent();
        if (this$clientKeyContent == null ? other$clientKeyContent != null : !this$clientKeyContent.equals(other$clientKeyContent)) {
            return false;
        }
        return true;
    }

    /**
     * Accepts any SslConfigInfo, subclasses included.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SslConfigInfo;
    }

    @Override
    public int hashCode() {
        // The result starts at 1 and takes result*59 plus each field hash, or 43 for null.
        // Boolean.hashCode gives 1237 for false and 1231 for true, so useSSL false yields
        // 1*59+1237 = 1296, and requireSSL true then gives 1296*59+1231 = 77695.
        final int PRIME = 59;
        int result = 1;
        final Object $useSSL = this.getUseSSL();
        result = result * PRIME + ($useSSL == null ? 43 : $useSSL.hashCode());
        final Object $requireSSL = this.getRequireSSL();
        result = result * PRIME + ($requireSSL == null ? 43 : $requireSSL.hashCode());
        final Object $verifyServerCertificate = this.getVerifyServerCertificate();
        result = result * PRIME + ($verifyServerCertificate == null ? 43 : $verifyServerCertificate.hashCode());
        final Object $caCertContent = this.getCaCertContent();
        result = result * PRIME + ($caCertContent == null ? 43 : $caCertContent.hashCode());
        final Object $clientCertContent = this.getClientCertContent();
        result = result * PRIME + ($clientCertContent == null ? 43 : $clientCertContent.hashCode());
        final Object $clientKeyContent = this.getClientKeyContent();
        result = result * PRIME + ($clientKeyContent == null ? 43 : $clientKeyContent.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints each field's full text in declaration order, with null as null.
        return "SslConfigInfo(useSSL=" + this.getUseSSL() + ", requireSSL=" + this.getRequireSSL() + ", verifyServerCertificate=" + this.getVerifyServerCertificate() + ", caCertContent=" + this.getCaCertContent() + ", clientCertContent=" + this.getClientCertContent() + ", clientKeyContent=" + this.getClientKeyContent() + ")";
    }
}
