/*
 * Checks AesUtils: that the one-argument calls use the key from a system property, that values
 * round-trip with both the built-in and a given key and IV, that blank input gives null, and that
 * bad keys or IVs are refused.
 */
package com.zensadex.starter.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class AesUtilsTest {

    static {
        // Read once, when AesUtils loads, as at the service's start
        System.setProperty("zensadex.aes-key", "zensadex-aes-key");
    }

    @Test
    void builtInKeyComesFromTheSetting() {
        // The one-argument encrypt must match an explicit call with the property's value and
        // AES_IV, which shows where its key and IV come from.
        assertEquals(AesUtils.encrypt("select 1", "zensadex-aes-key", AesUtils.AES_IV), AesUtils.encrypt("select 1"));
    }

    @Test
    void roundTripsWithBuiltInAndGivenKeys() {
        String sql = "select * from t where name = '名称'";
        assertEquals(sql, AesUtils.decrypt(AesUtils.encrypt(sql)));
        // decrypt also accepts the output of encryptBase64.
        assertEquals(sql, AesUtils.decrypt(AesUtils.encryptBase64(sql)));

        // The key and IV are 16 characters each, the length these checks accept.
        String key = "0123456789abcdef";
        String iv = "fedcba9876543210";
        String encrypted = AesUtils.encrypt(sql, key, iv);
        // A different key must give a different ciphertext for the same text.
        assertNotEquals(AesUtils.encrypt(sql), encrypted);
        assertEquals(sql, AesUtils.decrypt(encrypted, key, iv));
    }

    @Test
    void blankDataGivesNullAndBadKeysAreRefused() {
        // Blank or null data yields null instead of an exception, even when the key and IV are
        // null.
        assertNull(AesUtils.encrypt(" "));
        assertNull(AesUtils.decrypt(null));
        assertNull(AesUtils.encrypt("", null, null));
        // A blank key, a null IV or a key of the wrong length is refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> AesUtils.encrypt("x", " ", "fedcba9876543210"));
        assertThrows(IllegalArgumentException.class, () -> AesUtils.decrypt("x", "0123456789abcdef", null));
        assertThrows(IllegalArgumentException.class, () -> AesUtils.encrypt("x", "short", "fedcba9876543210"));
        String encrypted = AesUtils.encrypt("secret", "0123456789abcdef", "fedcba9876543210");
        // Decrypting with the wrong key fails; only RuntimeException is asserted, so the exact
        // type is left open.
        assertThrows(RuntimeException.class, () -> AesUtils.decrypt(encrypted, "abcdef0123456789", "fedcba9876543210"));
    }
}
