/*
 * Lists the keystore types CertificateUtils can build; getValue returns the exact name it passes
 * to KeyStore.getInstance.
 */
package com.zensadex.jdbc.plugin.common.enums;

/**
 * 证书转换的目标密钥库类型，value 为 KeyStore 的类型名
 */
public enum CertConvertTypeEnum {
    JKS("JKS"),
    PKCS12("PKCS12");

    private final String value;

    CertConvertTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
