/*
 * Holds, as public static string tables, the function names the engine works with: one generic
 * array, one array per SQL dialect, an aggregate list, operator tokens and table-calculation
 * names. The class has no methods, so all of this state is shared process-wide and is set up
 * during class initialization. The two static blocks run in source order: the first fills
 * TABLE_COMPUTED_FUNCTIONS, and the second copies it into most lists ending in _FC_FUNCTIONS
 * before adding names for each dialect. Several fields point at the same array or list object, so
 * a change made through one name is visible through all of them.
 */
package com.zensadex.tools.calcite.engine.sql.fun;

import java.util.ArrayList;
import java.util.List;

/**
 * The arrays and TABLE_COMPUTED_FUNCTIONS are public, static and not final, so code elsewhere can
 * reassign them; the _FC_ fields are final references, but the ArrayLists they hold can still be
 * changed.
 */
public class SqlFunction {
    /**
     * Generic vocabulary. Its first ten entries match the Aggregation constants in order, and its
     * table-calculation tail holds the thirteen TableComputed names plus NTH_VALUE and nine
     * WINDOW_ names. HIVE_FUNCTIONS is this same array object. The Dremio array below adds names
     * such as TRUNCATE, TO_DATE, TIMESTAMPADD and DATE_TRUNC, and lists LONGITUDE and LATITUDE
     * twice. The Ignite array uses DISTINCT where this array has COUNTD.
     */
    public static String[] FUNCTIONS = new String[]{
            //aggregation functions
            "SUM", "AVG", "MAX", "MIN", "COUNT", "COUNTD", "STDDEV_POP", "STDDEV_SAMP", "VAR_POP", "VAR_SAMP",

            //number functions
            "ABS",
            "ACOS",
            "ASIN",
            "ATAN",
            "ATAN2",
            "COS",
            "COT",
            "SIN",
            "TAN",
            "CEIL",
            "FLOOR",
            "SQRT",
            "PI",
            "RADIANS",
            "DEGREES",
            "POWER",
            "MOD",
            "LN",
            "LOG",
            "EXP",
            "ROUND",
            "RAND",
            //string functions
            "CONCAT",
            "LEN",
            "LEFT",
            "RIGHT",
            "SUBSTR",
            "TRIM",
            "LTRIM",
            "RTRIM",
            "UPPER",
            "LOWER",
            "LPAD",
            "RPAD",
            "REPLACE",
            "CONTAINS",
            "STARTSWITH",
            "ENDSWITH",
            "SPACE",
            "SPLIT",
            "ASCII",
            "CHAR",

            //date/datetime functions
            "TODAY",
            "NOW",
            "MONTH",
            "YEAR",
            "DAY",
            "DATEADD",
            "DATEDIFF",
            "DATEPART",
            "DATEFORMAT",
            "DATEPARSE",
            "WEEKDAY",//Mon,...,Sun  mysql一周第几天0-6,Monday=0, oracle 0-6：Sunday--Monday
            "DAYOFYEAR",//mysql一年第几天
            "WEEKOFMONTH",//unused

            //miscellaneous
            "IFNULL",
            "IIF",
            "ISDATE",
            "ISNULL",
            "ZN", //如果表达式不为空值则返回表达式，否则返回0
            "DATE", //把字符串转换为日期
            "DATETIME", //把字符串转换为日期时间
            "FLOAT", //把字符串转换为小数
            "INT", //把字符串转换为整数
            "STR",

            "LONGITUDE",//extend
            "LATITUDE",//extend

            //table calculation
            "FIRST",
            "LAST",
            "INDEX",
            "RANK",
            "RANK_PERCENTILE",
            "LOOKUP",
            "SIZE",
            "TOTAL",
            "RUNNING_SUM",
            "RUNNING_MAX",
            "RUNNING_MIN",
            "RUNNING_AVG",
            "RUNNING_COUNT",
            "NTH_VALUE",
            "WINDOW_SUM",
            "WINDOW_COUNT",
            "WINDOW_AVG",
            "WINDOW_MAX",
            "WINDOW_MIN",
            "WINDOW_VAR_POP",
            "WINDOW_VAR_SAMP",
            "WINDOW_STDDEV_POP",
            "WINDOW_STDDEV_SAMP"
    };

    //Dremio
    public static String[] DREMIO_FUNCTIONS = new String[]{
            "SUM",
            "AVG",
            "MAX",
            "MIN",
            "COUNT",
            "COUNTD",
            "STDDEV_POP",
            "STDDEV_SAMP",
            "VAR_POP",
            "VAR_SAMP",

            "ABS",
            "ACOS",
            "ASIN",
            "ATAN",
            "ATAN2",
            "COS",
            "COT",
            "SIN",
            "TAN",
            "CEIL",
            "FLOOR",
            "SQRT",
            "PI",
            "RADIANS",
            "DEGREES",
            "POWER",
            "MOD",
            "LN",
            "LOG",
            "EXP",
            "ROUND",
            "RAND",
            "TRUNCATE",

            "CONCAT",
            "LEN",
            "LEFT",
            "RIGHT",
            "SUBSTR",
            "TRIM",
            "LTRIM",
            "RTRIM",
            "UPPER",
            "LOWER",
            "LPAD",
            "RPAD",
            "REPLACE",
            "CONTAINS",
            "STARTSWITH",
            "ENDSWITH",
            "SPACE",
            "SPLIT",
            "ASCII",  //unused
            "CHAR",  //unused
            "TO_CHAR",
            "CHAR_LENGTH",
            "SPLIT_PART",
            "SUBSTRING",
            "TO_DATE",
            "TO_TIMESTAMP",

            "TODAY",
            "NOW",
            "MONTH",
            "YEAR",
            "DAY",
            "DATE_PART",
            "DATEFORMAT",// extend
            "DATEPARSE",// extend
            "WEEKDAY",// extend
            "DAYOFMONTH",
            "DAYOFYEAR",
            "WEEKOFMONTH",
            "TIMESTAMPADD",
            "TIMESTAMPDIFF",
            "DATE_TRUNC",

            "IFNULL", //extend
            "IIF", //extend
            "ISDATE", //extend
            "ISNULL", //extend
            "ZN", //extend
            "COALESCE",
            "DATE", //extend
            "DATETIME", //extend
            "FLOAT", //extend
            "INT", //extend
            "STR", //extend

            "LONGITUDE",//extend
            "LATITUDE",//extend
            "CAST",

            //table calculation
            "FIRST",
            "LAST",
            "INDEX",
            "RANK",
            "RANK_PERCENTILE",
            "LOOKUP",
            "SIZE",
            "TOTAL",
            "RUNNING_SUM",
            "RUNNING_MAX",
            "RUNNING_MIN",
            "RUNNING_AVG",
            "RUNNING_COUNT",
            "NTH_VALUE",
            "WINDOW_SUM",
            "WINDOW_COUNT",
            "WINDOW_AVG",
            "WINDOW_MAX",
            "WINDOW_MIN",
            "WINDOW_VAR_POP",
            "WINDOW_VAR_SAMP",
            "WINDOW_STDDEV_POP",
            "WINDOW_STDDEV_SAMP",
            "LONGITUDE",
            "LATITUDE"
    };

    /********
     * Ignite 函数没有DATE/DATETIME类型，DATEADD DATEDIFF中的格式函数也没有跟DATE绑定
     * 所有date/datetime表达式需要跟date/datetime带转换函数
     */
    //Ignite
    public static String[] IGNITE_FUNCTIONS = new String[]{
            "SUM",
            "AVG",
            "MAX",
            "MIN",
            "COUNT",
            "DISTINCT",
            "STDDEV_POP",
            "STDDEV_SAMP",
            "VAR_POP",
            "VAR_SAMP",

            "ABS",
            "ACOS",
            "ASIN",
            "ATAN",
            "ATAN2",
            "COS",
            "COT",
            "SIN",
            "TAN",
            "CEIL",
            "FLOOR",
            "SQRT",
            "PI",
            "RADIANS",
            "DEGREES",
            "POWER",
            "MOD",
            "LN",
            "LOG",
            "EXP",
            "ROUND",
            "RAND",
            "TRUNCATE",   // extend to vertical with binary

            "CONCAT",
            "LENGTH",
            "CHAR_LENGTH",
            "LOCATE",
            "LEFT",
            "RIGHT",
            "SUBSTR",
            "TRIM",
            "LTRIM",
            "RTRIM",
            "UPPER",
            "LOWER",
            "LPAD",
            "RPAD",
            "REPLACE",
            "ASCII",  //unused
            "CHAR",  //unused

            "EXTRACT",     //(unit FROM date/datetime)
            "TO_CHAR",      //(unit FROM date/datetime)
            "TODAY",
            "NOW",
            "MONTH",
            "YEAR",
            "DAY_OF_MONTH", //extend
            "DATEADD",
            "DATEDIFF",
            "QUARTER",
            "CAST",
            "PARSEDATETIME",  //extend

            "IFNULL",  //extend
            "COALESCE" //extend
    };


    /**
     * MySQL names. DISTINCT takes the place of COUNTD, and LOCATE and SUBSTRING_INDEX cover string
     * positions. Dates are handled with DATE_ADD, DATE_SUB, DATE_FORMAT, STR_TO_DATE and TO_DAYS
     * instead of the generic DATEADD, DATEDIFF and DATEPART. SPLIT, LONGITUDE and LATITUDE are not
     * listed here; they are added to MYSQL_FC_FUNCTIONS instead.
     */
    public static String[] MYSQL_FUNCTIONS = new String[]{
            "SUM",
            "AVG",
            "MAX",
            "MIN",
            "COUNT", //unused
            "DISTINCT", //unused
            "STDDEV_POP",
            "STDDEV_SAMP",
            "VAR_POP",
            "VAR_SAMP",

            "ABS",
            "ACOS",
            "ASIN",
            "ATAN",
            "ATAN2",
            "COS",
            "COT",
            "SIN",
            "TAN",
            "CEIL",
            "FLOOR",
            "SQRT",
            "PI",
            "RADIANS",
            "DEGREES",
            "POWER",
            "MOD",
            "LN",
            "LOG",
            "EXP",
            "ROUND",
            "RAND",
            "TRUNCATE",   // extend to vertical with binary

            "CONCAT",
            "LENGTH",
            "CHAR_LENGTH",  //mysql unused
            "LOCATE",
            "SUBSTRING_INDEX",
            "LEADING",  //extend
            "LEFT",
            "RIGHT",
            "SUBSTR",
            "TRIM",
            "LTRIM",
            "RTRIM",
            "UPPER",
            "LOWER",
            "LPAD",
            "RPAD",
            "REPLACE",
            "ASCII",  //unused
            "CHAR",  //unused

            "EXTRACT",
            "CURRENT_DATE",  //mysql unused
            "CURRENT_TIMESTAMP",  //mysql unused
            "MONTH",
            "YEAR",
            "DAY",  //extend
            "QUARTER",
            "TO_DAYS",
            "DAYOFMONTH",
            "DAYOFWEEK",
            "ADDDATE", //extend
            "DATE_ADD",
            "DATE_SUB",
            "TIME_TO_SEC",  //extend
            "DATE_FORMAT",
            "DATE",   //extend
            "TIMESTAMP",   //extend
            "STR_TO_DATE",
            "WEEKDAY",  //extend
            "DAYOFYEAR",
            "WEEK",  //extend

            "IFNULL",  //extend
            "ISNULL"  //extend
    };


    /**
     * Oracle names. Unlike the generic list, it has no PI, RADIANS, DEGREES or RAND, and it uses
     * TRUNC, CHR and INSTR. Its date names are CURRENT_DATE, CURRENT_TIMESTAMP, TO_CHAR, EXTRACT,
     * ADD_MONTHS, MONTHS_BETWEEN and TO_TIMESTAMP. ORACLE_FC_FUNCTIONS is the same list object as
     * IGNITE_FC_FUNCTIONS.
     */
    public static String[] ORACLE_FUNCTIONS = new String[]{
            "SUM",
            "AVG",
            "MAX",
            "MIN",
            "COUNT", //unused
            "DISTINCT", //unused
            "STDDEV_POP",
            "STDDEV_SAMP",
            "VAR_POP",
            "VAR_SAMP",

            "ABS",
            "ACOS",
            "ASIN",
            "ATAN",
            "ATAN2",
            "COS",
            "COT",
            "SIN",
            "TAN",
            "CEIL",
            "FLOOR",
            "SQRT",
            "POWER",
            "MOD",
            "LN",
            "LOG",
            "EXP",
            "ROUND",
            "TRUNC",   //unused

            "CONCAT",
            "LENGTH",
            "LEFT",
            "RIGHT",
            "SUBSTR",
            "TRIM",
            "LTRIM",
            "RTRIM",
            "UPPER",
            "LOWER",
            "LPAD",
            "RPAD",
            "REPLACE",
            "ASCII",  //unused
            "CHR",  //unused
            "INSTR",   //unused
            "GREATEST",   //unused

            "CURRENT_DATE",  //oracle unused
            "CURRENT_TIMESTAMP",  //oracle unused
            "TO_CHAR",
            "EXTRACT",
            "TO_NUMBER", //unused
            "ADD_MONTHS", //unused
            "CAST", //extend
            "MONTHS_BETWEEN", //unused
            "TO_TIMESTAMP",  //extend
            "COALESCE"
    };


    /**
     * PostgreSQL names. GREENPLUM_FUNCTIONS and KINGBASE8_FUNCTIONS hold this same array object.
     * Like Oracle it has no PI, RADIANS, DEGREES or RAND and uses TRUNC, and it adds STRPOS and
     * SPLIT_PART. The trailing comma after COALESCE is legal in a Java array initializer and adds
     * no element.
     */
    public static String[] POSTGRESQL_FUNCTIONS = new String[]{
            "SUM",
            "AVG",
            "MAX",
            "MIN",
            "COUNT", //unused
            "DISTINCT", //unused
            "STDDEV_POP",
            "STDDEV_SAMP",
            "VAR_POP",
            "VAR_SAMP",

            "ABS",
            "ACOS",
            "ASIN",
            "ATAN",
            "ATAN2",
            "COS",
            "COT",
            "SIN",
            "TAN",
            "CEIL",
            "FLOOR",
            "SQRT",
            "POWER",
            "MOD",
            "LN",
            "LOG",
            "EXP",
            "ROUND",
            "TRUNC",   //unused

            "CONCAT",
            "LENGTH",   //(character varying|text)
            "CHAR_LENGTH",
            "LEFT",
            "RIGHT",
            "SUBSTR",
            "TRIM",
            "LTRIM",
            "RTRIM",
            "UPPER",
            "LOWER",
            "LPAD",   //extend
            "RPAD",   //extend
            "REPLACE",
            "STRPOS",  //extend
            "ASCII",  //unused
            "CHR",  //unused
            "INSTR",  //unused
            "GREATEST",  //unused

            "TO_CHAR",
            "SPLIT_PART",
            "EXTRACT",
            "CAST",
            "TO_TIMESTAMP", //extend to : TO_DATE(text, text)
            "CURRENT_DATE",  //postgres unused
            "CURRENT_TIMESTAMP",  //postgres unused

            "COALESCE",

    };


    /**
     * H2 names. MySQL-style date names (DAYOFMONTH, DATE_ADD, DATE_SUB, WEEKDAY, WEEK) sit beside
     * PARSEDATETIME, FORMATDATETIME, DATEADD and DATEDIFF. Generic names such as STARTSWITH,
     * ENDSWITH, FLOAT and ISDATE are listed directly here, while H2_FC_FUNCTIONS below receives no
     * entries.
     */
    public static String[] H2_FUNCTIONS = new String[]{
            "SUM",
            "AVG",
            "MAX",
            "MIN",
            "COUNT", //unused
            "DISTINCT", //unused
            "STDDEV_POP",
            "STDDEV_SAMP",
            "VAR_POP",
            "VAR_SAMP",

            "ABS",
            "ACOS",
            "ASIN",
            "ATAN",
            "ATAN2",
            "COS",
            "COT",
            "SIN",
            "TAN",
            "CEIL",
            "FLOOR",
            "SQRT",
            "PI",
            "RADIANS",
            "DEGREES",
            "POWER",
            "MOD",
            "LN",
            "LOG",
            "EXP",
            "ROUND", //extend
            "RAND",  //extend
            "TRUNC",   //extend
            "VAINT",   //extend

            "CONCAT",
            "LENGTH",
            "CHAR_LENGTH",
            "LOCATE",
            "LEFT",
            "RIGHT",
            "SUBSTR",
            "TRIM",
            "LTRIM",
            "RTRIM",
            "UPPER",
            "LOWER",
            "LPAD",
            "RPAD",
            "REPLACE",
            "ENDSWITH",    //extend
            "STARTSWITH",  //extend
            "ASCII",  //unused
            "CHAR",  //unused
            "SPACE",  //unused

            "PARSEDATETIME",  //extend  FORMATDATETIME
            "EXTRACT",   //(unit FROM date/datetime)
            "CURRENT_DATE",  //h2 unused
            "CURRENT_TIMESTAMP",  //h2 unused
            "DATEADD",
            "DATEDIFF",
            "FORMATDATETIME",
            "MONTH",
            "YEAR",
            "DAY",
            "QUARTER",
            "DAYOFMONTH",
            "DAYOFWEEK",
            "ADDDATE", //extend
            "DATE_ADD",
            "DATE_SUB",
            "TIME_TO_SEC",  //extend
            "DATE",   //extend
            "TIMESTAMP",   //extend
            "WEEKDAY",  //extend
            "DAYOFYEAR",
            "WEEK",  //extend

            "CAST",
            "COALESCE",
            "IFNULL",  //extend
            "FLOAT",  //extend
            "ISDATE"
    };


    public static String[] MSSQL_FUNCTIONS = new String[]{
            "SUM",
            "AVG",
            "MAX",
            "MIN",
            "COUNT", //unused
            "DISTINCT", //unused
            "ABS",
            "ACOS",
            "ASIN",
            "ATAN",
            "ATAN2",
            "COS",
            "COT",
            "SIN",
            "TAN",
            "CEILING",
            "FLOOR",
            "SQRT",
            "PI",
            "RADIANS",
            "DEGREES",
            "POWER",
            "LOG",
            "EXP",
            "ROUND",
            "RAND",
            "CONVERT",
            "CONCAT",
            "LEN",
            "CHARINDEX",
            "LEFT",
            "RIGHT",
            "SUBSTRING",
            "TRIM",
            "LTRIM",
            "RTRIM",
            "UPPER",
            "LOWER",
            "REPLACE",
            "SPACE",
            "STRING_SPLIT",
            "ASCII",  //unused
            "CHAR",  //unused
            "GREATEST",

            "@@DATEFIRST",
            "CAST",  //extend
            "CURRENT_DATE",  //mssql unused
            "CURRENT_TIMESTAMP",  //mssql unused
            "MONTH",
            "YEAR",
            "DAY",
            "DATEADD",
            "DATEDIFF",
            "DATEPART",

            "IFNULL", //extend
            "IIF", //extend
            "ISDATE", //extend
            "ISNULL" //extend 处理表达式为null的情况
    };


    /**
     * Kylin names. It is the only dialect array that lists predicate keywords (IN, NOTIN, LIKE,
     * NOTLIKE, BETWEEN, NOTBETWEEN), and it has LOG10 rather than LOG. LPAD, RPAD, LTRIM and RTRIM
     * are missing here and are supplied through KYLIN_FC_FUNCTIONS.
     */
    public static String[] KYLIN_FUNCTIONS = new String[]{
            //AGGREGATES
            "SUM",
            "AVG",
            "MAX",
            "MIN",
            "COUNT",
            "DISTINCT",
            "STDDEV_POP",
            "STDDEV_SAMP",
            "VAR_POP",
            "VAR_SAMP",

            //NUMERIC_FUNCTION
            "ABS",
            "ACOS",
            "ASIN",
            "ATAN",
            "ATAN2",
            "COS",
            "COT",
            "SIN",
            "TAN",
            "CEIL",
            "FLOOR",
            "SQRT",
            "PI",
            "RADIANS",
            "DEGREES",
            "POWER",
            "LN",
            "LOG10",
            "EXP",
            "ROUND",
            "RAND",
            "TRUNCATE",

            //STRING_FUNCTION
            "CONCAT",
            "CHAR_LENGTH",
            "SUBSTRING",
            "TRIM",
            "UPPER",
            "LOWER",
            "REPLACE",  //unused
            "LOCATE",

            //DATETIME_FUNCTION
            "CURRENT_TIMESTAMP",
            "LOCALTE",  //unused
            "EXTRACT",

            //CONVERSION
            "CAST",

            //CALCULATED_MEMBERS     //unused
            "MONTH",
            "YEAR",
            "WEEK",
            "DAYOFMONTH",
            "TIMESTAMPADD",
            "TIMESTAMPDIFF",
            "DAYOFWEEK",
            "DAYOFYEAR",
            "COALESCE",

            //PREDICATES
            "IN",
            "NOTIN",
            "LIKE",
            "NOTLIKE",
            "BETWEEN",
            "NOTBETWEEN",


    };
    /**
     * This is the same array object as POSTGRESQL_FUNCTIONS, not a copy. Editing an element
     * through either name changes both, but reassigning POSTGRESQL_FUNCTIONS later leaves this
     * field on the old array.
     */
    public static String[] GREENPLUM_FUNCTIONS = SqlFunction.POSTGRESQL_FUNCTIONS;
    /**
     * Also aliases the PostgreSQL array, so three fields share one array.
     */
    public static String[] KINGBASE8_FUNCTIONS = SqlFunction.POSTGRESQL_FUNCTIONS;

    /**
     * Aliases FUNCTIONS, so Hive gets the full generic vocabulary, including COUNTD and the
     * table-calculation names.
     */
    public static String[] HIVE_FUNCTIONS = SqlFunction.FUNCTIONS;

    /**
     * The ten Aggregation constants in enum order, plus ROW_NUMBER, which is also in
     * TABLE_COMPUTED_FUNCTIONS. These are literals, so renaming an Aggregation constant does not
     * update this array.
     */
    public static String[] AGGREGATION_FUNCTIONS = new String[]{
            "SUM",
            "AVG",
            "MAX",
            "MIN",
            "COUNT",
            "COUNTD",
            "STDDEV_POP",
            "STDDEV_SAMP",
            "VAR_POP",
            "VAR_SAMP",

            "ROW_NUMBER"
    };

    /**
     * Operator tokens rather than function names: the four arithmetic operators and ||, SQL's
     * string concatenation operator.
     */
    public static String[] SIMPLE_OPERATIONS = new String[]{
            "+", "-", "*", "/", "||"
    };

    /**
     * Must be filled before the second static block runs, because that block calls addAll on this
     * list. Java runs static initializers in source order, so moving that block above this field
     * would hit a null, and moving it above the filling block would copy an empty list.
     */
    public static List<String> TABLE_COMPUTED_FUNCTIONS = new ArrayList<>();
    static {
        // Constants are added through name() in enum declaration order, so renaming a
        // TableComputed constant changes the string stored here.
        TABLE_COMPUTED_FUNCTIONS.add(TableComputed.FIRST.name());
        TABLE_COMPUTED_FUNCTIONS.add(TableComputed.LAST.name());
        TABLE_COMPUTED_FUNCTIONS.add(TableComputed.INDEX.name());
        TABLE_COMPUTED_FUNCTIONS.add(TableComputed.RANK.name());
        TABLE_COMPUTED_FUNCTIONS.add(TableComputed.LOOKUP.name());
        TABLE_COMPUTED_FUNCTIONS.add(TableComputed.SIZE.name());
        TABLE_COMPUTED_FUNCTIONS.add(TableComputed.RANK_PERCENTILE.name());
        TABLE_COMPUTED_FUNCTIONS.add(TableComputed.TOTAL.name());
        TABLE_COMPUTED_FUNCTIONS.add(TableComputed.RUNNING_SUM.name());
        TABLE_COMPUTED_FUNCTIONS.add(TableComputed.RUNNING_AVG.name());
        TABLE_COMPUTED_FUNCTIONS.add(TableComputed.RUNNING_COUNT.name());
        TABLE_COMPUTED_FUNCTIONS.add(TableComputed.RUNNING_MAX.name());
        TABLE_COMPUTED_FUNCTIONS.add(TableComputed.RUNNING_MIN.name());
        // The next thirteen names have no TableComputed constant, which brings the list to 26
        // entries. LEAD, LAG and ROW_NUMBER are here but not in FUNCTIONS.
        TABLE_COMPUTED_FUNCTIONS.add("NTH_VALUE");
        TABLE_COMPUTED_FUNCTIONS.add("LEAD");
        TABLE_COMPUTED_FUNCTIONS.add("LAG");
        TABLE_COMPUTED_FUNCTIONS.add("ROW_NUMBER");
        // Nine WINDOW_ forms, one for each Aggregation constant except COUNTD.
        TABLE_COMPUTED_FUNCTIONS.add("WINDOW_SUM");
        TABLE_COMPUTED_FUNCTIONS.add("WINDOW_COUNT");
        TABLE_COMPUTED_FUNCTIONS.add("WINDOW_AVG");
        TABLE_COMPUTED_FUNCTIONS.add("WINDOW_MAX");
        TABLE_COMPUTED_FUNCTIONS.add("WINDOW_MIN");
        TABLE_COMPUTED_FUNCTIONS.add("WINDOW_VAR_POP");
        TABLE_COMPUTED_FUNCTIONS.add("WINDOW_VAR_SAMP");
        TABLE_COMPUTED_FUNCTIONS.add("WINDOW_STDDEV_POP");
        TABLE_COMPUTED_FUNCTIONS.add("WINDOW_STDDEV_SAMP");
    }

    //针对不同RDB的Function
    public static final List<String> MYSQL_FC_FUNCTIONS;
    /**
     * Each _FC_ list is assigned once in the static block. All except H2 and EXASOL start from a
     * copy of TABLE_COMPUTED_FUNCTIONS and then add names the matching dialect array does not
     * list.
     */
    public static final List<String> IGNITE_FC_FUNCTIONS;
    public static final List<String> ORACLE_FC_FUNCTIONS;
    public static final List<String> POSTGRESQL_FC_FUNCTIONS;
    public static final List<String> MSSQL_FC_FUNCTIONS;
    public static final List<String> GREENPLUM_FC_FUNCTIONS;
    public static final List<String> KINGBASE8_FC_FUNCTIONS;
    public static final List<String> KYLIN_FC_FUNCTIONS;
    public static final List<String> HIVE_FC_FUNCTIONS;
    public static final List<String> H2_FC_FUNCTIONS;
    /**
     * No EXASOL array exists above; the static block creates this list empty and adds nothing to
     * it.
     */
    public static final List<String> EXASOL_FC_FUNCTIONS;

    static {
        // A new ArrayList plus addAll copies the current elements, so names added to
        // TABLE_COMPUTED_FUNCTIONS afterwards do not appear in this list.
        MYSQL_FC_FUNCTIONS = new ArrayList<String>();
        MYSQL_FC_FUNCTIONS.addAll(TABLE_COMPUTED_FUNCTIONS);
        MYSQL_FC_FUNCTIONS.add("SPLIT");
        MYSQL_FC_FUNCTIONS.add("LONGITUDE");
        MYSQL_FC_FUNCTIONS.add("LATITUDE");

        IGNITE_FC_FUNCTIONS = new ArrayList<>();
        IGNITE_FC_FUNCTIONS.addAll(TABLE_COMPUTED_FUNCTIONS);
        IGNITE_FC_FUNCTIONS.add("SPLIT");
        // ISDATE is added for Ignite, and through the shared reference for Oracle, but not for
        // MySQL.
        IGNITE_FC_FUNCTIONS.add("ISDATE");
        IGNITE_FC_FUNCTIONS.add("LONGITUDE");
        IGNITE_FC_FUNCTIONS.add("LATITUDE");

        // Assigns the Ignite list object itself. Oracle therefore gets SPLIT, ISDATE, LONGITUDE
        // and LATITUDE, and any later add through either field shows in both.
        ORACLE_FC_FUNCTIONS = IGNITE_FC_FUNCTIONS;

        // No SPLIT is added here, unlike MySQL and Ignite; POSTGRESQL_FUNCTIONS lists SPLIT_PART.
        POSTGRESQL_FC_FUNCTIONS = new ArrayList<String>();
        POSTGRESQL_FC_FUNCTIONS.addAll(TABLE_COMPUTED_FUNCTIONS);
        POSTGRESQL_FC_FUNCTIONS.add("ISDATE");
        POSTGRESQL_FC_FUNCTIONS.add("LONGITUDE");
        POSTGRESQL_FC_FUNCTIONS.add("LATITUDE");

        MSSQL_FC_FUNCTIONS = new ArrayList<>();
        MSSQL_FC_FUNCTIONS.addAll(TABLE_COMPUTED_FUNCTIONS);
        // SQL Server gets seven extras: the prefix and suffix tests, DATEFORMAT, WEEKOFMONTH,
        // SPLIT and the two geographic names.
        MSSQL_FC_FUNCTIONS.add("STARTSWITH");
        MSSQL_FC_FUNCTIONS.add("ENDSWITH");
        MSSQL_FC_FUNCTIONS.add("DATEFORMAT");
        MSSQL_FC_FUNCTIONS.add("WEEKOFMONTH");
        MSSQL_FC_FUNCTIONS.add("SPLIT");
        MSSQL_FC_FUNCTIONS.add("LONGITUDE");
        MSSQL_FC_FUNCTIONS.add("LATITUDE");

        // Greenplum and Kingbase8 reuse the PostgreSQL list object, just as their arrays alias
        // POSTGRESQL_FUNCTIONS.
        GREENPLUM_FC_FUNCTIONS = POSTGRESQL_FC_FUNCTIONS;

        KINGBASE8_FC_FUNCTIONS = POSTGRESQL_FC_FUNCTIONS;

        // Kylin gets the longest set of extras, twelve string, date and geographic names that are
        // missing from KYLIN_FUNCTIONS.
        KYLIN_FC_FUNCTIONS = new ArrayList<String>();
        KYLIN_FC_FUNCTIONS.addAll(TABLE_COMPUTED_FUNCTIONS);
        KYLIN_FC_FUNCTIONS.add("LPAD");
        KYLIN_FC_FUNCTIONS.add("RPAD");
        KYLIN_FC_FUNCTIONS.add("LTRIM");
        KYLIN_FC_FUNCTIONS.add("RTRIM");
        KYLIN_FC_FUNCTIONS.add("SPLIT");
        KYLIN_FC_FUNCTIONS.add("ASCII");
        KYLIN_FC_FUNCTIONS.add("CHAR");
        KYLIN_FC_FUNCTIONS.add("DATEFORMAT");
        KYLIN_FC_FUNCTIONS.add("DATEPARSE");
        KYLIN_FC_FUNCTIONS.add("ISDATE");
        KYLIN_FC_FUNCTIONS.add("LONGITUDE");
        KYLIN_FC_FUNCTIONS.add("LATITUDE");

        // Nothing is added for Hive; HIVE_FUNCTIONS aliases FUNCTIONS, which already lists SPLIT,
        // ISDATE, LONGITUDE and LATITUDE.
        HIVE_FC_FUNCTIONS = new ArrayList<String>();
        HIVE_FC_FUNCTIONS.addAll(TABLE_COMPUTED_FUNCTIONS);

        // These lists do not copy TABLE_COMPUTED_FUNCTIONS, so they hold no table-calculation
        // names.
        H2_FC_FUNCTIONS = new ArrayList<String>();
        EXASOL_FC_FUNCTIONS = new ArrayList<String>();
    }

}
