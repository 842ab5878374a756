/*
 * Walks an arbitrary value tree and trims numbers to at most four decimal places while keeping the
 * container shape. processData dispatches on type and recurses into collections, array elements
 * and map values. processNumber and processStringNumber do the HALF_UP rounding, and isNumeric
 * decides whether a string is parsed at all. Any exception during a pass makes processData hand
 * back its own input unchanged.
 */
package com.zensadex.tools.charts.processor;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处理数字精度
 *
 */
public class ChartDataProcessor {

    /**
     * 处理图表数据
     * 保持原有数据结构，只处理数字精度问题
     *
     * @param rawData 原始数据，可以是任何类型
     * @return 处理后的数据，如果处理失败则返回原始数据
     */
    public static Object processData(Object rawData) {
        // 处理null情况
        if (rawData == null) {
            return null;
        }

        try {
            // 根据数据类型进行相应的处理
            if (rawData instanceof Number) {
                return processNumber((Number) rawData);
            } else if (rawData instanceof String str) {
                // A string that BigDecimal accepts after trimming, such as " 3.14159 ", becomes a
                // BigDecimal (3.1416). A string that starts with { or [ after trimming goes to
                // processJsonData and comes back unchanged, and any other string is kept as is.
                return isNumeric(str) ? processStringNumber(str) : (str.trim().startsWith("{") || str.trim().startsWith("[") ? processJsonData(str) : str);
            } else if (rawData instanceof Collection<?> collection) {
                // Any collection, a set included, comes back as an ArrayList in iteration order,
                // with each element processed recursively.
                List<Object> processedList = new ArrayList<>();
                for (Object item : collection) {
                    processedList.add(processData(item));
                }
                return processedList;
            } else if (rawData.getClass().isArray()) {
                // Array.get boxes primitive elements, so an int[] or double[] comes back as an
                // Object[] of processed boxed values.
                int length = Array.getLength(rawData);
                Object[] processedArray = new Object[length];
                for (int i = 0; i < length; i++) {
                    processedArray[i] = processData(Array.get(rawData, i));
                }
                return processedArray;
            } else if (rawData instanceof Map<?, ?> map) {
                // The result is a HashMap, so key order is not kept. Keys are kept as they are,
                // so distinct keys such as 1.00001 and 1.00002 stay distinct entries.
                Map<Object, Object> processedMap = new HashMap<>();
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    processedMap.put(entry.getKey(), processData(entry.getValue()));
                }
                return processedMap;
            }

            return rawData;
        } catch (Exception e) {
            // 如果处理过程中出现任何异常，返回原始数据
            return rawData;
        }
    }

    /**
     * 处理Number类型数据的精度
     *
     * @param number 待处理的数字
     * @return 小数位数超过4位时返回四舍五入后的BigDecimal，否则返回原数字
     */
    private static Number processNumber(Number number) {
        if (number == null) {
            return null;
        }

        // The number is read through its toString form. A Double 1.234567 has scale 6 and becomes
        // 1.2346, and 1.0E-10 has scale 11 and becomes 0.0000. NaN or Infinity text makes the
        // constructor throw, and processData's catch then returns the input.
        BigDecimal bd = new BigDecimal(number.toString());
        int scale = bd.scale();

        if (scale > 4) {
            return bd.setScale(4, RoundingMode.HALF_UP);
        }
        // A scale of 4 or less, including whole numbers with scale 0, returns the same object, so
        // its type is kept.
        return number;
    }

    /**
     * 处理字符串类型的数字
     *
     * @param str 待处理的数字字符串
     * @return 处理后的BigDecimal，无法解析时返回原字符串
     */
    private static Object processStringNumber(String str) {
        if (str == null || str.trim().isEmpty()) {
            return str;
        }

        try {
            BigDecimal bd = new BigDecimal(str.trim());
            int scale = bd.scale();

            if (scale <= 4) {
                // Unlike processNumber, a short-scale string still changes type: "42" becomes
                // BigDecimal 42, and "1E+3" with scale -3 is returned unrounded.
                return bd;  // 直接返回BigDecimal对象
            }

            // 小数位数超过4位，进行四舍五入
            return  bd.setScale(4, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            // 如果不是数字格式，返回原字符串
            return str;
        }
    }

    /**
     * 处理JSON格式的数据，直接返回原始数据
     *
     * @param jsonStr JSON格式的字符串
     * @return 原始的JSON字符串
     */
    private static Object processJsonData(String jsonStr) {
        // 不处理JSON内部数据，直接返回原始字符串
        return jsonStr;
    }

    /**
     * 判断字符串是否为合法数字
     *
     * @param str 待判断的字符串
     * @return true表示是数字，false表示不是数字
     */
    private static boolean isNumeric(String str) {
        if (str == null || str.trim().isEmpty()) {
            return false;
        }
        try {
            // Only whether parsing succeeds matters here; processStringNumber parses the trimmed
            // string again to get the value.
            new BigDecimal(str.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

}
