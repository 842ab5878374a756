/*
 * Encrypts and decrypts strings with Hutool's AES in CBC mode with PKCS5 padding. Two methods use
 * the class-wide key and IV, and the other two take a key and IV per call and check them before
 * use. Every method returns null for blank input instead of throwing, and a fresh AES instance is
 * built on each call, so no cipher state is shared between calls.
 */
package com.zensadex.starter.common.util;

import cn.hutool.crypto.Mode;
import cn.hutool.crypto.Padding;
import cn.hutool.crypto.symmetric.AES;

import org.apache.commons.lang3.StringUtils;

/**
 * AES。使用 CBC 模式，PKCS5Padding 填充方式。
 * 如果是 ECB 模式，不需要 IV 向量
 */
public class AesUtils {

    /** 默认秘钥：系统属性 zensadex.aes-key，否则环境变量 ZENSADEX_AES_KEY，都未设置时为 YOUR_AES_KEY_16B */
    public static final String AES_KEY = System.getProperty("zensadex.aes-key",
            StringUtils.defaultIfBlank(System.getenv("ZENSADEX_AES_KEY"), "YOUR_AES_KEY_16B"));
    /**
     * This IV is paired with AES_KEY in every method that takes no key argument, so text encrypted
     * by encrypt or encryptBase64 can only be read back with these same two constants.
     */
    public static final String AES_IV = "1470258963512478";

    /**
     * 加密
     */
    public static String encrypt(String data) {
        if (StringUtils.isBlank(data)) {
            return null;
        }
        AES aes = new AES(Mode.CBC, Padding.PKCS5Padding,
                AES_KEY.getBytes(), AES_IV.getBytes());
        // The output is a hex string of the ciphertext, while encryptBase64 returns the same bytes
        // Base64-encoded.
        return aes.encryptHex(data);
    }

    /**
     * 加密
     */
    public static String encryptBase64(String data) {
        if (StringUtils.isBlank(data)) {
            return null;
        }
        AES aes = new AES(Mode.CBC, Padding.PKCS5Padding,
                AES_KEY.getBytes(), AES_IV.getBytes());
        return aes.encryptBase64(data);
    }

    /**
     * 加密
     *
     * @param data 待加密数据
     * @param key  秘钥
     * @param iv   初始向量
     */
    public static String encrypt(String data, String key, String iv) {
        if (StringUtils.isBlank(data)) {
            return null;
        }
        if (StringUtils.isBlank(key)) {
            throw new IllegalArgumentException("key is null");
        }
        if (StringUtils.isBlank(iv)) {
            throw new IllegalArgumentException("iv is null");
        }
        // Sixteen single-byte characters give a 16-byte key, which is AES-128, and the 16-byte IV
        // that CBC needs for one AES block. The check counts characters, not the bytes that
        // getBytes produces.
        if (key.length() != 16 || iv.length() != 16) {
            throw new IllegalArgumentException("key or iv length is not 16");
        }

        AES aes = new AES(Mode.CBC, Padding.PKCS5Padding,
                key.getBytes(), iv.getBytes());
        return aes.encryptHex(data);
    }


    /**
     * 解密
     */
    public static String decrypt(String data) {
        if (StringUtils.isBlank(data)) {
            return null;
        }
        AES aes = new AES(Mode.CBC, Padding.PKCS5Padding,
                AES_KEY.getBytes(), AES_IV.getBytes());
        // Hutool's decryptStr takes the ciphertext as hex or Base64, so this reads the output of
        // both encrypt and encryptBase64.
        return aes.decryptStr(data);
    }

    /**
     * 解密
     *
     * @param data 待解密数据
     * @param key  秘钥
     * @param iv   初始向量
     */
    public static String decrypt(String data, String key, String iv) {
        if (StringUtils.isBlank(data)) {
            return null;
        }
        if (StringUtils.isBlank(key)) {
            throw new IllegalArgumentException("key is null");
        }
        if (StringUtils.isBlank(iv)) {
            throw new IllegalArgumentException("iv is null");
        }
        // These are the same checks as the three-argument encrypt, so a key and IV it accepts are
        // also accepted here.
        if (key.length() != 16 || iv.length() != 16) {
            throw new IllegalArgumentException("key or iv length is not 16");
        }

        AES aes = new AES(Mode.CBC, Padding.PKCS5Padding,
                key.getBytes(), iv.getBytes());
        return aes.decryptStr(data);
    }
}
