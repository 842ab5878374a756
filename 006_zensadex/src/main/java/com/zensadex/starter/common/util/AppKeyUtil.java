/*
 * Creates app key and secret pairs and uses the secret as an AES key to encrypt and decrypt
 * request data. The secret is Base64 text, and encodeData and decodeData take the UTF-8 bytes of
 * that text as the key rather than decoding it, so both sides must pass the identical secret
 * string.
 */
package com.zensadex.starter.common.util;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.symmetric.AES;
import cn.hutool.crypto.symmetric.SymmetricAlgorithm;

import com.zensadex.starter.common.dto.AppKeyInfo;

import java.nio.charset.StandardCharsets;

/**
 * app key工具
 */
public class AppKeyUtil {

    /**
     * 生成对应的appkey和appsecret
     * @return AppKeyInfo
     */
    public static synchronized AppKeyInfo genAppInfo(){

        AppKeyInfo info = new AppKeyInfo();

        // The app key is a random UUID written as 32 hex characters with no hyphens.
        info.setAppKey(IdUtil.fastSimpleUUID());

        // A newly generated AES key, whose raw bytes become the secret after Base64 encoding.
        byte[] bytes = SecureUtil.generateKey(SymmetricAlgorithm.AES.getValue()).getEncoded();
        info.setAppSecret(Base64.encode(bytes));
        return info;
    }

    /**
     * 加密
     * @param data 原请求数据
     * @param appSecret 对应的appsecret
     * @return String
     */
    public static String encodeData(String data,String appSecret) {

        // The result is hex ciphertext, and decodeData reverses it with the same secret.
        AES aes = SecureUtil.aes(appSecret.getBytes(StandardCharsets.UTF_8));
        return aes.encryptHex(data);
    }

    /**
     *  解密
     * @param data 加密数据
     * @param appSecret 对应的appsecret
     * @return String
     */
    public static String decodeData(String data,String appSecret) {

        AES aes = SecureUtil.aes(appSecret.getBytes(StandardCharsets.UTF_8));
        return aes.decryptStr(data,CharsetUtil.CHARSET_UTF_8);
    }
}
