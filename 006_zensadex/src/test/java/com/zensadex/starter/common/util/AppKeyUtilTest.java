/*
 * Checks that AppKeyUtil gives a fresh app key and secret on each call, and that data encoded with
 * one secret decodes with that same secret but not with another.
 */
package com.zensadex.starter.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zensadex.starter.common.dto.AppKeyInfo;

import org.junit.jupiter.api.Test;

class AppKeyUtilTest {

    @Test
    void generatedSecretEncodesAndDecodes() {
        AppKeyInfo info = AppKeyUtil.genAppInfo();
        // The key must be exactly 32 characters long, and a second call must return a different
        // key.
        assertEquals(32, info.getAppKey().length());
        assertNotEquals(info.getAppKey(), AppKeyUtil.genAppInfo().getAppKey());

        // The payload mixes JSON punctuation with non-ASCII text, so the round trip also covers
        // character encoding.
        String data = "{\"datasetId\":1,\"name\":\"销售\"}";
        String encoded = AppKeyUtil.encodeData(data, info.getAppSecret());
        assertNotEquals(data, encoded);
        assertEquals(data, AppKeyUtil.decodeData(encoded, info.getAppSecret()));
    }

    @Test
    void otherOrMalformedSecretFails() {
        String encoded = AppKeyUtil.encodeData("payload", AppKeyUtil.genAppInfo().getAppSecret());
        // A secret from another call must make decoding throw, and a secret as short as "short"
        // must be rejected even when encoding.
        assertThrows(RuntimeException.class, () -> AppKeyUtil.decodeData(encoded, AppKeyUtil.genAppInfo().getAppSecret()));
        assertThrows(RuntimeException.class, () -> AppKeyUtil.encodeData("payload", "short"));
    }
}
