/*
 * Checks that CertificateUtils turns PEM text into KeyStore entries, using a key pair and
 * self-signed certificate generated at test time. The PKCS12 store is written to a temporary
 * directory, read back, re-encoded as PEM, and passed to convertCAToKeyStore and
 * convertToKeyStore. PKCS#8 and PKCS#1 key PEMs must both yield the original key bytes.
 */
package com.zensadex.jdbc.plugin.common.utils;

import com.zensadex.jdbc.plugin.common.enums.CertConvertTypeEnum;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.assertj.core.api.Assertions.assertThat;

class CertificateUtilsTest {

    @Test
    void pemCertificatesAndKeysBecomeKeyStoreEntries(@TempDir Path dir) throws Exception {
        // A real key pair and self-signed certificate from the JDK's keytool.
        Path p12 = dir.resolve("source.p12");
        // keytool is taken from java.home, so the JDK running the test provides it.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "src", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=zensadex",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", p12.toString(), "-storepass", "changeit")
                .inheritIO().start();
        // A nonzero exit means no store was written, so the test stops before reading the file.
        assertThat(keytool.waitFor()).isZero();
        KeyStore source = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(p12.toFile())) {
            source.load(in, "changeit".toCharArray());
        }
        Certificate certificate = source.getCertificate("src");
        Key key = source.getKey("src", "changeit".toCharArray());
        String certPem = pem("CERTIFICATE", certificate.getEncoded());
        // For an RSA key the PKCS#1 structure is the PKCS#8 one without its 26-byte header.
        byte[] pkcs8 = key.getEncoded();
        String pkcs8Pem = pem("PRIVATE KEY", pkcs8);
        // Slicing keeps the key material itself, so both PEM forms can be checked against the same
        // pkcs8 bytes below.
        String pkcs1Pem = pem("RSA PRIVATE KEY", Arrays.copyOfRange(pkcs8, 26, pkcs8.length));

        // The certificate appears twice, so each PEM block must become its own entry, the first
        // under alias ca-0.
        KeyStore trustStore = CertificateUtils.convertCAToKeyStore(certPem + certPem, "pw", CertConvertTypeEnum.JKS);
        assertThat(trustStore.getType()).isEqualTo("JKS");
        assertThat(trustStore.size()).isEqualTo(2);
        assertThat(trustStore.getCertificate("ca-0")).isEqualTo(certificate);

        for (String keyPem : new String[]{pkcs8Pem, pkcs1Pem}) {
            KeyStore clientStore = CertificateUtils.convertToKeyStore(certPem, keyPem, "pw", CertConvertTypeEnum.PKCS12);
            assertThat(clientStore.getKey("client", "pw".toCharArray()).getEncoded()).isEqualTo(pkcs8);
            assertThat(clientStore.getCertificateChain("client")).containsExactly(certificate);
        }
        Files.delete(p12);
    }

    private static String pem(String type, byte[] der) {
        // The MIME encoder breaks the Base64 text every 64 characters with LF line endings, the
        // way PEM blocks are laid out.
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }
}
