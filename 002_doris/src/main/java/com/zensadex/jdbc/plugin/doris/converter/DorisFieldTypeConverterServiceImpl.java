/*
 * Maps a Doris column type name to a general field category, and a temporal type to a time kind,
 * by lowercasing the name and looking it up with contains in the Doris type constants.
 */
package com.zensadex.jdbc.plugin.doris.converter;

import com.zensadex.jdbc.plugin.common.constant.convert.DorisColumnDataTypeConstant;
import com.zensadex.jdbc.plugin.common.enums.GeneralFieldTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.TimeTypeEnum;
import com.zensadex.jdbc.plugin.core.api.FieldTypeConverterService;

/**
 * doris 的字段类型转换接口实现
 *
 */
public class DorisFieldTypeConverterServiceImpl implements FieldTypeConverterService {
    @Override
    public GeneralFieldTypeEnum convert(String typeStr) {
        // Checks run in order: string-like, then temporal, then numeric, so a name found in more
        // than one constant takes the first match; a null typeStr fails on toLowerCase with
        // NullPointerException.
        if (DorisColumnDataTypeConstant.STRING_TYPE.contains(typeStr.toLowerCase())
                || DorisColumnDataTypeConstant.STRUCT_TYPE.contains(typeStr.toLowerCase())
                || DorisColumnDataTypeConstant.AGG_TYPE.contains(typeStr.toLowerCase())
                || DorisColumnDataTypeConstant.IP_TYPE.contains(typeStr.toLowerCase())) {
            return GeneralFieldTypeEnum.STRING;
        } else if (DorisColumnDataTypeConstant.DATE_TYPE.contains(typeStr.toLowerCase())
                || DorisColumnDataTypeConstant.TIME_TYPE.contains(typeStr.toLowerCase())
                || DorisColumnDataTypeConstant.DATETIME_TYPE.contains(typeStr.toLowerCase())) {
            return GeneralFieldTypeEnum.TIME;
        } else if (DorisColumnDataTypeConstant.NUMERIC_TYPE.contains(typeStr.toLowerCase())) {
            return GeneralFieldTypeEnum.NUMBER;
        }
        // Unknown type names yield null rather than a default category.
        return null;
    }

    @Override
    public TimeTypeEnum convertTimeType(String typeStr) {
        // TIME is tested before DATE and DATETIME, and any name outside all three yields null.
        if (DorisColumnDataTypeConstant.TIME_TYPE.contains(typeStr.toLowerCase())) {
            return TimeTypeEnum.TIME;
        } else if (DorisColumnDataTypeConstant.DATE_TYPE.contains(typeStr.toLowerCase())) {
            return TimeTypeEnum.DATE;
        } else if (DorisColumnDataTypeConstant.DATETIME_TYPE.contains(typeStr.toLowerCase())) {
            return TimeTypeEnum.TIMESTAMP;
        }
        return null;
    }
}
