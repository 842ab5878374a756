/*
 * Turns PEM text into an in-memory KeyStore of the type chosen by CertConvertTypeEnum. Each public
 * method starts from emptyKeyStore and parses the certificates with readCertificates. The CA path
 * stores every certificate as a trusted entry. The client path also parses the private key with
 * readPrivateKey, first rewrapping a PKCS#1 RSA key as PKCS#8 through wrapPkcs1 and derLength,
 * then stores key and chain under one alias.
 */
package com.zensadex.jdbc.plugin.common.utils;

import com.zensadex.jdbc.plugin.common.enums.CertConvertTypeEnum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.List;

/**
 * 把 PEM 格式的证书与私钥转换为 JDBC 驱动使用的密钥库
 */
public final class CertificateUtils {

    /**
     * PKCS#1 RSA 私钥外包成 PKCS#8 时使用的算法标识：SEQUENCE { OID rsaEncryption, NULL }
     */
    private static final byte[] RSA_ALGORITHM_ID = {0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86,
            (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00};

    private CertificateUtils() {
    }

    /**
     * 把 CA 证书（可含多张）放入信任库，别名依次为 ca-0、ca-1 ...
     *
     * @param caContent CA 证书 PEM
     * @param password  密钥库密码（写出密钥库时使用）
     * @param type      密钥库类型
     * @return 信任库
     */
    public static KeyStore convertCAToKeyStore(String caContent, String password, CertConvertTypeEnum type)
            throws Exception {
        // Builds a fresh store on every call, so nothing carries over between conversions.
        KeyStore keyStore = emptyKeyStore(type);
        List<Certificate> certificates = readCertificates(caContent);
        // Aliases follow the order of the PEM blocks: a bundle of two certificates gives ca-0 and
        // ca-1.
        for (int i = 0; i < certificates.size(); i++) {
            keyStore.setCertificateEntry("ca-" + i, certificates.get(i));
        }
        return keyStore;
    }

    /**
     * 把客户端证书链与私钥放入密钥库，别名为 client，私钥以 password 保护。
     * 私钥支持 PKCS#8（BEGIN PRIVATE KEY，RSA 或 EC）与 PKCS#1（BEGIN RSA PRIVATE KEY）
     *
     * @param certContent 客户端证书 PEM
     * @param keyContent  客户端私钥 PEM
     * @param password    私钥与密钥库密码
     * @param type        密钥库类型
     * @return 密钥库
     */
    public static KeyStore convertToKeyStore(String certContent, String keyContent, String password,
                                             CertConvertTypeEnum type) throws Exception {
        return convertToKeyStore(certContent, keyContent, password, type, "client");
    }

    /**
     * 同上，私钥条目存于给定别名下（PostgreSQL 驱动只按别名 user 读取客户端私钥）
     */
    public static KeyStore convertToKeyStore(String certContent, String keyContent, String password,
                                             CertConvertTypeEnum type, String alias) throws Exception {
        KeyStore keyStore = emptyKeyStore(type);
        // The chain keeps PEM order, so the client certificate that matches the key should come
        // first in certContent.
        Certificate[] chain = readCertificates(certContent).toArray(new Certificate[0]);
        // A null password becomes an empty char array, so the key entry is still stored.
        char[] keyPassword = password == null ? new char[0] : password.toCharArray();
        keyStore.setKeyEntry(alias, readPrivateKey(keyContent), keyPassword, chain);
        return keyStore;
    }

    private static KeyStore emptyKeyStore(CertConvertTypeEnum type) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(type.getValue());
        // Loading with a null stream initializes an empty store; without this step,
        // setCertificateEntry and setKeyEntry throw KeyStoreException.
        keyStore.load(null, null);
        return keyStore;
    }

    private static List<Certificate> readCertificates(String pem) throws GeneralSecurityException {
        // generateCertificates reads every PEM block in the text, not just the first. The PEM text
        // is ASCII, so US_ASCII encoding is enough.
        return List.copyOf(CertificateFactory.getInstance("X.509")
                .generateCertificates(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII))));
    }

    private static PrivateKey readPrivateKey(String pem) throws GeneralSecurityException {
        // The regex strips the BEGIN and END lines. The MIME decoder then skips the line breaks
        // left between the base64 lines.
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----(BEGIN|END)[^-]*-----", ""));
        // Only the PKCS#1 header marks a raw RSA key; a plain BEGIN PRIVATE KEY block is already
        // PKCS#8 and is passed through unchanged.
        if (pem.contains("BEGIN RSA PRIVATE KEY")) {
            der = wrapPkcs1(der);
        }
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(der);
        // Tries RSA first, then EC. An InvalidKeySpecException from one factory only moves on to
        // the next; any other failure ends the attempt.
        for (String algorithm : new String[]{"RSA", "EC"}) {
            try {
                return KeyFactory.getInstance(algorithm).generatePrivate(spec);
            } catch (InvalidKeySpecException e) {
                // 换下一种算法
            }
        }
        // Reached when neither RSA nor EC accepts the decoded bytes.
        throw new InvalidKeySpecException("不支持的私钥格式");
    }

    /**
     * PrivateKeyInfo ::= SEQUENCE { INTEGER 0, AlgorithmIdentifier, OCTET STRING pkcs1 }
     */
    private static byte[] wrapPkcs1(byte[] pkcs1) {
        // The body is the version INTEGER 0, then the RSA algorithm identifier, then an OCTET
        // STRING holding the PKCS#1 bytes; it is then wrapped in an outer SEQUENCE.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes(new byte[]{0x02, 0x01, 0x00});
        body.writeBytes(RSA_ALGORITHM_ID);
        body.write(0x04);
        body.writeBytes(derLength(pkcs1.length));
        body.writeBytes(pkcs1);
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write(0x30);
        info.writeBytes(derLength(body.size()));
        info.writeBytes(body.toByteArray());
        return info.toByteArray();
    }

    /**
     * Encodes a DER length. Values below 128 fit in one byte. Larger values use a first byte of
     * 0x80 plus the byte count, followed by the big-endian bytes. For 1190 (0x04A6), bytes is 2,
     * so the loop writes 0xA6 at index 2 and 0x04 at index 1, giving 0x82 0x04 0xA6.
     */
    private static byte[] derLength(int length) {
        if (length < 0x80) {
            return new byte[]{(byte) length};
        }
        int bytes = length < 0x100 ? 1 : length < 0x10000 ? 2 : 3;
        byte[] encoded = new byte[bytes + 1];
        encoded[0] = (byte) (0x80 | bytes);
        for (int i = bytes; i > 0; i--, length >>= 8) {
            encoded[i] = (byte) length;
        }
        return encoded;
    }
}
