/*
 * Maps a TDengine column type name to a general field category by testing the lower-cased name
 * against constant type sets in a fixed order and returning the first match. Boolean types are
 * reported as NUMBER and JSON as STRING; null input or an unknown type yields null.
 * convertTimeType recognises only the timestamp set.
 */
package com.zensadex.jdbc.plugin.tdengine.converter;

import com.zensadex.jdbc.plugin.common.constant.convert.TdEngineColumnDataTypeConstant;
import com.zensadex.jdbc.plugin.common.enums.GeneralFieldTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.TimeTypeEnum;
import com.zensadex.jdbc.plugin.core.api.FieldTypeConverterService;

public class TdEngineFieldTypeConverterServiceImpl implements FieldTypeConverterService {
    @Override
    public GeneralFieldTypeEnum convert(String dbType) {
        if (dbType == null) {
            return null;
        }
        // Only the input is lower-cased, so "TIMESTAMP" is looked up as "timestamp", and a set
        // entry containing upper-case letters could never match.
        String lowerDbType = dbType.toLowerCase();
        // 字符串类型映射
        if (TdEngineColumnDataTypeConstant.STRING_TYPE.contains(lowerDbType)) {
            return GeneralFieldTypeEnum.STRING;
        }
        // 布尔类型映射
        if (TdEngineColumnDataTypeConstant.BOOLEAN_TYPE.contains(lowerDbType)) {
            return GeneralFieldTypeEnum.NUMBER;
        }
        // 时间类型映射
        if (TdEngineColumnDataTypeConstant.TIMESTAMP_TYPE.contains(lowerDbType)) {
            return GeneralFieldTypeEnum.TIME;
        }
        // 数字类型映射
        if (TdEngineColumnDataTypeConstant.NUMERIC_TYPES.contains(lowerDbType)) {
            return GeneralFieldTypeEnum.NUMBER;
        }
        // JSON类型映射
        if (TdEngineColumnDataTypeConstant.JSON_TYPE.contains(lowerDbType)) {
            return GeneralFieldTypeEnum.STRING;
        }
        return null;
    }


    @Override
    public TimeTypeEnum convertTimeType(String dbType) {
        if (dbType == null) {
            return null;
        }
        String lowerDbType = dbType.toLowerCase();
        // 时间类型映射
        if (TdEngineColumnDataTypeConstant.TIMESTAMP_TYPE.contains(lowerDbType)) {
            return TimeTypeEnum.TIMESTAMP;
        }
        return null;
    }
}
