/*
 * Checks strings for blankness by delegating to Commons Lang StringUtils.
 */
package com.zensadex.starter.common.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具
 */
public final class StringUtil {

    /**
     * True for null, "" and whitespace only.
     */
    public static boolean isBlank(CharSequence cs) {
        return StringUtils.isBlank(cs);
    }

    /**
     * Throwing here stops even reflection from creating an instance.
     */
    private StringUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
