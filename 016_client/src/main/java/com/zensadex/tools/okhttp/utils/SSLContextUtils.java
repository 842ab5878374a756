/*
 * Builds TLS settings from the JDK's default trust store: a trust manager resolved once when the
 * class loads, and OkHttp's hostname verifier. A helper creates an SSLContext from that trust
 * manager.
 */
package com.zensadex.tools.okhttp.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.internal.tls.OkHostnameVerifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SSL工具：JDK默认的信任库与OkHttp的主机名校验
 */
public class SSLContextUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(SSLContextUtils.class);

    /**
     * 信任管理器(X509TrustManager)
     */
    public static final TrustManager trustManagers = defaultTrustManager();

    /**
     * 主机名校验(证书须与主机名相符)
     */
    public static final HostnameVerifier HOSTNAME_VERIFIER = OkHostnameVerifier.INSTANCE;

    private SSLContextUtils() {
    }

    /**
     * 获取以trustManagers初始化的TLS上下文，失败时为null
     * @return SSLContext
     */
    public static SSLContext getDefaultSLLContext() {
        // Each call builds a new context. No key managers are passed, so no client certificate is
        // offered, and a null random source lets the JDK use its default.
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManagers}, null);
            return sslContext;
        } catch (GeneralSecurityException e) {
            LOGGER.error("初始化SSLContext失败", e);
            return null;
        }
    }

    /**
     * Initialising with a null KeyStore makes the factory load the JDK's default trust store.
     */
    private static TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // Takes the first manager; for the default PKIX algorithm this is the
            // X509TrustManager.
            return factory.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            // Because the static field calls this method, the exception surfaces as
            // ExceptionInInitializerError when the class loads.
            throw new IllegalStateException("无法获取默认的信任管理器", e);
        }
    }
}
