package com.zensadex.tools.calcite.engine.sql.fun;

import com.zensadex.tools.calcite.engine.sql.tool.DateParser;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Date;

/**
 * Conversions used by SqlFunctionLibrary, where a value is either a scalar or an array holding one
 * value per row.
 */
public class ConvertUtils {

    public static boolean isArray(Object o) {
        return o != null && o.getClass().isArray();
    }

    public static boolean isString(Object o) {
        return o instanceof String;
    }

    /**
     * An Object[] is returned as it is, keeping its element type; a primitive array is boxed.
     */
    public static Object[] toArray(Object o) {
        if (o instanceof Object[] array) {
            return array;
        }
        Object[] r = new Object[Array.getLength(o)];
        for (int i = 0; i < r.length; i++) {
            r[i] = Array.get(o, i);
        }
        return r;
    }

    public static Double[] castDouble(Object o) {
        return Arrays.stream(toArray(o)).map(v -> castDouble((Number) v)).toArray(Double[]::new);
    }

    public static Double castDouble(Number n) {
        return n == null ? null : n.doubleValue();
    }

    /**
     * A number is kept, and text is parsed as a decimal number.
     */
    public static Number toNumber(Object o) {
        if (o == null || o instanceof Number) {
            return (Number) o;
        }
        return Double.valueOf(o.toString());
    }

    /**
     * Brings a number to Double, so values of different number classes compare with equals.
     */
    public static Object toObject(Object o) {
        return o instanceof Number n ? n.doubleValue() : o;
    }

    public static Integer[] toObject(int[] array) {
        return Arrays.stream(array).boxed().toArray(Integer[]::new);
    }

    public static Float[] toObject(float[] array) {
        Float[] r = new Float[array.length];
        for (int i = 0; i < array.length; i++) {
            r[i] = array[i];
        }
        return r;
    }

    public static Double[] toObject(double[] array) {
        return Arrays.stream(array).boxed().toArray(Double[]::new);
    }

    public static Boolean[] toObject(boolean[] array) {
        Boolean[] r = new Boolean[array.length];
        for (int i = 0; i < array.length; i++) {
            r[i] = array[i];
        }
        return r;
    }

    /**
     * Dates print in the standard form yyyy-MM-dd HH:mm:ss; null stays null.
     */
    public static String toString(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof Date d) {
            return DateParser.toStandardString(d);
        }
        return String.valueOf(o);
    }

    /**
     * A Boolean array of the given length with every entry false.
     */
    public static Boolean[] createBooleanArray(int length) {
        Boolean[] r = new Boolean[length];
        Arrays.fill(r, false);
        return r;
    }

    /**
     * Quarter of a month numbered 1 to 12: months 1-3 give 1, 10-12 give 4.
     */
    public static int quarter(int month) {
        return (month - 1) / 3 + 1;
    }
}
