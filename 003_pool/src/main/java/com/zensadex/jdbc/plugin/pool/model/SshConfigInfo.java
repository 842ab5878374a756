/*
 * Groups six SSH tunnel settings into one mutable value with plain getters and void setters: a
 * Boolean switch, host, port, user name, password and auth method. Fields stay null until set and
 * are never checked, so a tunnel flag of true says nothing about whether host or port is filled
 * in. Equality and hashing cover all six fields in one shared order.
 */
package com.zensadex.jdbc.plugin.pool.model;

public class SshConfigInfo {
    /**
     * Boxed Boolean with three states; unboxing a null value into a boolean throws
     * NullPointerException, so a reader has to test for null first or compare with Boolean.TRUE.
     */
    private Boolean useSshTunnel;
    private String sshHost;
    /**
     * Integer with no range check; null, zero or values above 65535 are stored as given.
     */
    private Integer sshPort;
    private String sshUsername;
    private String sshPassword;
    /**
     * Free text; this class enforces no fixed set of method names.
     */
    private String sshAuthMethod;

    public Boolean getUseSshTunnel() {
        return useSshTunnel;
    }

    public String getSshHost() {
        return sshHost;
    }

    public Integer getSshPort() {
        return sshPort;
    }

    public String getSshUsername() {
        return sshUsername;
    }

    public String getSshPassword() {
        return sshPassword;
    }

    public String getSshAuthMethod() {
        return sshAuthMethod;
    }

    public void setUseSshTunnel(final Boolean useSshTunnel) {
        this.useSshTunnel = useSshTunnel;
    }

    public void setSshHost(final String sshHost) {
        this.sshHost = sshHost;
    }

    public void setSshPort(final Integer sshPort) {
        this.sshPort = sshPort;
    }

    public void setSshUsername(final String sshUsername) {
        this.sshUsername = sshUsername;
    }

    public void setSshPassword(final String sshPassword) {
        this.sshPassword = sshPassword;
    }

    public void setSshAuthMethod(final String sshAuthMethod) {
        this.sshAuthMethod = sshAuthMethod;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // Fails for null and for other types, and binds other for the field reads below.
        if (!(o instanceof SshConfigInfo other)) {
            return false;
        }
        // Lets a subclass that restricts canEqual decline, so the comparison gives the same result
        // in either direction.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$useSshTunnel = this.getUseSshTunnel();
        final Object other$useSshTunnel = other.getUseSshTunnel();
        // Boolean.equals compares the wrapped value; two nulls count as equal, and null against
        // false does not.
        if (this$useSshTunnel == null ? other$useSshTunnel != null : !this$useSshTunnel.equals(other$useSshTunnel)) {
            return false;
        }
        final Object this$sshPort = this.getSshPort();
        final Object other$sshPort = other.getSshPort();
        if (this$sshPort == null ? other$sshPort != null : !this$sshPort.equals(other$sshPort)) {
            return false;
        }
        final Object this$sshHost = this.getSshHost();
        final Object other$sshHost = other.getSshHost();
        if (this$sshHost == null ? other$sshHost != null : !this$sshHost.equals(other$sshHost)) {
            return false;
        }
        final Object this$sshUsername = this.getSshUsername();
        final Object other$sshUsername = other.getSshUsername();
        if (this$sshUsername == null ? other$sshUsername != null : !this$sshUsername.equals(other$sshUsername)) {
            return false;
        }
        final Object this$sshPassword = this.getSshPassword();
        final Object other$sshPassword = other.getSshPassword();
        if (this$sshPassword == null ? other$sshPassword != null : !this$sshPassword.equals(other$sshPassword)) {
            return false;
        }
        final Object this$sshAuthMethod = this.getSshAuthMethod();
        final Object other$sshAuthMethod = other.getSshAuthMethod();
        if (this$sshAuthMethod == null ? other$sshAuthMethod != null : !this$sshAuthMethod.equals(other$sshAuthMethod)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SshConfigInfo;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, combined as result*59 plus each hash, or 43 for null.
        // Boolean.hashCode is 1231 for true, so useSshTunnel true gives 1*59+1231 = 1290, and a
        // null port then gives 1290*59+43 = 76153.
        final int PRIME = 59;
        int result = 1;
        final Object $useSshTunnel = this.getUseSshTunnel();
        result = result * PRIME + ($useSshTunnel == null ? 43 : $useSshTunnel.hashCode());
        final Object $sshPort = this.getSshPort();
        result = result * PRIME + ($sshPort == null ? 43 : $sshPort.hashCode());
        final Object $sshHost = this.getSshHost();
        result = result * PRIME + ($sshHost == null ? 43 : $sshHost.hashCode());
        final Object $sshUsername = this.getSshUsername();
        result = result * PRIME + ($sshUsername == null ? 43 : $sshUsername.hashCode());
        final Object $sshPassword = this.getSshPassword();
        result = result * PRIME + ($sshPassword == null ? 43 : $sshPassword.hashCode());
        final Object $sshAuthMethod = this.getSshAuthMethod();
        result = result * PRIME + ($sshAuthMethod == null ? 43 : $sshAuthMethod.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints the six fields in declaration order, with null shown as the text null.
        return "SshConfigInfo(useSshTunnel=" + this.getUseSshTunnel() + ", sshHost=" + this.getSshHost() + ", sshPort=" + this.getSshPort() + ", sshUsername=" + this.getSshUsername() + ", sshPassword=" + this.getSshPassword() + ", sshAuthMethod=" + this.getSshAuthMethod() + ")";
    }
}
