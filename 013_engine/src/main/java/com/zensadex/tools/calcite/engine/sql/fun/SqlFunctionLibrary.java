/*
 * Supplies SQL-style functions for math, text, dates, null handling, row windows, aggregates,
 * comparison, arithmetic and logic as public methods on a JEXL MapContext subclass. Most functions
 * take either one value or an array standing for a column; for an array they call a private scalar
 * helper per element and return an array of the same length, and null elements usually give null.
 * Two-argument functions broadcast a scalar over an array or pair two arrays by index. Row-based
 * functions read the row count from the SqlResContext passed to the constructor and fall back to a
 * scalar when it is null. Aggregates given a single number return SQL text.
 */
package com.zensadex.tools.calcite.engine.sql.fun;

import com.zensadex.tools.calcite.engine.sql.SqlResContext;
import com.zensadex.tools.calcite.engine.sql.tool.DateParser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.jexl3.MapContext;

/**
 * Extends MapContext so an instance can also serve as a JEXL context, but no method in this class
 * reads or writes the map's entries; the functions are plain public methods selected by name and
 * argument types.
 */
public class SqlFunctionLibrary extends MapContext {

    /**
     * Gives the current result's row count through getData().size(). It may be null, and then
     * FIRST, LAST, INDEX, SIZE, TOTAL, the scalar forms of the running functions and LOOKUP with
     * two scalars return one value instead of one value per row.
     */
    private final SqlResContext sqlResContext;

    /**
     * These formatters are static and shared by every instance and thread. SimpleDateFormat keeps
     * mutable state while formatting, so each use locks the formatter. "u" yields 1 for Monday
     * through 7 for Sunday, and "D" yields the day of year from 1 to 366.
     */
    private static final  SimpleDateFormat weekDayDateFormat = new SimpleDateFormat("u");
    private static final SimpleDateFormat dayOfYearDateFormat = new SimpleDateFormat("D");
    /**
     * Both trim patterns are compiled once and shared. By default \s matches only the ASCII
     * whitespace set (space, tab, newline, vertical tab, form feed, carriage return), which is
     * narrower than the characters String.trim removes.
     */
    private static final Pattern RE_LTRIM = Pattern.compile("^\\s+");
    private static final Pattern RE_RTRIM = Pattern.compile("\\s+$");
    /**
     * Pattern W gives the week number within the month, counted by the default locale's
     * first-day-of-week and minimal-days rules. It is shared across instances and threads like the
     * two formatters above, and WEEKOFMONTH locks it while formatting.
     */
    private static SimpleDateFormat weekOfMonthDateFormat = new SimpleDateFormat("W");
    /**
     * Keeps the context reference as given; each row-count lookup calls getData().size() again, so
     * counts follow whatever the context holds at call time.
     */
    public SqlFunctionLibrary(SqlResContext sqlResContext){
        this.sqlResContext = sqlResContext;
    }
    /**
     * Returns null for null. For an array, converted through ConvertUtils.toArray, it returns a
     * Number[] of per-element results; otherwise it returns one result. Each element or scalar is
     * cast to Number, so a string argument throws ClassCastException. ACOS, ASIN, ATAN, COS, COT,
     * SIN, TAN, CEIL, FLOOR, SQRT, RADIANS, DEGREES, LN, EXP and ROUND(a) use this same dispatch
     * with their own helper.
     */
    public Object ABS(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _ABS((Number) array[i]);
            }
            return r;
        }
        else{
            return _ABS((Number) a);
        }
    }

    /**
     * The switch is a poly expression with target type Number, so each arm boxes to its own type:
     * ABS(-3) stays Integer 3 and ABS(-3L) stays Long 3. Any other Number, such as Short or
     * BigDecimal, goes through double, so Short -2 becomes Double 2.0. Math.abs leaves
     * Integer.MIN_VALUE and Long.MIN_VALUE negative because their positive value overflows.
     */
    private Number _ABS(Number a){
        return switch (a) {
            case null -> null;
            case Double aDouble -> java.lang.Math.abs(a.doubleValue());
            case Integer integer -> java.lang.Math.abs(a.intValue());
            case Float aFloat -> java.lang.Math.abs(a.floatValue());
            case Long aLong -> java.lang.Math.abs(a.longValue());
            default -> java.lang.Math.abs(a.doubleValue());
        };

    }

    /**
     * Same dispatch as ABS. Results are doubles, and Math.acos gives NaN for inputs outside -1 to
     * 1, so ACOS(2) yields NaN rather than an error.
     */
    public Object ACOS(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _ACOS((Number) array[i]);
            }
            return r;
        }
        else{
            return _ACOS((Number) a);
        }
    }

    private Number _ACOS(Number a){
        if (a==null) return null;
        return java.lang.Math.acos(a.doubleValue());
    }

    /**
     * Same dispatch as ABS; like ACOS, an input outside -1 to 1 yields NaN, and the result is in
     * radians from -pi/2 to pi/2.
     */
    public Object ASIN(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _ASIN((Number) array[i]);
            }
            return r;
        }
        else{
            return _ASIN((Number) a);
        }
    }

    private Number _ASIN(Number a){
        if (a==null) return null;
        return java.lang.Math.asin(a.doubleValue());
    }

    /**
     * Same dispatch as ABS; every finite input maps into the open range -pi/2 to pi/2, so no input
     * gives NaN except NaN itself.
     */
    public Object ATAN(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _ATAN((Number) array[i]);
            }
            return r;
        }
        else{
            return _ATAN((Number) a);
        }
    }

    private Number _ATAN(Number a){
        if (a==null) return null;
        return java.lang.Math.atan(a.doubleValue());
    }

    /**
     * Math.atan2 takes the y coordinate first, so a is y and b is x. ATAN2(1, 1) gives about 0.785
     * (pi/4) and ATAN2(1, -1) about 2.356, because the signs of both arguments choose the
     * quadrant.
     */
    private Number _ATAN2(Number a,Number b){
        if (a==null||b==null) return null;
        return java.lang.Math.atan2(a.doubleValue(),b.doubleValue());
    }

    /**
     * Broadcasts over its two arguments. Two arrays are paired by index with the result sized from
     * a; an array with a scalar reuses the scalar for every element; a scalar with an array sizes
     * the result from b. The same layout is used by POWER and ROUND(a, b).
     */
    public Object ATAN2(Object a,Object b){
        if ((a==null||b==null)) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            // When b is an array it is cast straight to Object[] instead of going through
            // ConvertUtils.toArray, so b must already be an object array and must hold at least as
            // many elements as a, or the index runs past its end.
            if (b.getClass().isArray()){
                Object[] B = (Object[]) b;
                for (int i = 0; i < array.length; i++) {
                    r[i] = _ATAN2((Number) array[i],(Number)B[i]);
                }
            }
            else{
                for (int i = 0; i < array.length; i++) {
                    r[i] = _ATAN2((Number) array[i],(Number) b);
                }
            }
            return r;
        }
        else if (b.getClass().isArray()){
            // The scalar a is combined with each element of b; a null element gives a null slot
            // through the null check in _ATAN2.
            Object[] B = (Object[]) b;
            Number[] r = new Number[B.length];
            for (int i = 0; i < B.length; i++) {
                r[i] = _ATAN2((Number) a,(Number)B[i]);
            }
            return r;
        }
        else{
            return _ATAN2((Number) a,(Number) b);
        }
    }

    private Number _COS(Number a){
        if (a==null) return null;
        return java.lang.Math.cos(a.doubleValue());
    }

    /**
     * Same dispatch as ABS. The argument is in radians, so COS(PI()) gives -1.0 and COS(0) gives
     * 1.0.
     */
    public Object COS(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _COS((Number) array[i]);
            }
            return r;
        }
        else{
            return _COS((Number) a);
        }
    }

    /**
     * Cotangent as cos divided by sin in double arithmetic. At 0 the sine is 0.0, so the division
     * gives positive infinity instead of throwing, and inputs near a multiple of pi give very
     * large values.
     */
    private Number _COT(Number a){
        if (a==null) return null;
        return java.lang.Math.cos(a.doubleValue())/java.lang.Math.sin(a.doubleValue());
    }

    /**
     * Same dispatch as ABS; each element goes through _COT, so a zero element yields Infinity in
     * its slot.
     */
    public Object COT(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _COT((Number) array[i]);
            }
            return r;
        }
        else{
            return _COT((Number) a);
        }
    }


    private Number _SIN(Number a){
        if (a==null) return null;
        return java.lang.Math.sin(a.doubleValue());
    }

    /**
     * Same dispatch as ABS, with radians as input; SIN(PI()) gives a tiny value near 0 and not
     * exactly 0, because PI is rounded to a double.
     */
    public Object SIN(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _SIN((Number) array[i]);
            }
            return r;
        }
        else{
            return _SIN((Number) a);
        }
    }

    private Number _TAN(Number a){
        if (a==null) return null;
        return java.lang.Math.tan(a.doubleValue());
    }

    /**
     * Same dispatch as ABS. Near pi/2 the tangent is a large finite number, not infinity, because
     * pi/2 is not exact in double.
     */
    public Object TAN(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _TAN((Number) array[i]);
            }
            return r;
        }
        else{
            return _TAN((Number) a);
        }
    }

    /**
     * Returns a Double even for integer input, so CEIL(2) gives 2.0, and rounding goes toward
     * positive infinity: CEIL(-1.5) gives -1.0.
     */
    private Number _CEIL(Number a){
        if (a==null) return null;
        return java.lang.Math.ceil(a.doubleValue());
    }

    public Object CEIL(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _CEIL((Number) array[i]);
            }
            return r;
        }
        else{
            return _CEIL((Number) a);
        }
    }

    /**
     * Rounds toward negative infinity and returns a Double: FLOOR(1.7) gives 1.0 and FLOOR(-1.5)
     * gives -2.0.
     */
    private Number _FLOOR(Number a){
        if (a==null) return null;
        return java.lang.Math.floor(a.doubleValue());
    }

    public Object FLOOR(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _FLOOR((Number) array[i]);
            }
            return r;
        }
        else{
            return _FLOOR((Number) a);
        }
    }

    /**
     * A negative input gives NaN and not an exception, so SQRT(-4) yields NaN while SQRT(9) yields
     * 3.0.
     */
    private Number _SQRT(Number a){
        if (a==null) return null;
        return java.lang.Math.sqrt(a.doubleValue());
    }

    public Object SQRT(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _SQRT((Number) array[i]);
            }
            return r;
        }
        else{
            return _SQRT((Number) a);
        }
    }

    /**
     * Takes no arguments and returns a boxed Double; it does not consult the row context, so it
     * yields one value, not a column.
     */
    public Number PI(){
        return java.lang.Math.PI;
    }

    /**
     * Converts degrees to radians: RADIANS(180) gives about 3.14159.
     */
    private Number _RADIANS(Number a){
        if (a==null) return null;
        return java.lang.Math.toRadians(a.doubleValue());
    }

    public Object RADIANS(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _RADIANS((Number) array[i]);
            }
            return r;
        }
        else{
            return _RADIANS((Number) a);
        }
    }

    /**
     * Converts radians to degrees: DEGREES(PI()) gives 180.0.
     */
    private Number _DEGREES(Number a){
        if (a==null) return null;
        return java.lang.Math.toDegrees(a.doubleValue());
    }

    public Object DEGREES(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _DEGREES((Number) array[i]);
            }
            return r;
        }
        else{
            return _DEGREES((Number) a);
        }
    }

    /**
     * Computed in double. POWER(2, 10) gives 1024.0, and a negative base with a non-integer
     * exponent gives NaN, so POWER(-8, 1.0/3) is NaN, not -2.
     */
    private Number _POWER(Number a,Number b){
        if (a==null||b==null) return null;
        return java.lang.Math.pow(a.doubleValue(),b.doubleValue());
    }

    /**
     * Same broadcasting as ATAN2, including the direct Object[] cast of an array b and its length
     * requirement.
     */
    public Object POWER(Object a,Object b){
        if ((a==null||b==null)) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            if (b.getClass().isArray()){
                Object[] B = (Object[]) b;
                for (int i = 0; i < array.length; i++) {
                    r[i] = _POWER((Number) array[i],(Number)B[i]);
                }
            }
            else{
                for (int i = 0; i < array.length; i++) {
                    r[i] = _POWER((Number) array[i],(Number) b);
                }
            }
            return r;
        }
        else if (b.getClass().isArray()){
            Object[] B = (Object[]) b;
            Number[] r = new Number[B.length];
            for (int i = 0; i < B.length; i++) {
                r[i] = _POWER((Number) a,(Number)B[i]);
            }
            return r;
        }
        else{
            return _POWER((Number) a,(Number) b);
        }
    }

    private Number _LN(Number a){
        if (a==null) return null;
        return java.lang.Math.log(a.doubleValue());
    }

    public Object LN(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _LN((Number) array[i]);
            }
            return r;
        }
        else{
            return _LN((Number) a);
        }
    }

    /**
     * Change of base, ln(a) / ln(x): a is the value and x the base, so _LOG(8, 2) gives ln 8 / ln
     * 2, about 3.0. A base of 1 divides by 0.0, which gives infinity, or NaN when a is also 1.
     */
    private Number _LOG(Number a,Number x){
        if (a==null||x==null) return null;
        return java.lang.Math.log(a.doubleValue())/java.lang.Math.log(x.doubleValue());
    }

    /**
     * Only a may be an array. The base b is turned into one Number through ConvertUtils.toNumber
     * before the loop and reused for every element.
     */
    public Object LOG(Object a,Object b){
        if ((a==null||b==null)) return null;
        Number c = ConvertUtils.toNumber(b);
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _LOG((Number) array[i],c);
            }
            return r;
        }
        else{
            return _LOG((Number) a,c);
        }
    }

    /**
     * The one-argument form uses base 10, so LOG(1000) gives about 3.0. The 10 is boxed to Integer
     * and goes through ConvertUtils.toNumber like any other base.
     */
    public Object LOG(Object a){
        return LOG(a, 10);
    }

    private Number _EXP(Number a){
        if (a==null) return null;
        return java.lang.Math.exp(a.doubleValue());
    }

    public Object EXP(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _EXP((Number) array[i]);
            }
            return r;
        }
        else{
            return _EXP((Number) a);
        }
    }

    /**
     * Math.round(double) returns a long and rounds halves toward positive infinity: ROUND(2.5)
     * gives 3 and ROUND(-2.5) gives -2.
     */
    private Number _ROUND(Number a){
        if (a==null) return null;
        return java.lang.Math.round(a.doubleValue());
    }
    public Object ROUND(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _ROUND((Number) array[i]);
            }
            return r;
        }
        else{
            return _ROUND((Number) a);
        }
    }
    /**
     * Scales by 10 to the power b, rounds to a long, then divides back, so ROUND(3.14159, 2)
     * computes round(314.159) = 314 and then 314 / 100.0 = 3.14. The result is a Double.
     */
    private Number _ROUND(Number a,Number b){
        if (a==null) return null;
        // The two-argument public form already returns null for a null b, so this default of 0
        // digits is reached through a b array with a null element.
        if (b==null) b=0;
        // b is truncated by intValue, so 2.9 means 2 digits. A negative b rounds to tens, hundreds
        // and so on: with b = -2 the factor is 0.01 and 1234 becomes round(12.34) = 12, then 12 /
        // 0.01, about 1200.
        double p = java.lang.Math.pow(10, b.intValue());
        return java.lang.Math.round(a.doubleValue() * p) / p;
    }
    /**
     * Same broadcasting as ATAN2: an array b pairs its digit counts with a by index, and a scalar
     * b applies one digit count to every element.
     */
    public Object ROUND(Object a,Object b){
        if (a==null||b==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            if (b.getClass().isArray()){
                Object[] B = (Object[]) b;
                for (int i = 0; i < array.length; i++) {
                    r[i] = _ROUND((Number) array[i],(Number) B[i]);
                }
            }
            else{
                for (int i = 0; i < array.length; i++) {
                    r[i] = _ROUND((Number) array[i],(Number) b);
                }
            }
            return r;
        }
        else if (b.getClass().isArray()){
            Object[] B = (Object[]) b;
            Number[] r = new Number[B.length];
            for (int i = 0; i < B.length; i++) {
                r[i] = _ROUND((Number) a,(Number)B[i]);
            }
            return r;
        }
        else{
            return  _ROUND((Number) a,(Number) b);
        }
    }
    /**
     * The argument is only tested for null and is otherwise ignored; each call draws a new
     * Math.random value in the range 0 inclusive to 1 exclusive.
     */
    private Number _RAND(Number a){
        if (a==null) return null;
        return java.lang.Math.random();
    }
    /**
     * Given an array, returns an independent random number for each non-null element, so a column
     * argument yields one value per row; null elements stay null.
     */
    public Object RAND(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _RAND((Number) array[i]);
            }
            return r;
        }
        else{
            return _RAND((Number) a);
        }
    }
    /**
     * Passes a placeholder 1 so the null check in _RAND passes; the result is one value, not one
     * per row.
     */
    public Object RAND(){
        return _RAND(1);
    }

    /**
     * Joins its arguments as text, each piece rendered by ConvertUtils.toString. Without any array
     * argument, a null argument makes the whole result null, and otherwise the pieces are joined
     * in order, so CONCAT("a", "b") gives "ab".
     */
    public Object CONCAT(Object... args){
        if (args==null) return null;
        boolean hasArray = false;
        Object[] array = null;
        // The first array argument found fixes the result length; any other array arguments are
        // indexed with the same i, so they need at least that many elements.
        for (Object o : args) {
            if (o != null) {
                if (o.getClass().isArray()) {
                    hasArray = true;
                    array = ConvertUtils.toArray(o);
                    break;
                }
            }
        }
        // For each row i, array arguments contribute their element i and scalar arguments
        // contribute themselves, so a two-row column joined with a scalar suffix gives two
        // strings, each with the suffix added.
        if (hasArray){
            Object[] r = new Object[array.length];
            for (int i = 0; i < array.length; i++) {
                StringBuilder s = new StringBuilder();
                for (Object o : args) {
                    if (o==null){
                        r[i] = null;
                    }
                    else{
                        if (o.getClass().isArray()) {
                            s.append(ConvertUtils.toString(ConvertUtils.toArray(o)[i]));
                        }
                        else{
                            s.append(ConvertUtils.toString(o));
                        }
                        r[i] = s.toString();
                    }
                }
            }
            return r;
        }
        else{
            // The scalar path returns as soon as it meets a null, so nothing after it is
            // converted.
            StringBuilder sb = new StringBuilder();
            for (Object o : args) {
               if (o==null){
                   return null;
               }
               else{
                   sb.append(ConvertUtils.toString(o));
               }
            }
            return sb.toString();
        }
    }

    /**
     * Unlike most functions here, a null string or substring gives false instead of null. An empty
     * sub is found in every string, so CONTAINS("abc", "") is true.
     */
    public Boolean CONTAINS(String str,String sub){
        if (str==null ||sub==null) return false;
        return str.contains(sub);
    }
    /**
     * The overloads let JEXL choose by argument types. Here one substring is tested against each
     * element, and null elements give false through the scalar form.
     */
    public Boolean[] CONTAINS(String[] str,String sub){
        if (str==null || sub==null) return null;
        Boolean[] array = new Boolean[str.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = CONTAINS(str[i],sub);
        }
        return array;
    }

    /**
     * Pairs by index and sizes the result from str, so sub must have at least as many elements as
     * str.
     */
    public Boolean[] CONTAINS(String[] str,String[] sub){
        if (str==null || sub==null) return null;
        Boolean[] array = new Boolean[str.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = CONTAINS(str[i],sub[i]);
        }
        return array;
    }
    /**
     * One string is tested against each candidate substring; the result has sub's length.
     */
    public Boolean[] CONTAINS(String str,String[] sub){
        if (str==null || sub==null) return null;
        Boolean[] array = new Boolean[sub.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = CONTAINS(str,sub[i]);
        }
        return array;
    }
    private Integer _LEN(String a){
        if (a==null) return null;
        return a.length();
    }
    /**
     * Any non-null value is measured through String.valueOf, so numbers count their printed
     * characters: LEN(123) gives 3 and LEN(1.5) gives 3. The count is in UTF-16 code units, so a
     * character outside the Basic Multilingual Plane counts as 2.
     */
    public Object LEN(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i]==null){
                    r[i] = null;
                }
                else{
                    // Null elements are handled before String.valueOf, which would otherwise turn
                    // them into the four-character text "null" and give 4.
                    r[i] = _LEN(String.valueOf(array[i]));
                }
            }
            return r;

        }
        else{
            return _LEN(String.valueOf(a));
        }
    }
    /**
     * A negative count gives null, and a count past the end is clamped to the length, so
     * LEFT("abc", 2) gives "ab" and LEFT("abc", 5) gives "abc". The count is truncated by
     * intValue, so 2.9 acts as 2.
     */
    public String LEFT(String a,Number n){
        if (a==null || n==null) return null;
        if (n.intValue()<0) return null;
        // n is reassigned only inside this call; the array overload passes the same n to every
        // element, and each call clamps it separately against that element's length.
        if (n.intValue()>a.length()) n=a.length();
        return a.substring(0, n.intValue());
    }

    public String[] LEFT(String[] a,Number n){
        if (a==null || n==null) return null;
        String[] r = new String[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = LEFT(a[i],n);
        }
        return r;
    }
    /**
     * Takes the last n characters after the same checks and clamping as LEFT: RIGHT("abcde", 2)
     * gives "de", and n of 0 gives an empty string.
     */
    public String RIGHT(String a,Number n){
        if (a==null || n==null) return null;
        if (n.intValue()<0) return null;
        if (n.intValue()>a.length()) n=a.length();
        return a.substring(a.length()-n.intValue());
    }

    public String[] RIGHT(String[] a,Number n){
        if (a==null || n==null) return null;
        String[] r = new String[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = RIGHT(a[i],n);
        }
        return r;
    }
    /**
     * start and end are 0-based and end is exclusive, as in String.substring, not a length:
     * SUBSTR("hello", 1, 3) gives "el". An end past the string is clamped, so SUBSTR("hi", 0, 10)
     * gives "hi".
     */
    public String SUBSTR(String a,Number start, Number end){
        if (a==null || start==null || end==null) return null;
        if (start.intValue()<0) return null;
        // This check runs before the start-versus-end check, so SUBSTR("hi", 5, 1) gives an empty
        // string, not null; a start equal to the length passes on and yields an empty string as
        // well.
        if (start.intValue()>a.length()) return "";
        // A start after end gives null; start equal to end gives an empty string.
        if (start.intValue()>end.intValue()) return null;
        if (end.intValue()>a.length()) end=a.length();
        return a.substring(start.intValue(),end.intValue());
    }
    public String[] SUBSTR(String[] a,Number start, Number end){
        if (a==null || start==null || end==null) return null;
        String[] r = new String[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = SUBSTR(a[i],start,end);
        }
        return r;
    }

    /**
     * String.trim removes every leading and trailing char up to U+0020, which includes control
     * characters as well as the space, so it strips more than LTRIM and RTRIM do.
     */
    public String TRIM(String a){
        if (a==null) return null;
        return a.trim();
    }
    public String[] TRIM(String[] a){
        if (a==null) return null;
        String[] r = new String[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = TRIM(a[i]);
        }
        return r;
    }
    /**
     * Only whitespace at the start of the whole string is removed. Example: "  a\n  b" becomes
     * "a\n  b".
     */
    public String LTRIM(String a){
        if (a==null) return null;
        return RE_LTRIM.matcher(a).replaceFirst("");
    }
    public String[] LTRIM(String[] a){
        if (a==null) return null;
        String[] r = new String[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = LTRIM(a[i]);
        }
        return r;
    }

    /**
     * Only whitespace at the end of the whole string is removed. Example: "a \nb " becomes
     * "a \nb".
     */
    public String RTRIM(String a){
        if (a==null) return null;
        return RE_RTRIM.matcher(a).replaceFirst("");
    }
    public String[] RTRIM(String[] a){
        if (a==null) return null;
        String[] r = new String[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = RTRIM(a[i]);
        }
        return r;
    }

    /**
     * toUpperCase without an argument follows the default locale, so some letters convert
     * differently by JVM locale, and the length can change: German sharp s becomes two letters,
     * SS.
     */
    public String UPPER(String a){
        if (a==null) return null;
        return a.toUpperCase();
    }
    public String[] UPPER(String[] a){
        if (a==null) return null;
        String[] r = new String[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = UPPER(a[i]);
        }
        return r;
    }
    public String LOWER(String a){
        if (a==null) return null;
        return a.toLowerCase();
    }
    public String[] LOWER(String[] a){
        if (a==null) return null;
        String[] r = new String[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = LOWER(a[i]);
        }
        return r;
    }

    /**
     * Pads on the left to a total of n characters by repeating b and cutting the last repeat
     * short, so LPAD("7", 3, "0") gives "007" and LPAD("ab", 5, "xy") gives "xyxab".
     */
    public String LPAD(String a,Number n,String b){
        if (a==null || n==null || b==null) return null;
        if (n.intValue()<0) return null;
        int length = a.length();
        // When n is below the length, the string keeps its first n characters instead of being
        // padded: LPAD("hello", 3, "*") gives "hel".
        if (n.intValue()<length) return a.substring(0,n.intValue());
        int current = 0;
        StringBuilder sb = new StringBuilder();
        // The isEmpty test keeps an empty pad from looping forever, since current would never
        // grow; with an empty b the string is returned unpadded.
        while (!b.isEmpty() && current<(n.intValue()-length)){
            for (int i = 0; i < b.length(); i++) {
                sb.append(b.charAt(i));
                current++;
                if (current>=(n.intValue()-length)) break;
            }
        }
        sb.append(a);
        return sb.toString();
    }

    public String[] LPAD(String[] a,Number n,String b){
        if (a==null || n==null || b==null) return null;
        String[] r = new String[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = LPAD(a[i],n,b);
        }
        return r;
    }
    /**
     * Mirror of LPAD with the padding appended after the string: RPAD("ab", 5, "xy") gives
     * "abxyx", and n below the length keeps the first n characters.
     */
    public String RPAD(String a,Number n,String b){
        if (a==null || n==null || b==null) return null;
        if (n.intValue()<0) return null;
        int length = a.length();
        if (n.intValue()<length) return a.substring(0,n.intValue());
        int current = 0;
        StringBuilder sb = new StringBuilder();
        sb.append(a);
        while (!b.isEmpty() && current<(n.intValue()-length)){
            for (int i = 0; i < b.length(); i++) {
                sb.append(b.charAt(i));
                current++;
                if (current>=(n.intValue()-length)) break;
            }
        }
        return sb.toString();
    }

    public String[] RPAD(String[] a,Number n,String b){
        if (a==null || n==null || b==null) return null;
        String[] r = new String[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = RPAD(a[i],n,b);
        }
        return r;
    }

    // REPLACE(string *, substring, replacement)
    public String REPLACE(String a,String substring,String replacement){
        // Replacement runs left to right without rescanning its own output, so REPLACE("aaa",
        // "aa", "b") gives "ba".
        if (a==null|| substring==null|| replacement==null) return null;
        // Both arguments are plain text. Example: REPLACE("a.b", ".", "-") gives "a-b".
        return a.replace(substring,replacement);
    }

    public String[] REPLACE(String[] a,String substring,String replacement){
        if (a==null|| substring==null|| replacement==null) return null;
        String[] r = new String[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = REPLACE(a[i],substring,replacement);
        }
        return r;
    }
    /**
     * Returns null, not false, on null input, unlike CONTAINS; an empty prefix matches every
     * string.
     */
    public Boolean STARTSWITH(String a,String substring){
        if (a==null|| substring==null) return null;
        return a.startsWith(substring);
    }
    public Boolean[] STARTSWITH(String[] a,String substring){
        if (a==null|| substring==null) return null;
        Boolean[] r = new Boolean[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = STARTSWITH(a[i],substring);
        }
        return r;
    }

    /**
     * Same null rule as STARTSWITH; an empty suffix matches every string.
     */
    public Boolean ENDSWITH(String a,String substring){
        if (a==null|| substring==null) return null;
        return a.endsWith(substring);
    }
    public Boolean[] ENDSWITH(String[] a,String substring){
        if (a==null|| substring==null) return null;
        Boolean[] r = new Boolean[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = ENDSWITH(a[i],substring);
        }
        return r;
    }
    /**
     * Builds num copies of a single space: SPACE(3) gives three spaces and SPACE(2.7) gives two,
     * since intValue truncates. Collections.nCopies throws IllegalArgumentException for a negative
     * count.
     */
    private String _SPACE(Number num){
        if (num==null) return null;
        return String.join("", Collections.nCopies(num.intValue(), " "));
    }
    public Object SPACE(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            String[] r = new String[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _SPACE((Number) array[i]);
            }
            return r;
        }
        else{
            return _SPACE((Number) a);
        }
    }

    public String SPLIT(String a,String delimiter,Number n){
        if (a==null||delimiter==null||n==null) return null;
        if (n.intValue()==0) return null;
        // The delimiter is plain text, and String.split drops trailing empty parts. n is
        // 1-based, and a negative n counts from the end. Example: for "a,b,c", n = 2 gives "b" and
        // n = -1 gives "c". An |n| larger than the part count gives "", and 0 gives null.
        String[] r = a.split(Pattern.quote(delimiter));
        if (Math.abs(n.intValue())>r.length) return "";
        if (n.intValue()<0){
            // Adding a negative n to the part count turns it into an index from the end: with 3
            // parts, -1 maps to index 2 and -3 to index 0.
            return r[r.length+n.intValue()];
        }
        else{
            return r[n.intValue()-1];
        }
    }
    public String[] SPLIT(String[] a,String delimiter,Number n){
        if (a==null||delimiter==null||n==null) return null;
        String[] r = new String[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = SPLIT(a[i],delimiter,n);
        }
        return r;
    }
    /**
     * Returns the full Unicode code point of the first character, so values above 127 occur:
     * ASCII("A") gives 65, and a surrogate pair at the start yields a single code point above
     * 65535.
     */
    public Integer ASCII(String a){
        if (a==null) return null;
        if (Objects.equals(a, "")) {
            return null;
        }
        // The empty-string check above keeps codePointAt(0) from throwing
        // StringIndexOutOfBoundsException.
        return a.codePointAt(0);
    }
    public Integer[] ASCII(String[] a){
        if (a==null) return null;
        Integer[] r = new Integer[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = ASCII(a[i]);
        }
        return r;
    }
    /**
     * Accepts 0 through 255 only and gives null outside that range. The value is truncated by
     * intValue first, so 65.9 gives "A" and 256 gives null.
     */
    private String _CHAR(Number a){
        if (a==null) return null;
        if (a.intValue()<0||a.intValue()>255) return null;
        return String.valueOf((char) a.intValue());
    }
    public Object CHAR(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            String[] r = new String[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _CHAR((Number) array[i]);
            }
            return r;
        }
        else{
            return _CHAR((Number) a);
        }
    }



    /**
     * Returns, for each row i, the offset -i back to the first row, so 4 rows give [0, -1, -2,
     * -3]. Passed as LOOKUP's offset array, i + (-i) is 0, so every row reads row 0. Without a
     * context it returns a single 0.
     */
    public Object FIRST(){
        if (sqlResContext==null) return 0;
        int size = sqlResContext.getData().size();
        Integer[] r = new Integer[size];
        for (int i = 0; i < size; i++) {
            r[i] = -i;
        }
        return r;
    }

    /**
     * Offsets to the last row: 4 rows give [3, 2, 1, 0], and i + (size - 1 - i) is size - 1 for
     * every row, so LOOKUP with these offsets reads the last row everywhere.
     */
    public Object LAST(){
        if (sqlResContext==null) return 0;
        int size = sqlResContext.getData().size();
        Integer[] r = new Integer[size];
        for (int i = 0; i < size; i++) {
            r[i] = size - 1- i;
        }
        return r;
    }

    /**
     * Row numbers starting at 1, so three rows give [1, 2, 3]; without a context it returns a
     * single 1.
     */
    public Object INDEX(){
        if (sqlResContext==null) return 1;
        int size = sqlResContext.getData().size();
        Integer[] r = new Integer[size];
        for (int i = 0; i < size; i++) {
            r[i] = i + 1 ;
        }
        return r;
    }

    /**
     * Returns the row count as one Integer, not a column, and 1 when there is no context.
     */
    public Object SIZE(){
        if (sqlResContext==null) return 1;
        return sqlResContext.getData().size();
    }

    /**
     * The default order is ascending.
     */
    public Object RANK(Object data){
        String sort = "asc";
        return RANK(data,sort);
    }

    /**
     * Ranks each value against the whole array in O(n squared) comparisons and returns Double
     * ranks. Ascending: 1 plus the number of other values strictly smaller, so [30, 10, 20] gives
     * [3.0, 1.0, 2.0]. Descending: n minus that count, giving [1.0, 3.0, 2.0]. A non-array
     * argument returns the Float 1.0.
     */
    public Object RANK(Object data,String sort){
        if (data==null||sort==null) return null;
        if (ConvertUtils.isArray(data)){
            Double[] A = ConvertUtils.castDouble(data);
            Double[] R = new Double[A.length];
            int n = A.length;
            // The match is exact and case-sensitive, so only "desc" sorts descending; "DESC" or
            // any other text ranks ascending.
            boolean desc = Objects.equals(sort, "desc");
            double max = -Double.MAX_VALUE;
            double min = Double.MAX_VALUE;
            for (Double v : A) {
                // 排除NPE
                if (v != null) {
                    if (v > max) max = v;
                    if (v < min) min = v;
                }
            }

            // A null entry becomes min - 1 when ascending and max + 1 when descending, so in both
            // orders a null ranks 1: nothing is smaller than it ascending, and every other value
            // is smaller descending, giving n - (n - 1).
            for (int i = 0; i < n; i++) {
                int r = 1,s = 1;
                if (desc){
                    r=n;
                    if (A[i]==null){
                        A[i] = max + 1.0;
                    }
                } else{
                    if (A[i]==null){
                        A[i] = min-1.0;
                    }
                }
                for (int j = 0; j < n; j++) {
                    if (desc) {
                        if (A[j]==null){
                            A[j] = max + 1.0;
                        }
                        if ((j!=i) && (A[j] < A[i])) {
                            r--;
                        }
                        if ((j!=i) && Objects.equals(A[j], A[i])&&Objects.equals(A[i], max)) {
                            s--;
                        }
                    }
                    else{
                        if (A[j]==null){
                            A[j] = min-1.0;
                        }
                        if ((j!=i)&&(A[j] < A[i])) {
                            r++;
                        }
                        if ((j!=i)&&Objects.equals(A[j], A[i])&&Objects.equals(A[i], max)) {
                            s++;
                        }
                    }
                }
                // s only moves for values tied at the array's maximum. Ascending [5, 5] counts r =
                // 1 and s = 2 for each, giving [2.0, 2.0]; descending two tied maxima among 3
                // values give r = 2 and s = 0, so both rank 1.0.
                R[i] =(double) r + (s - 1);
            }
            return R;
        }
        // Returned as a Float, while the array path returns Double values.
        return 1.0f;
    }

    public Object RANK_PERCENTILE(Object data){
        String sort = "asc";
        return RANK_PERCENTILE(data,sort);
    }

    /**
     * Maps each rank R to (R - 1) / (length - 1), so the lowest rank becomes 0.0 and rank n
     * becomes 1.0: ranks [3, 1, 2] give [1.0, 0.0, 0.5]. The Double[] from RANK is overwritten in
     * place and returned.
     */
    public Object RANK_PERCENTILE(Object data,String sort){
        if (data == null ||sort==null) return null;
        Object r = RANK(data,sort);
        if (r.getClass().isArray()){
            Double[] R = ((Double[]) r);
            int length = R.length;
            // A single row would divide by zero, so it returns [1.0] directly.
            if (length==1) return new Double[]{1.0d};
            for (int i = 0; i < length; i++) {
                try{
                    // Unboxing a null rank throws NullPointerException, which is caught so that
                    // slot becomes null instead of failing the whole column.
                    R[i] = (R[i] - 1) / (length - 1);
                }catch (NullPointerException e){
                    R[i] = null;
                }
            }
            return R;
        }
        return r;
    }

    public Object LOOKUP(Object a){
        return LOOKUP(a, 0);
    }


    /**
     * For each row i, reads the value at row i + offset and uses null where that falls outside 0
     * to length - 1, so LOOKUP([a, b, c], -1) gives [null, a, b] and offset 1 gives [b, c, null].
     * An offset array gives each row its own offset, truncated by intValue.
     */
    public Object LOOKUP(Object a,Object b){
        if (a==null||b==null) return null;
        if (ConvertUtils.isArray(a)){
            Object[] A = ConvertUtils.toArray(a);
            Object[] r = new Object[A.length];
            if (ConvertUtils.isArray(b)){
                Double[] B = ConvertUtils.castDouble(b);
                // A null from castDouble leaves r as an all-null array with a's length.
                if (B==null) return r;
                for (int i = 0; i < A.length; i++) {
                    if (B[i]==null){
                        r[i]=null;
                    }
                    else{
                        // Row i of a is paired with offset B[i], so B needs at least a's length.
                        int index = i+B[i].intValue();
                        if (index>=0&&index<A.length){
                            r[i] = A[index];
                        }
                        else{
                            r[i] = null;
                        }
                    }
                }
                return r;
            }
            else{
                Number _b = (Number) b;
                for (int i = 0; i < A.length; i++) {
                    int index = i+_b.intValue();
                    if (index>=0&&index<A.length){
                        r[i] = A[index];
                    }
                    else{
                        r[i] = null;
                    }
                }
                return r;
            }
        }
        else{
            // A scalar a stands for the same value on every row, so only whether the shifted row
            // exists matters; B's length serves as the row count and a fills the rows that stay in
            // range.
            if (ConvertUtils.isArray(b)){
                Double[] B = ConvertUtils.castDouble(b);
                if (B==null) return null;
                Object[] r = new Object[B.length];
                for (int i = 0; i < B.length; i++) {
                    if (B[i]==null){
                        r[i]=null;
                    }
                    else{
                        int index = i+B[i].intValue();
                        if (index>=0&&index<B.length){
                            r[i] = a;
                        }
                        else{
                            r[i] = null;
                        }
                    }
                }
                return r;
            }
            else{
                // With two scalars the row count comes from the context: offset 1 over 3 rows
                // gives [a, a, null]. Without a context the result is null.
                if (sqlResContext==null) return null;
                int size = sqlResContext.getData().size();
                Object[] r = new Object[size];
                Number _b = (Number) b;
                for (int i = 0; i < size; i++) {
                    int index = i + _b.intValue();
                    if (index >= 0 && index < size) {
                        r[i] = a;
                    }
                    else{
                        r[i] = null;
                    }
                }
                return r;
            }
        }
    }

    /**
     * Sums the non-null elements as doubles and repeats the total on every row, so [1, null, 2]
     * over 3 rows gives [3.0, 3.0, 3.0]. The output length comes from the context, not from a; a
     * scalar argument is returned unchanged, and without a context the total is a single double.
     */
    public Object TOTAL(Object a){
        if (a==null) return null;
        if (!a.getClass().isArray()){
            return a;
        }
        Object[] array = ConvertUtils.toArray(a);
        double r = 0;
        for (Object o : array) {
            if (o!=null){
                r+=((Number)o).doubleValue();
            }
        }
        if (sqlResContext==null) return r;
        Double[] result = new Double[sqlResContext.getData().size()];
        Arrays.fill(result, r);
        return result;
    }

    /**
     * Cumulative sum. A scalar counts as the same value on every context row, so 5 over 3 rows
     * gives [5.0, 10.0, 15.0]; without a context the scalar is returned as is.
     */
    public Object RUNNING_SUM(Object a){
        if (a==null) return null;
        if (!a.getClass().isArray()){
            if (sqlResContext==null) return a;
            int size = sqlResContext.getData().size();
            double sum = 0.0D;
            Double[] r = new Double[size];
            for (int i = 0; i < size; i++) {
                sum+=((Number)a).doubleValue();
                r[i]=sum;
            }
            return r;
        }
        Object[] array = ConvertUtils.toArray(a);
        double sum = 0.0D;
        Double[] r = new Double[array.length];
        for (int i = 0; i < array.length; i++) {
            // Null rows keep a null slot and add nothing: [1, null, 2] gives [1.0, null, 3.0].
            if (array[i]!=null) {
                sum += ((Number) array[i]).doubleValue();
                r[i] = sum;
            }
        }
        return r;
    }

    /**
     * For numbers, gives the maximum so far with null rows left null: [3, 1, 4] gives [3.0, 3.0,
     * 4.0]. A scalar is returned unchanged.
     */
    public Object RUNNING_MAX(Object a){
        if (a==null) return null;
        if (!a.getClass().isArray()){
            return a;
        }
        Object[] array = ConvertUtils.toArray(a);
        Object first = null;
        boolean isString = false;
        // Only the first non-null element decides the type; an all-null array leaves isString
        // false and returns an all-null numeric result.
        for (Object o : array) {
            if (o == null) continue;
            if (ConvertUtils.isString(o)) {
                isString = true;
            }
            first = o;
            break;
        }
        // With string data no comparison is made: every context row gets that first string, or the
        // string itself when there is no context.
        if (isString) {
            if (sqlResContext == null) return first;
            String[] r = new String[sqlResContext.getData().size()];
            Arrays.fill(r, first);
            return r;
        }
        // Starting at -Double.MAX_VALUE lets the first number always become the running maximum.
        double max = -Double.MAX_VALUE;
        Object[] r = new Object[array.length];
        for (int i = 0; i < array.length; i++) {
            if (array[i]!=null) {
                double temp = ((Number) array[i]).doubleValue();
                if (temp > max) max = temp;
                r[i] = max;
            }
        }
        return r;
    }

    /**
     * Mirror of RUNNING_MAX with the minimum so far: [3, 1, 4] gives [3.0, 1.0, 1.0]; string data
     * gets the same first-string fill.
     */
    public Object RUNNING_MIN(Object a){
        if (a==null) return null;
        if (!a.getClass().isArray()){
            return a;
        }
        Object[] array = ConvertUtils.toArray(a);
        Object first = null;
        boolean isString = false;
        for (Object o : array) {
            if (o == null) continue;
            if (ConvertUtils.isString(o)) {
                isString = true;
            }
            first = o;
            break;
        }
        if (isString) {
            if (sqlResContext == null) return first;
            String[] r = new String[sqlResContext.getData().size()];
            Arrays.fill(r, first);
            return r;
        }
        double min = Double.MAX_VALUE;
        Object[] r = new Object[array.length];
        for (int i = 0; i < array.length; i++) {
            if (array[i]!=null) {
                double temp = ((Number) array[i]).doubleValue();
                if (temp < min) min = temp;
                r[i] = min;
            }
        }
        return r;
    }

    /**
     * Average of the non-null values seen so far; nulls are neither counted nor filled, so [2,
     * null, 4] gives [2.0, null, 3.0]. A scalar is returned unchanged, unlike RUNNING_SUM, which
     * spreads it over the rows.
     */
    public Object RUNNING_AVG(Object a){
        if (a==null) return null;
        if (!a.getClass().isArray()){
            return a;
        }
        Object[] array = ConvertUtils.toArray(a);
        double sum = 0.0D;
        int count = 0;
        Double[] r = new Double[array.length];
        for (int i = 0; i < array.length; i++) {
            if (array[i]!=null) {
                count++;
                sum += ((Number) array[i]).doubleValue();
                r[i] = sum / count;
            }
        }
        return r;
    }

    /**
     * Counts the non-null values seen so far, giving [1, null, 2] for a column whose middle row is
     * null. A scalar counts every context row, 1 through size, and gives 1 without a context.
     */
    public Object RUNNING_COUNT(Object a){
        if (a==null) return null;
        if (!a.getClass().isArray()){
            if (sqlResContext==null) return 1;
            int size = sqlResContext.getData().size();
            Integer[] r = new Integer[size];
            for (int i = 0; i < size; i++) {
                r[i] = i+1;
            }
            return r;
        }
        Object[] array = ConvertUtils.toArray(a);
        Integer[] r = new Integer[array.length];
        int count = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i]!=null) {
                count++;
                r[i] = count;
            }
        }
        return r;
    }
//日期函数
    /**
     * today today {d}
     * 返回表示 1999-12-31 形式的字符串。
     * */
    public String TODAY(){
        Calendar c = Calendar.getInstance();
        // A new formatter per call keeps threads from sharing SimpleDateFormat state; the date
        // comes from the JVM's default time zone.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        return f.format(c.getTime());
    }

    /**
     * Same as TODAY with the time added; HH gives the hour from 00 to 23.
     */
    public String NOW(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return f.format(c.getTime());
    }

    public Number MONTH(String d){
        if (d==null) return null;
        try {
            // The parser expects a yyyy-MM-dd date. Unlike the DateParser-based functions, input
            // in another shape returns null here.
            // DateFormat.parse(String) reads from the start and ignores trailing text. YEAR and
            // DAY parse the same way.
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(d);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar.MONTH counts from 0, hence the +1, so a March date gives 3. The parser is
            // lenient by default, so month 13 rolls into January of the following year instead of
            // failing.
            return cal.get(Calendar.MONTH) + 1;
        } catch (ParseException e) {
            return null;
        }
    }

    public Number[] MONTH(String[] a){
        if (a==null) return null;
        Number[] r = new Number[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = MONTH(a[i]);
        }
        return r;
    }

    /**
     * Same yyyy-MM-dd parse as MONTH; Calendar.YEAR needs no offset.
     */
    public Number YEAR(String d){
        if (d==null) return null;
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(d);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal.get(Calendar.YEAR);
        } catch (ParseException e) {
            return null;
        }
    }

    public Number[] YEAR(String[] a){
        if (a==null) return null;
        Number[] r = new Number[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = YEAR(a[i]);
        }
        return r;
    }

    /**
     * Day of month from the lenient parse: day 32 rolls into the next month, so it returns 1 or 2
     * depending on that month's length instead of failing.
     */
    public Number DAY(String d){
        if (d==null) return null;
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(d);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal.get(Calendar.DAY_OF_MONTH);
        } catch (ParseException e) {
            return null;
        }
    }

    public Number[] DAY(String[] a){
        if (a==null) return null;
        Number[] r = new Number[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = DAY(a[i]);
        }
        return r;
    }

    /**
     * Parses d with DateParser, adds interval units of the named part, and formats the result as
     * yyyy-MM-dd HH:mm:ss even when the input had no time. A null datePart makes DatePart.valueOf
     * throw NullPointerException, and a name that is not an exact constant name such as day throws
     * IllegalArgumentException.
     */
    public String DATEADD(String datePart, Number interval,String d){
        if (d==null|| interval==null) return null;
        Date date = DateParser.parse(d);
        if (date==null) return null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Enum lookup is case-sensitive, so datePart must be spelled as the constant, for example
        // month, not MONTH.
        DatePart _datePart = DatePart.valueOf(datePart);
        switch (_datePart){
            case year:
                cal.add(Calendar.YEAR, interval.intValue());
                break;
            case quarter:
                // A quarter is added as three months; Calendar.add clamps the day to the target
                // month's length, so adding months to a 31st can land on the 28th, 29th or 30th.
                cal.add(Calendar.MONTH,3*interval.intValue());
                break;
            case month:
                cal.add(Calendar.MONTH,interval.intValue());
                break;
            case week:
                // Adding to WEEK_OF_YEAR moves the date by 7 days per unit, crossing year ends as
                // needed.
                cal.add(Calendar.WEEK_OF_YEAR, interval.intValue());
                break;
            case day:
                cal.add(Calendar.DAY_OF_YEAR, interval.intValue());
                break;
            case hour:
                // With add, Calendar.HOUR moves the time by whole hours, so a 36-hour interval
                // rolls one and a half days forward.
                cal.add(Calendar.HOUR, interval.intValue());
                break;
            case minute:
                cal.add(Calendar.MINUTE, interval.intValue());
                break;
            case second:
                cal.add(Calendar.SECOND, interval.intValue());
                break;
            default:
                break;
        }
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(cal.getTime());
    }

    public String[] DATEADD(String datePart, Number interval,String[] d){
        if (d==null || interval==null) return null;
        String[] r = new String[d.length];
        for (int i = 0; i < d.length; i++) {
            r[i] = DATEADD(datePart,interval,d[i]);
        }
        return r;
    }

    /**
     * Computes endDate minus startDate, so a later end gives a positive count. Fixed-length parts
     * divide the millisecond gap and truncate toward zero: a gap of 36 hours gives 1 day or 36
     * hours, and -36 hours gives -1 day. Unparseable dates give null.
     */
    public Long DATEDIFF(String datePart, String startDate, String endDate) {
        if (datePart == null || startDate == null || endDate == null)return null;
        Date _startDate = DateParser.parse(startDate);
        Date _endDate = DateParser.parse(endDate);
        if (_startDate==null||_endDate==null) return null;
        // The gap is raw milliseconds between the two instants, so day-based counts follow elapsed
        // time, not calendar days.
        long diff = _endDate.getTime() - _startDate.getTime();
        DatePart _datePart = DatePart.valueOf(datePart);
        switch (_datePart){
            case year:
               // A year is counted as 365 × 24 hours of milliseconds, so a span of 730 days gives
               // 2.
               return diff/ (365*24*3600*1000L);
            case quarter:
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(_startDate);
                int startMonth = calendar.get(Calendar.MONTH) + 1;
                int startYear = calendar.get(Calendar.YEAR);
                calendar.setTime(_endDate);
                int endMonth = calendar.get(Calendar.MONTH) + 1;
                int endYear = calendar.get(Calendar.YEAR);
                long year = endYear-startYear;
                int startQuarter = ConvertUtils.quarter(startMonth);
                int endQuarter = ConvertUtils.quarter(endMonth);
                // Quarter and month ignore the day and count calendar boundaries crossed, using
                // the quarter numbers from ConvertUtils.quarter; the equal-quarter return matches
                // the general formula with the difference left at 0.
                if (startQuarter==endQuarter) return year*4;
                return year*4+endQuarter-startQuarter;
            case month:
                calendar = Calendar.getInstance();
                calendar.setTime(_startDate);
                startMonth = calendar.get(Calendar.MONTH) + 1;
                startYear = calendar.get(Calendar.YEAR);
                calendar.setTime(_endDate);
                endMonth = calendar.get(Calendar.MONTH) + 1;
                endYear = calendar.get(Calendar.YEAR);
                year = endYear-startYear;
                // From month 12 of one year to month 1 of the next: year = 1, so 1 × 12 + 1 - 12 =
                // 1 month, even when the dates are a day apart.
                if (startMonth==endMonth) return year*12;
                return year*12+endMonth-startMonth;
            case week:
                return diff/(7*24*3600*1000L);
            case day:
                return diff/(24*3600*1000L);
            case hour:
                return diff/(3600*1000L);
            case minute:
                return diff/(60*1000L);
            case second:
                return diff/(1000L);
        }
        // Reached only for a DatePart constant that none of the cases above handles.
        return null;
    }

    public Long[] DATEDIFF(String datePart, String[] startDate, String endDate){
        if (datePart == null || startDate == null || endDate == null) return null;
        Long[] r = new Long[startDate.length];
        for (int i = 0; i < startDate.length; i++) {
            r[i] = DATEDIFF(datePart,startDate[i],endDate);
        }
        return r;
    }

    public Long[] DATEDIFF(String datePart, String startDate, String[] endDate){
        if (datePart == null || startDate == null || endDate == null) return null;
        Long[] r = new Long[endDate.length];
        for (int i = 0; i < endDate.length; i++) {
            r[i] = DATEDIFF(datePart,startDate,endDate[i]);
        }
        return r;
    }

    /**
     * Pairs start and end dates by index and sizes the result from startDate, so endDate needs at
     * least as many elements.
     */
    public Long[] DATEDIFF(String datePart, String[] startDate, String[] endDate){
        if (datePart == null || startDate == null || endDate == null) return null;
        Long[] r = new Long[startDate.length];
        for (int i = 0; i < startDate.length; i++) {
            r[i] = DATEDIFF(datePart,startDate[i],endDate[i]);
        }
        return r;
    }

    /**
     * Parses d with DateParser and formats with the pattern from transformFormatString, so
     * "yyyy-mm-dd hh24:mi:ss" formats as yyyy-MM-dd HH:mm:ss. Unparseable input gives null, and a
     * translated pattern with letters SimpleDateFormat does not accept throws
     * IllegalArgumentException.
     */
    public String DATEFORMAT(String d, String formatString){
        if (d == null || formatString == null) return null;
        Date date = DateParser.parse(d);
        if (date == null) return null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(transformFormatString(formatString));
        return dateFormat.format(date);
    }

    /**
     * The replacements run in this order, each on the previous output: "mm" must become "MM"
     * before "mi" produces a new "mm" for minutes, or minutes would be turned into months. "mon"
     * becomes MMM (short month name) and "ww" becomes w. Matching is literal and case-sensitive,
     * so upper-case MM passes through untouched.
     */
    private String transformFormatString(String formatString){
        return formatString.replace("mm","MM")
                .replace("mi","mm")
                .replace("mon","MMM")
                .replace("hh24","HH")
                .replace("ww","w");
    }

    public String[] DATEFORMAT(String[] d, String formatString){
        if ( d == null ||formatString == null) return null;
        String[] r = new String[d.length];
        for (int i = 0; i < d.length; i++) {
            r[i] = DATEFORMAT(d[i],formatString);
        }
        return r;
    }
    /**
     * Identical to DATEFORMAT: it returns formatted text, not a Date.
     */
    public String DATEPARSE(String d, String formatString){
        return DATEFORMAT(d,formatString);
    }

    public String[] DATEPARSE(String[] d, String formatString){
        return DATEFORMAT(d,formatString);
    }

    /**
     * Returns one field of the date parsed by DateParser. Quarter is MONTH / 3 + 1 with months
     * counted from 0, so months 0 to 2 give 1 and 9 to 11 give 4; day is day of month and hour
     * runs from 0 to 23. Names are matched as in DATEADD.
     */
    public Integer DATEPART(String datePart, String date){
        if (datePart == null || date == null) return null;
        Date _date = DateParser.parse(date);
        if (_date==null) return null;
        DatePart _datePart = DatePart.valueOf(datePart);
        Calendar cal = Calendar.getInstance();
        cal.setTime(_date);
        Integer integer;
        switch (_datePart){
            case year:
                integer = cal.get(Calendar.YEAR);
                break;
            case quarter:
                integer = (cal.get(Calendar.MONTH)/3)+1;
                break;
            case month:
                integer = cal.get(Calendar.MONTH)+1;
                break;
            case week:
                // WEEK_OF_YEAR follows the default locale's week rules, so a day near the turn of
                // the year can report a week number belonging to the neighbouring year.
                integer = cal.get(Calendar.WEEK_OF_YEAR);
                break;
            case day:
                integer = cal.get(Calendar.DATE);
                break;
            case hour:
                integer = cal.get(Calendar.HOUR_OF_DAY);
                break;
            case minute:
                integer = cal.get(Calendar.MINUTE);
                break;
            case second:
                integer = cal.get(Calendar.SECOND);
                break;
            default:
                integer = null;
        }
        return integer;
    }

    public Integer[] DATEPART(String datePart, String[] date){
        if (datePart == null || date == null) return null;
        Integer[] r = new Integer[date.length];
        for (int i = 0; i < date.length; i++) {
            r[i] = DATEPART(datePart,date[i]);
        }
        return r;
    }

    public Integer WEEKDAY(String date){
        if (date==null) return null;
        Date _date = DateParser.parse(date);
        if (_date==null) return null;
        String _weekday;
        // The lock is held only while formatting; the digit text is parsed into an int outside it.
        synchronized (weekDayDateFormat) {
            _weekday = weekDayDateFormat.format(_date);
        }
        return Integer.parseInt(_weekday);
    }

    public Integer[] WEEKDAY(String[] date){
        if (date==null) return null;
        Integer[] r = new Integer[date.length];
        for (int i = 0; i < date.length; i++) {
            r[i] = WEEKDAY(date[i]);
        }
        return r;
    }

    /**
     * Same lock, format and parse sequence as WEEKDAY, using the shared day-of-year formatter.
     */
    public Integer DAYOFYEAR(String date){
        if (date==null) return null;
        Date _date = DateParser.parse(date);
        if (_date==null) return null;
        String _dayOfYear;
        synchronized (dayOfYearDateFormat) {
            _dayOfYear = dayOfYearDateFormat.format(_date);
        }
        return Integer.parseInt(_dayOfYear);
    }

    public Integer[] DAYOFYEAR(String[] date){
        if (date==null) return null;
        Integer[] r = new Integer[date.length];
        for (int i = 0; i < date.length; i++) {
            r[i] = DAYOFYEAR(date[i]);
        }
        return r;
    }

    /**
     * Same lock, format and parse sequence as WEEKDAY, using the shared week-of-month formatter;
     * the first, often partial, week of a month counts as week 1.
     */
    public Integer WEEKOFMONTH(String date){
        if (date==null) return null;
        Date _date = DateParser.parse(date);
        if (_date==null) return null;
        String _dayOfYear;
        synchronized (weekOfMonthDateFormat) {
            _dayOfYear = weekOfMonthDateFormat.format(_date);
        }
        return Integer.parseInt(_dayOfYear);
    }

    public Integer[] WEEKOFMONTH(String[] date){
        if (date==null) return null;
        Integer[] r = new Integer[date.length];
        for (int i = 0; i < date.length; i++) {
            r[i] = WEEKOFMONTH(date[i]);
        }
        return r;
    }

    /**
     * Returns b only when a is null, with no type check: IFNULL(5, 0) gives 5 and IFNULL(null, 0)
     * gives 0.
     */
    public Object IFNULL(Object a,Object b){
        return a!=null?a:b;
    }

    /**
     * There is no null check on the array, so a null a throws NullPointerException at a.length;
     * null elements take b.
     */
    public Object[] IFNULL(Object[] a,Object b){
        Object[] r = new Object[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = IFNULL(a[i],b);
        }
        return r;
    }

    /**
     * Scalar a against each element of b: every slot is a when a is non-null, and b's element
     * otherwise; the result has b's length.
     */
    public Object[] IFNULL(Object a,Object[] b){
        Object[] r = new Object[b.length];
        for (int i = 0; i < b.length; i++) {
            r[i] = IFNULL(a,b[i]);
        }
        return r;
    }

    /**
     * Pairs by index with the result sized from a, so b needs at least a's length.
     */
    public Object[] IFNULL(Object[] a,Object[] b){
        Object[] r = new Object[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = IFNULL(a[i],b[i]);
        }
        return r;
    }

    /**
     * A null condition or a null then gives null outright, even when the condition is false. Only
     * a value equal to Boolean.TRUE selects then; any other non-null value, including the number 1
     * or the string "true", selects els.
     */
    public Object IIF(Object cond,Object then,Object els){
        if (cond==null||then==null) return null;
        if (ConvertUtils.isArray(cond)){
            Object[] arrayCond = ConvertUtils.toArray(cond);
            Object[] r = new Object[arrayCond.length];
            for (int i = 0; i < arrayCond.length; i++) {
                if (arrayCond[i]==null){
                    r[i] = null;
                }
                else if (arrayCond[i].equals(true)){
                    r[i] = then;
                }
                else{
                    // An array els is indexed by row and a scalar els is repeated; a null els
                    // leaves false rows null.
                    if (!ConvertUtils.isArray(els)){
                        r[i] = els;
                    }
                    else{
                        Object[] arrayElse = ConvertUtils.toArray(els);
                        r[i] = arrayElse[i];
                    }
                }
            }
            return r;
        }
        else{
            // The scalar path uses the same equals(true) test, so a Boolean false and any
            // non-Boolean value both pick els.
            return cond.equals(true) ? then : els;
        }
    }

    /**
     * With no else branch, false conditions give null.
     */
    public Object IIF(Object cond,Object then){
        return IIF(cond,then,null);
    }

    /**
     * True when DateParser.parse returns a non-null Date; a null string gives false, not null.
     */
    public Boolean ISDATE(String d){
        if (d==null) return false;
        Object date = DateParser.parse(d);
        return date != null;
    }

    /**
     * No null check on the array itself; null elements give false through the scalar form.
     */
    public Boolean[] ISDATE(String[] d){
        Boolean[] r = new Boolean[d.length];
        for (int i = 0; i < d.length; i++) {
            r[i] = ISDATE(d[i]);
        }
        return r;
    }

    private Boolean _ISNULL(Object a){
        return a==null;
    }

    /**
     * A null argument gives a single true, not an array, since no row count is known; array
     * elements map to true where they are null.
     */
    public Object ISNULL(Object a){
        if (a==null) return true;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Boolean[] r = new Boolean[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _ISNULL(array[i]);
            }
            return r;
        }
        else{
            return _ISNULL(a);
        }
    }
    /**
     * Replaces null with Integer 0; non-null numbers keep their own type.
     */
    private Number _ZN(Number a){
        return a!=null?a:0;
    }
    /**
     * A non-array, non-null a must be a Number, or the cast throws ClassCastException.
     */
    public Object ZN(Object a){
        if (a==null) return 0;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Number[] r = new Number[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _ZN((Number) array[i]);
            }
            return r;
        }
        else{
            return _ZN((Number) a);
        }
    }

    /**
     * Normalizes each value to yyyy-MM-dd text by a strict parse followed by a format; text that
     * fails the parse gives null.
     */
    public Object DATE(Object d){
        if (d==null) return null;
        if (d.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(d);
            String[] r = new String[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _DATE(ConvertUtils.toString(array[i]));
            }
            return r;
        }
        else{
            return _DATE(ConvertUtils.toString(d));
        }
    }

    private String _DATE(String d){
        if (d==null) return null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Strict mode rejects out-of-range fields such as month 13 or day 32, which MONTH and DAY
        // roll over instead.
        dateFormat.setLenient(false);
        try {
            // parse(String) reads from the start and ignores trailing text, so a value with a time
            // after the date gives just the date part.
            return dateFormat.format(dateFormat.parse(d));
        } catch (ParseException e) {
            return null;
        }
    }

    public Object DATETIME(Object d){
        if (d==null) return null;
        if (d.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(d);
            String[] r = new String[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = _DATETIME(ConvertUtils.toString(array[i]));
            }
            return r;
        }
        else{
            return _DATETIME(ConvertUtils.toString(d));
        }
    }

    /**
     * Unlike _DATE, parsing goes through DateParser, so any shape it accepts is rewritten as
     * yyyy-MM-dd HH:mm:ss.
     */
    private String _DATETIME(String d){
        if (d==null) return null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setLenient(false);
        Date date = DateParser.parse(d);
        if (date==null) return null;
        return dateFormat.format(date);
    }



    /**
     * Double.valueOf ignores leading and trailing whitespace, accepts forms like 1e3 and NaN, and
     * throws NumberFormatException on other text instead of returning null.
     */
    public Double FLOAT(String a){
        if (a==null) return null;
        return Double.valueOf(a);
    }
    /**
     * No null check on the array; null elements give null through the scalar form.
     */
    public Double[] FLOAT(String[] a){
        Double[] r = new Double[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = FLOAT(a[i]);
        }
        return r;
    }
    /**
     * Integer.valueOf accepts only an optional sign and decimal digits, so "1.5" or a value
     * outside the int range throws NumberFormatException.
     */
    private Integer _INT(String a){
        if (a==null) return null;
        return Integer.valueOf(a);
    }
    /**
     * Each value is first rendered with String.valueOf, so INT(3) gives 3 but INT(3.0) throws
     * because its text is "3.0"; array elements are checked for null first so they are not
     * rendered as the text "null".
     */
    public Object INT(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            Integer[] r = new Integer[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = array[i]==null?null:_INT(String.valueOf(array[i]));
            }
            return r;
        }
        else{
            return _INT(String.valueOf(a));
        }
    }
    /**
     * Rendering is left to ConvertUtils.toString for each element; the array form keeps the array
     * length and position of every element.
     */
    public Object STR(Object a){
        if (a==null) return null;
        if (a.getClass().isArray()){
            Object[] array = ConvertUtils.toArray(a);
            String[] r = new String[array.length];
            for (int i = 0; i < array.length; i++) {
                r[i] = ConvertUtils.toString(array[i]);
            }
            return r;
        }
        else{
            return ConvertUtils.toString(a);
        }
    }


    /**
     * A single number returns SQL text instead of a value: SUM(5) gives the string "SUM(5)". An
     * array is summed here in double over its non-null elements, giving 0.0 when none remain, and
     * any other value, such as a string, is returned unchanged.
     */
    public Object SUM(Object n){
        if (n == null) return null;
        if (n instanceof Number){
            return "SUM(" + n + ")";
        } else if (n.getClass().isArray()){
            return Stream.of(ConvertUtils.toArray(n))
                    .filter(Objects::nonNull)
                    .mapToDouble(o -> ((Number) o).doubleValue())
                    .sum();
        }
        else{
            return n;
        }
    }

    /**
     * Same three paths as SUM; an array with no non-null elements gives NaN.
     */
    public Object MAX(Object n){
        if (n == null) return null;
        if (n instanceof Number){
            return "MAX(" + n + ")";
        } else if (n.getClass().isArray()){
            return Stream.of(ConvertUtils.toArray(n))
                    .filter(Objects::nonNull)
                    .mapToDouble(o -> ((Number) o).doubleValue())
                    .max()
                    .orElse(Double.NaN);
        }
        else{
            return n;
        }
    }
    /**
     * Nulls are dropped before averaging, so [1, null, 3] gives 2.0, not about 1.33; an empty or
     * all-null array gives NaN.
     */
    public Object AVG(Object n){
        if (n == null) return null;
        if (n instanceof Number){
            return "AVG(" + n + ")";
        } else if (n.getClass().isArray()){
            return Stream.of(ConvertUtils.toArray(n))
                    .filter(Objects::nonNull)
                    .mapToDouble(o -> ((Number) o).doubleValue())
                    .average()
                    .orElse(Double.NaN);
        }
        else{
            return n;
        }
    }
    /**
     * Same three paths as MAX, with NaN for an array with no non-null elements.
     */
    public Object MIN(Object n){
        if (n == null) return null;
        if (n instanceof Number){
            return "MIN(" + n + ")";
        } else if (n.getClass().isArray()){
            return Stream.of(ConvertUtils.toArray(n))
                    .filter(Objects::nonNull)
                    .mapToDouble(o -> ((Number) o).doubleValue())
                    .min()
                    .orElse(Double.NaN);
        }
        else{
            return n;
        }
    }
    /**
     * Null gives 0 and a number gives SQL text. An array returns its count of non-null elements as
     * a Long, and any other value, such as a string, gives the text COUNT(1).
     */
    public Object COUNT(Object n){
        if (n == null) return 0;
        if (n instanceof Number){
            return "COUNT(" + n + ")";
        } else if (n.getClass().isArray()){
            return Stream.of(ConvertUtils.toArray(n))
                    .filter(Objects::nonNull)
                    .count();
        }
        else{
            return "COUNT(1)";
        }
    }
    /**
     * distinct relies on equals, so Integer 1 and Double 1.0 count as two different values.
     */
    public Object COUNTD(Object n){
        if (n == null) return 0;
        if (n instanceof Number){
            return "COUNT(DISTINCT " + n + ")";
        } else if (n.getClass().isArray()){
            return Stream.of(ConvertUtils.toArray(n))
                    .filter(Objects::nonNull)
                    .distinct()
                    .count();
        }
        else{
            return "COUNT(DISTINCT 1)";
        }
    }
    /**
     * Only a number yields SQL text; arrays and other values pass through unchanged and nothing is
     * computed here. STDDEV_SAMP, VAR_POP and VAR_SAMP follow the same rule.
     */
    public Object STDDEV_POP(Object n){
        if (n == null) return null;
        if (n instanceof Number){
            return "STDDEV_POP(" + n + ")";
        }
        else{
            return n;
        }
    }
    public Object STDDEV_SAMP(Object n){
        if (n == null) return null;
        if (n instanceof Number){
            return "STDDEV_SAMP(" + n + ")";
        }
        else{
            return n;
        }
    }

    public Object VAR_POP(Object n){
        if (n == null) return null;
        if (n instanceof Number){
            return "VAR_POP(" + n + ")";
        }
        else{
            return n;
        }
    }
    public Object VAR_SAMP(Object n){
        if (n == null) return null;
        if (n instanceof Number){
            return "VAR_SAMP(" + n + ")";
        }
        else{
            return n;
        }
    }


    /**
     * Compares with equals, so boxed types matter: Integer 1 and Double 1.0 are unequal unless
     * ConvertUtils.toObject brings them together. A null operand or element gives null in that
     * slot.
     */
    public Object EQUALS(Object a, Object b) {
        // 预处理: 分别判断是否为数组
        if (ConvertUtils.isArray(a)) {
            Object[] arrayA = ConvertUtils.toArray(a);
            // Paired arrays are sized from a, so b needs at least a's length.
            Object[] r = new Boolean[arrayA.length];
            if (ConvertUtils.isArray(b)) {
                // 数组对数组
                Object[] arrayB = ConvertUtils.toArray(b);
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        Object tempB = arrayB[i];
                        if (!ConvertUtils.isString(arrayB[i])) {//不相等为字符串的时候。强制转换会有异常
                            tempB = ConvertUtils.toObject(arrayB[i]);
                        }
                        // 数组对数组时, 直接判断两个值即可
                        r[i] = arrayA[i].equals(tempB);
                    }
                }
                return r;
            } else {
                // 数组对单个元素时
                r = ConvertUtils.createBooleanArray(arrayA.length);
                // tempB starts as b and is replaced with the ConvertUtils.toObject result only
                // when b is not a string.
                Object tempB = b;
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || b == null) {
                        r[i] = null;
                    } else {
                        if (!ConvertUtils.isString(b)) {//不相等为字符串的时候。强制转换会有异常
                            tempB = ConvertUtils.toObject(b);
                        }
                        // Only matches write true; other slots keep whatever createBooleanArray
                        // filled in.
                        if (arrayA[i].equals(tempB)) {
                            r[i] = true;
                        }
                    }
                }
                return r;
            }
        } else {
            if (ConvertUtils.isArray(b)) {
                Object[] arrayB = ConvertUtils.toArray(b);
                Object[] r = ConvertUtils.createBooleanArray(arrayB.length);
                for (int i = 0; i < arrayB.length; i++) {
                    // 排除NPE
                    if (a == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        // Here the element's own equals is used, and a is not passed through
                        // toObject.
                        r[i] = arrayB[i].equals(a);
                    }
                }
                return r;
            } else {
                // A string b is compared with b.equals(a), so the string's equals decides the
                // result.
                if (a == null || b == null) return null;
                if (ConvertUtils.isString(b)){//不相等为字符串的时候。强制转换会有异常
                    return b.equals(a);
                }else {
                    return a.equals(b);
                }
            }
        }
    }


    /**
     * Converts operands with ConvertUtils.castDouble and compares doubles, so Integer 2 and Double
     * 1.5 compare by value, and a non-Number operand fails the cast. A null operand or element
     * gives null in that slot, and a NaN makes the comparison false. LT, LE and GE share this
     * layout.
     */
    public Object GT(Object a, Object b) {
        if (ConvertUtils.isArray(a)) {
            Object[] arrayA = ConvertUtils.toArray(a);
            Object[] r = new Boolean[arrayA.length];
            // 左操作数为数组时
            if (ConvertUtils.isArray(b)) {
                // a, b 都是数组
                Object[] arrayB = ConvertUtils.toArray(b);
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble((Number) arrayA[i]) > ConvertUtils.castDouble((Number) arrayB[i]);
                    }
                }
                return r;
            } else {
                // a是数组, b是单独的一个数
                r = ConvertUtils.createBooleanArray(arrayA.length);
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || b == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble((Number) arrayA[i]) > ConvertUtils.castDouble((Number) b);
                    }
                }
                return r;
            }
        } else {
            // 左操作数为单独的数时
            if (ConvertUtils.isArray(b)) {
                // a为单独的数, b为数组
                Object[] arrayB = ConvertUtils.castDouble(b);
                // castDouble converts b's whole array up front, before the loop checks elements
                // for null.
                Object[] r = ConvertUtils.createBooleanArray(arrayB.length);
                for (int i = 0; i < arrayB.length; i++) {
                    // 排除NPE
                    if (a == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble((Number) a) > ConvertUtils.castDouble((Number) arrayB[i]);
                    }
                }
                return r;
            } else {
                // a,b都是单独的数
                if (a == null || b == null) return null;
                return ConvertUtils.castDouble((Number) a) > ConvertUtils.castDouble((Number) b);
            }
        }
    }

    /**
     * Same layout as GT with strictly less than.
     */
    public Object LT(Object a, Object b) {
        if (ConvertUtils.isArray(a)) {
            Object[] arrayA = ConvertUtils.toArray(a);
            Object[] r = new Boolean[arrayA.length];
            // 左操作数为数组时
            if (ConvertUtils.isArray(b)) {
                // a, b 都是数组
                Object[] arrayB = ConvertUtils.toArray(b);
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble((Number) arrayA[i]) < ConvertUtils.castDouble((Number) arrayB[i]);
                    }
                }
                return r;
            } else {
                // a是数组, b是单独的一个数
                r = ConvertUtils.createBooleanArray(arrayA.length);
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || b == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble((Number) arrayA[i]) < ConvertUtils.castDouble((Number) b);
                    }
                }
                return r;
            }
        } else {
            // 左操作数为单独的数时
            if (ConvertUtils.isArray(b)) {
                // a为单独的数, b为数组
                Object[] arrayB = ConvertUtils.castDouble(b);
                Object[] r = ConvertUtils.createBooleanArray(arrayB.length);
                for (int i = 0; i < arrayB.length; i++) {
                    // 排除NPE
                    if (a == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble((Number) a) < ConvertUtils.castDouble((Number) arrayB[i]);
                    }
                }
                return r;
            } else {
                // a,b都是单独的数
                if (a == null || b == null) return null;
                return ConvertUtils.castDouble((Number) a) < ConvertUtils.castDouble((Number) b);
            }
        }
    }

    /**
     * Compares the castDouble results with Objects.equals, that is Double.equals, so NaN counts as
     * equal to NaN and 0.0 as different from -0.0, unlike the == operator.
     */
    public Object NE(Object a, Object b) {
        if (ConvertUtils.isArray(a)) {
            Object[] arrayA = ConvertUtils.toArray(a);
            Object[] r = new Boolean[arrayA.length];
            // 左操作数为数组时
            if (ConvertUtils.isArray(b)) {
                // a, b 都是数组
                Object[] arrayB = ConvertUtils.toArray(b);
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        r[i] = !Objects.equals(ConvertUtils.castDouble((Number) arrayA[i]), ConvertUtils.castDouble((Number) arrayB[i]));
                    }
                }
                return r;
            } else {
                // a是数组, b是单独的一个数
                r = ConvertUtils.createBooleanArray(arrayA.length);
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || b == null) {
                        r[i] = null;
                    } else {
                        r[i] = !Objects.equals(ConvertUtils.castDouble((Number) arrayA[i]), ConvertUtils.castDouble((Number) b));
                    }
                }
                return r;
            }
        } else {
            // 左操作数为单独的数时
            if (ConvertUtils.isArray(b)) {
                // a为单独的数, b为数组
                Object[] arrayB = ConvertUtils.castDouble(b);
                Object[] r = ConvertUtils.createBooleanArray(arrayB.length);
                for (int i = 0; i < arrayB.length; i++) {
                    // 排除NPE
                    if (a == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        r[i] = !Objects.equals(ConvertUtils.castDouble((Number) a), ConvertUtils.castDouble((Number) arrayB[i]));
                    }
                }
                return r;
            } else {
                // a,b都是单独的数
                if (a == null || b == null) return null;
                return !Objects.equals(ConvertUtils.castDouble((Number) a), ConvertUtils.castDouble((Number) b));
            }
        }
    }


    /**
     * Same layout as GT with less than or equal.
     */
    public Object LE(Object a, Object b) {
        if (ConvertUtils.isArray(a)) {
            Object[] arrayA = ConvertUtils.toArray(a);
            Object[] r = new Boolean[arrayA.length];
            // 左操作数为数组时
            if (ConvertUtils.isArray(b)) {
                // a, b 都是数组
                Object[] arrayB = ConvertUtils.toArray(b);
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble((Number) arrayA[i]) <= ConvertUtils.castDouble((Number) arrayB[i]);
                    }
                }
                return r;
            } else {
                // a是数组, b是单独的一个数
                r = ConvertUtils.createBooleanArray(arrayA.length);
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || b == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble((Number) arrayA[i]) <= ConvertUtils.castDouble((Number) b);
                    }
                }
                return r;
            }
        } else {
            // 左操作数为单独的数时
            if (ConvertUtils.isArray(b)) {
                // a为单独的数, b为数组
                Object[] arrayB = ConvertUtils.castDouble(b);
                Object[] r = ConvertUtils.createBooleanArray(arrayB.length);
                for (int i = 0; i < arrayB.length; i++) {
                    // 排除NPE
                    if (a == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble((Number) a) <= ConvertUtils.castDouble((Number) arrayB[i]);
                    }
                }
                return r;
            } else {
                // a,b都是单独的数
                if (a == null || b == null) return null;
                return ConvertUtils.castDouble((Number) a) <= ConvertUtils.castDouble((Number) b);
            }
        }
    }


    /**
     * Same layout as GT with greater than or equal.
     */
    public Object GE(Object a, Object b) {
        if (ConvertUtils.isArray(a)) {
            Object[] arrayA = ConvertUtils.toArray(a);
            Object[] r = new Boolean[arrayA.length];
            // 左操作数为数组时
            if (ConvertUtils.isArray(b)) {
                // a, b 都是数组
                Object[] arrayB = ConvertUtils.toArray(b);
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble((Number) arrayA[i]) >= ConvertUtils.castDouble((Number) arrayB[i]);
                    }
                }
                return r;
            } else {
                // a是数组, b是单独的一个数
                r = ConvertUtils.createBooleanArray(arrayA.length);
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || b == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble((Number) arrayA[i]) >= ConvertUtils.castDouble((Number) b);
                    }
                }
                return r;
            }
        } else {
            // 左操作数为单独的数时
            if (ConvertUtils.isArray(b)) {
                // a为单独的数, b为数组
                Object[] arrayB = ConvertUtils.castDouble(b);
                Object[] r = ConvertUtils.createBooleanArray(arrayB.length);
                for (int i = 0; i < arrayB.length; i++) {
                    // 排除NPE
                    if (a == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble((Number) a) >= ConvertUtils.castDouble((Number) arrayB[i]);
                    }
                }
                return r;
            } else {
                // a,b都是单独的数
                if (a == null || b == null) return null;
                return ConvertUtils.castDouble((Number) a) >= ConvertUtils.castDouble((Number) b);
            }
        }
    }


    /**
     * If either operand in a slot is a string, both are rendered with ConvertUtils.toString and
     * joined, so text plus 1 gives text. Otherwise both are added as doubles, so 1 + 2 gives 3.0.
     * A null in a slot gives null.
     */
    public Object PLUS(Object a, Object b) {
        if (ConvertUtils.isArray(a)) {
            Object[] arrayA = ConvertUtils.toArray(a);
            Object[] r = new Object[arrayA.length];
            // 左操作数为数组时
            if (ConvertUtils.isArray(b)) {
                // a, b 都是数组
                Object[] arrayB = ConvertUtils.toArray(b);
                for (int i = 0; i < arrayA.length; i++) {
                    Object tempA = arrayA[i];
                    Object tempB = arrayB[i];
                    // 排除NPE
                    if (arrayA[i] == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        // 如果a与b中有一个是string, 则直接按字符串拼接
                        if (ConvertUtils.isString(tempA) || ConvertUtils.isString(tempB)) {
                            r[i] = ConvertUtils.toString(tempA) + ConvertUtils.toString(tempB);
                        } else {
                            r[i] = ConvertUtils.castDouble((Number) arrayA[i]) + ConvertUtils.castDouble((Number) arrayB[i]);
                        }
                    }
                }
                return r;
            } else {
                // a是数组, b是单独的一个数
                r = new Object[arrayA.length];
                for (int i = 0; i < arrayA.length; i++) {
                    Object tempA = arrayA[i];
                    // 排除NPE
                    if (arrayA[i] == null || b == null) {
                        r[i] = null;
                    } else {
                        // 如果a与b中有一个是string, 则直接按字符串拼接
                        if (ConvertUtils.isString(b) || ConvertUtils.isString(tempA)) {
                            r[i] = ConvertUtils.toString(tempA) + ConvertUtils.toString(b);
                        } else {
                            r[i] = ConvertUtils.castDouble((Number) tempA) + ConvertUtils.castDouble((Number) b);
                        }
                    }
                }
                return r;
            }
        } else {
            // 左操作数为单独的数时
            if (ConvertUtils.isArray(b)) {
                // a为单独的数, b为数组
                Object[] arrayB = ConvertUtils.toArray(b);
                Object[] r = new Object[arrayB.length];
                for (int i = 0; i < arrayB.length; i++) {
                    Object tempB = arrayB[i];
                    // 排除NPE
                    if (a == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        // 如果a与b中有一个是string, 则直接按字符串拼接
                        if (ConvertUtils.isString(a) || ConvertUtils.isString(tempB)) {
                            r[i] = ConvertUtils.toString(a) + ConvertUtils.toString(tempB);
                        } else {
                            r[i] = ConvertUtils.castDouble((Number) tempB) + ConvertUtils.castDouble((Number) a);
                        }
                    }
                }
                return r;
            } else {
                // a,b都是单独的数
                if (a == null || b == null) return null;
                if (ConvertUtils.isString(a) || ConvertUtils.isString(b)) {
                    return ConvertUtils.toString(a) + ConvertUtils.toString(b);
                } else {
                    return ConvertUtils.castDouble((Number) a) + ConvertUtils.castDouble((Number) b);
                }
            }
        }
    }


    /**
     * Array operands go through castDouble up front, so every element must be numeric. The
     * scalar-with-array path computes a minus each element: 10 - [1, 2] gives [9.0, 8.0].
     */
    public Object SUBTRACT(Object a, Object b) {
        if (ConvertUtils.isArray(a)) {
            Double[] arrayA = ConvertUtils.castDouble(a);
            Double[] r = new Double[arrayA.length];
            // 左操作数为数组时
            if (ConvertUtils.isArray(b)) {
                // a, b 都是数组
                Double[] arrayB = ConvertUtils.castDouble(b);
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble(arrayA[i]) - ConvertUtils.castDouble(arrayB[i]);
                    }
                }
                return r;
            } else {
                // a是数组, b是单独的一个数
                r = new Double[arrayA.length];
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || b == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble(arrayA[i]) - ConvertUtils.castDouble((Number) b);
                    }
                }
                return r;
            }
        } else {
            // 左操作数为单独的数时
            if (ConvertUtils.isArray(b)) {
                // a为单独的数, b为数组
                Double[] arrayB = ConvertUtils.castDouble(b);
                Double[] r = new Double[arrayB.length];
                for (int i = 0; i < arrayB.length; i++) {
                    // 排除NPE
                    if (a == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble((Number) a) - ConvertUtils.castDouble(arrayB[i]);
                    }
                }
                return r;
            } else {
                // a,b都是单独的数
                if (a == null || b == null) return null;
                return ConvertUtils.castDouble((Number) a) - ConvertUtils.castDouble((Number) b);
            }
        }
    }


    /**
     * Multiplies as doubles with the usual null-gives-null slots; the paired-array result is sized
     * from a, so b needs at least a's length.
     */
    public Object MULTI(Object a, Object b) {
        if (ConvertUtils.isArray(a)) {
            Object[] arrayA = ConvertUtils.toArray(a);
            Object[] r = new Object[arrayA.length];
            // 左操作数为数组时
            if (ConvertUtils.isArray(b)) {
                // a, b 都是数组
                Object[] arrayB = ConvertUtils.toArray(b);
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble((Number) arrayA[i]) * ConvertUtils.castDouble((Number) arrayB[i]);
                    }
                }
                return r;
            } else {
                // a是数组, b是单独的一个数
                r = new Double[arrayA.length];
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || b == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble((Number) arrayA[i]) * ConvertUtils.castDouble((Number) b);
                    }
                }
                return r;
            }
        } else {
            // 左操作数为单独的数时
            if (ConvertUtils.isArray(b)) {
                // a为单独的数, b为数组
                Object[] arrayB = ConvertUtils.castDouble(b);
                Object[] r = new Double[arrayB.length];
                for (int i = 0; i < arrayB.length; i++) {
                    // 排除NPE
                    if (a == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble((Number) arrayB[i]) * ConvertUtils.castDouble((Number) a);
                    }
                }
                return r;
            } else {
                // a,b都是单独的数
                if (a == null || b == null) return null;
                return ConvertUtils.castDouble((Number) a) * ConvertUtils.castDouble((Number) b);
            }
        }
    }


    /**
     * A result that is infinite, as from dividing a non-zero number by 0, becomes null. 0 / 0
     * gives NaN, which is not infinite and is returned as NaN.
     */
    public Object DIV(Object a, Object b) {
        if (ConvertUtils.isArray(a)) {
            Object[] arrayA = ConvertUtils.toArray(a);
            Object[] r = new Double[arrayA.length];
            // 左操作数为数组时
            if (ConvertUtils.isArray(b)) {
                // a, b 都是数组
                Object[] arrayB = ConvertUtils.toArray(b);
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        double result = ConvertUtils.castDouble((Number) arrayA[i]) / ConvertUtils.castDouble((Number) arrayB[i]);
                        // The same finite check runs in every branch, so 5 / 0 gives null whether
                        // the operands are scalars or arrays.
                        if (!Double.isInfinite(result)) {
                            r[i] = result;
                        } else {
                            r[i] = null;
                        }
                    }
                }
                return r;
            } else {
                // a是数组, b是单独的一个数
                r = new Double[arrayA.length];
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || b == null) {
                        r[i] = null;
                    } else {
                        double result = ConvertUtils.castDouble((Number) arrayA[i]) / ConvertUtils.castDouble((Number) b);
                        if (!Double.isInfinite(result)) {
                            r[i] = result;
                        } else {
                            r[i] = null;
                        }
                    }
                }
                return r;
            }
        } else {
            // 左操作数为单独的数时
            if (ConvertUtils.isArray(b)) {
                // a为单独的数, b为数组
                Object[] arrayB = ConvertUtils.castDouble(b);
                Object[] r = new Double[arrayB.length];
                for (int i = 0; i < arrayB.length; i++) {
                    // 排除NPE
                    if (a == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        double result = ConvertUtils.castDouble((Number) a) / ConvertUtils.castDouble((Number) arrayB[i]);
                        if (!Double.isInfinite(result)) {
                            r[i] = result;
                        } else {
                            r[i] = null;
                        }
                    }
                }
                return r;
            } else {
                // a,b都是单独的数
                if (a == null || b == null) return null;
                // Scalar case: 7 / 2 gives 3.5, since both sides are doubles.
                double r = ConvertUtils.castDouble((Number) a) / ConvertUtils.castDouble((Number) b);
                if (!Double.isInfinite(r)) {
                    return r;
                } else {
                    return null;
                }
            }
        }
    }


    /**
     * Uses Java's floating-point remainder, whose sign follows the dividend: -7 % 3 gives -1.0,
     * and x % 0 gives NaN, which is returned as is.
     */
    public Object MOD(Object a, Object b) {
        if (ConvertUtils.isArray(a)) {
            Object[] arrayA = ConvertUtils.toArray(a);
            Object[] r = new Double[arrayA.length];
            // 左操作数为数组时
            if (ConvertUtils.isArray(b)) {
                // a, b 都是数组
                Object[] arrayB = ConvertUtils.toArray(b);
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble((Number) arrayA[i]) % ConvertUtils.castDouble((Number) arrayB[i]);
                    }
                }
                return r;
            } else {
                // a是数组, b是单独的一个数
                r = new Double[arrayA.length];
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || b == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble((Number) arrayA[i]) % ConvertUtils.castDouble((Number) b);
                    }
                }
                return r;
            }
        } else {
            // 左操作数为单独的数时
            if (ConvertUtils.isArray(b)) {
                // a为单独的数, b为数组
                Object[] arrayB = ConvertUtils.castDouble(b);
                Object[] r = new Double[arrayB.length];
                for (int i = 0; i < arrayB.length; i++) {
                    // 排除NPE
                    if (a == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        r[i] = ConvertUtils.castDouble((Number) a) % ConvertUtils.castDouble((Number) arrayB[i]);
                    }
                }
                return r;
            } else {
                // a,b都是单独的数
                if (a == null || b == null) return null;
                return ConvertUtils.castDouble((Number) a) % ConvertUtils.castDouble((Number) b);
            }
        }
    }


    /**
     * Operands are cast to boolean, so they must be Boolean or the cast throws. A null in a slot
     * gives null even when the other side is false, and both sides are evaluated before this
     * method runs.
     */
    public Object AND(Object a, Object b) {
        if (ConvertUtils.isArray(a)) {
            Object[] arrayA = ConvertUtils.toArray(a);
            Object[] r = new Boolean[arrayA.length];
            // 左操作数为数组时
            if (ConvertUtils.isArray(b)) {
                // a, b 都是数组
                Object[] arrayB = ConvertUtils.toArray(b);
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        r[i] = (boolean) arrayA[i] && (boolean) arrayB[i];
                    }
                }
                return r;
            } else {
                // a是数组, b是单独的一个数
                r = new Boolean[arrayA.length];
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || b == null) {
                        r[i] = null;
                    } else {
                        r[i] = (boolean) arrayA[i] && (boolean) b;
                    }
                }
                return r;
            }
        } else {
            // 左操作数为单独的数时
            if (ConvertUtils.isArray(b)) {
                // a为单独的数, b为数组
                Object[] arrayB = ConvertUtils.toArray(b);
                Object[] r = new Boolean[arrayB.length];
                for (int i = 0; i < arrayB.length; i++) {
                    // 排除NPE
                    if (a == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        r[i] = (boolean) a && (boolean) arrayB[i];
                    }
                }
                return r;
            } else {
                // a,b都是单独的数
                if (a == null || b == null) return null;
                return (boolean) a && (boolean) b;
            }
        }
    }


    /**
     * Same casts and null rule as AND: a null in a slot gives null even when the other side is
     * true.
     */
    public Object OR(Object a, Object b) {
        if (ConvertUtils.isArray(a)) {
            Object[] arrayA = ConvertUtils.toArray(a);
            Object[] r = new Boolean[arrayA.length];
            // 左操作数为数组时
            if (ConvertUtils.isArray(b)) {
                // a, b 都是数组
                Object[] arrayB = ConvertUtils.toArray(b);
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        r[i] = (boolean) arrayA[i] || (boolean) arrayB[i];
                    }
                }
                return r;
            } else {
                // a是数组, b是单独的一个数
                r = new Boolean[arrayA.length];
                for (int i = 0; i < arrayA.length; i++) {
                    // 排除NPE
                    if (arrayA[i] == null || b == null) {
                        r[i] = null;
                    } else {
                        r[i] = (boolean) arrayA[i] || (boolean) b;
                    }
                }
                return r;
            }
        } else {
            // 左操作数为单独的数时
            if (ConvertUtils.isArray(b)) {
                // a为单独的数, b为数组
                Object[] arrayB = ConvertUtils.toArray(b);
                Object[] r = new Boolean[arrayB.length];
                for (int i = 0; i < arrayB.length; i++) {
                    // 排除NPE
                    if (a == null || arrayB[i] == null) {
                        r[i] = null;
                    } else {
                        r[i] = (boolean) a || (boolean) arrayB[i];
                    }
                }
                return r;
            } else {
                // a,b都是单独的数
                if (a == null || b == null) return null;
                return (boolean) a || (boolean) b;
            }
        }
    }


    /**
     * The array is cast to Boolean[], so ConvertUtils.toArray must return an actual Boolean[]
     * here; an Object[] holding Booleans would fail the cast. A scalar must be a Boolean.
     */
    public Object NOT(Object a) {
        if (a == null) return null;
        if (ConvertUtils.isArray(a)) {
            Boolean[] array = (Boolean[]) ConvertUtils.toArray(a);
            Boolean[] r = new Boolean[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i] == null) {
                    r[i] = null;
                } else {
                    r[i] = !array[i];
                }
            }
            return r;
        } else {
            return (!(boolean) a);
        }
    }

    /**
     * Returns the context given to the constructor, which may be null.
     */
    public SqlResContext getSqlResContext() {
        return sqlResContext;
    }
}
