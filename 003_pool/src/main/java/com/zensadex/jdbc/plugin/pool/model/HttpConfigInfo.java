/*
 * Carries seven connection settings as one mutable value: a driver jar path and a client charset
 * as Strings, plus a keep-alive interval, connect, read and write timeouts and a connection cap as
 * Integers. Each field starts null and changes only through its void setter, with nothing checked
 * or defaulted, so any reader must cope with null. equals and hashCode both work over all seven
 * fields in the same order, so two instances built from the same values match in sets and maps.
 * toString lists the values in declaration order.
 */
package com.zensadex.jdbc.plugin.pool.model;

/**
 * Equality depends on every mutable field, so calling a setter on an instance already stored in a
 * HashSet or used as a HashMap key changes its hash and leaves it unreachable under its old
 * bucket.
 */
public class HttpConfigInfo {
    // 自定义驱动jar路径
    private String customDriverPath;
    // 客户端字符集
    private String clientCharset;
    // 保活连接时间
    private Integer keepAliveInterval;
    // http连接超时时间
    private Integer connectionTimeout;
    // 读取超时时间
    private Integer readTimeout;
    // 写入超时时间
    private Integer writeTimeout;
    // 活动最大连接数
    private Integer maxConnections;


    // Getters
    public String getCustomDriverPath() {
        return customDriverPath;
    }

    public String getClientCharset() {
        return clientCharset;
    }

    public Integer getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public Integer getConnectionTimeout() {
        return connectionTimeout;
    }

    public Integer getReadTimeout() {
        return readTimeout;
    }

    public Integer getWriteTimeout() {
        return writeTimeout;
    }

    public Integer getMaxConnections() {
        return maxConnections;
    }

    // Setters
    public void setCustomDriverPath(final String customDriverPath) {
        this.customDriverPath = customDriverPath;
    }

    public void setClientCharset(final String clientCharset) {
        this.clientCharset = clientCharset;
    }

    /**
     * Values are stored exactly as passed, so null, zero or negative numbers reach whatever reads
     * them unchanged.
     */
    public void setKeepAliveInterval(final Integer keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
    }

    public void setConnectionTimeout(final Integer connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setReadTimeout(final Integer readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setWriteTimeout(final Integer writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public void setMaxConnections(final Integer maxConnections) {
        this.maxConnections = maxConnections;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // The pattern both rejects null and non-matching types and binds other, so the field reads
        // below need no cast.
        if (!(o instanceof HttpConfigInfo other)) {
            return false;
        }
        // Asking the other object lets a subclass that narrows canEqual to its own type refuse a
        // base instance, so a.equals(b) and b.equals(a) give the same answer.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$keepAliveInterval = this.getKeepAliveInterval();
        final Object other$keepAliveInterval = other.getKeepAliveInterval();
        // Null-safe check repeated for each field: two nulls match, exactly one null fails,
        // otherwise Integer.equals compares values, so two separately boxed 30s are equal.
        if (this$keepAliveInterval == null ? other$keepAliveInterval != null : !this$keepAliveInterval.equals(other$keepAliveInterval)) {
            return false;
        }
        final Object this$connectionTimeout = this.getConnectionTimeout();
        final Object other$connectionTimeout = other.getConnectionTimeout();
        if (this$connectionTimeout == null ? other$connectionTimeout != null : !this$connectionTimeout.equals(other$connectionTimeout)) {
            return false;
        }
        final Object this$readTimeout = this.getReadTimeout();
        final Object other$readTimeout = other.getReadTimeout();
        if (this$readTimeout == null ? other$readTimeout != null : !this$readTimeout.equals(other$readTimeout)) {
            return false;
        }
        final Object this$writeTimeout = this.getWriteTimeout();
        final Object other$writeTimeout = other.getWriteTimeout();
        if (this$writeTimeout == null ? other$writeTimeout != null : !this$writeTimeout.equals(other$writeTimeout)) {
            return false;
        }
        final Object this$maxConnections = this.getMaxConnections();
        final Object other$maxConnections = other.getMaxConnections();
        if (this$maxConnections == null ? other$maxConnections != null : !this$maxConnections.equals(other$maxConnections)) {
            return false;
        }
        final Object this$customDriverPath = this.getCustomDriverPath();
        final Object other$customDriverPath = other.getCustomDriverPath();
        if (this$customDriverPath == null ? other$customDriverPath != null : !this$customDriverPath.equals(other$customDriverPath)) {
            return false;
        }
        final Object this$clientCharset = this.getClientCharset();
        final Object other$clientCharset = other.getClientCharset();
        if (this$clientCharset == null ? other$clientCharset != null : !this$clientCharset.equals(other$clientCharset)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true for any HttpConfigInfo, subclasses included; a subclass adding fields of its
     * own would override this to accept only its type.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof HttpConfigInfo;
    }

    @Override
    public int hashCode() {
        // The hash mixes the same fields equals compares, keeping equal objects on equal hashes:
        // each step multiplies by 59 and adds the field hash, or 43 for null. With every field
        // null, the first step gives 1*59+43 = 102 and the second 102*59+43 = 6061; int overflow
        // on later steps just wraps.
        final int PRIME = 59;
        int result = 1;
        final Object $keepAliveInterval = this.getKeepAliveInterval();
        result = result * PRIME + ($keepAliveInterval == null ? 43 : $keepAliveInterval.hashCode());
        final Object $connectionTimeout = this.getConnectionTimeout();
        result = result * PRIME + ($connectionTimeout == null ? 43 : $connectionTimeout.hashCode());
        final Object $readTimeout = this.getReadTimeout();
        result = result * PRIME + ($readTimeout == null ? 43 : $readTimeout.hashCode());
        final Object $writeTimeout = this.getWriteTimeout();
        result = result * PRIME + ($writeTimeout == null ? 43 : $writeTimeout.hashCode());
        final Object $maxConnections = this.getMaxConnections();
        result = result * PRIME + ($maxConnections == null ? 43 : $maxConnections.hashCode());
        final Object $customDriverPath = this.getCustomDriverPath();
        result = result * PRIME + ($customDriverPath == null ? 43 : $customDriverPath.hashCode());
        final Object $clientCharset = this.getClientCharset();
        result = result * PRIME + ($clientCharset == null ? 43 : $clientCharset.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Null fields appear as the text null rather than being skipped.
        return "HttpConfigInfo(customDriverPath=" + this.getCustomDriverPath() + ", clientCharset=" + this.getClientCharset() + ", keepAliveInterval=" + this.getKeepAliveInterval() + ", connectionTimeout=" + this.getConnectionTimeout() + ", readTimeout=" + this.getReadTimeout() + ", writeTimeout=" + this.getWriteTimeout() + ", maxConnections=" + this.getMaxConnections() + ")";
    }
}
