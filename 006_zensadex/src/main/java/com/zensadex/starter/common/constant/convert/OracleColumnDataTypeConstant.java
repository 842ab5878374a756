/*
 * Groups Oracle column type names into unmodifiable lists by value category, so a type name can be
 * classified by which list contains it.
 */
package com.zensadex.starter.common.constant.convert;

import java.util.List;

/**
 * @description Oracle字段类型常量
 */

public class OracleColumnDataTypeConstant {

    public static final List<String> STRING_TYPE = List.of("varchar", "char", "nvarchar2", "nchar", "varchar2", "character");
    public static final List<String> INT_TYPE = List.of("int", "integer", "rowid");
    public static final List<String> LONG_TYPE =  List.of("long");
    public static final List<String> FLOAT_TYPE =  List.of("float", "real");
    public static final List<String> DECIMAL_TYPE = List.of("numeric", "number");
    public static final List<String> DATE_TYPE = List.of("date", "datetime", "timestamp");
    public static final List<String> BINARY_TYPE = List.of("blob", "nclob", "nclob", "bfile");
    /**
     * Its one entry is upper case while the other lists are lower case. List.contains compares
     * exactly, so the case of the input matters.
     */
    public static final List<String> CBLOB_TYPE = List.of("CLOB");
}
