/*
 * Maps a SelectDB column type name to the plugin's general field category and, for temporal types,
 * to a finer time kind. Both methods lowercase the name and test it against type-name sets in
 * SelectDbColumnDataTypeConstant. They return the first match in a fixed order and null when
 * nothing matches.
 */
package com.zensadex.jdbc.plugin.selectdb.converter;

import com.zensadex.jdbc.plugin.common.constant.convert.SelectDbColumnDataTypeConstant;
import com.zensadex.jdbc.plugin.common.enums.GeneralFieldTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.TimeTypeEnum;
import com.zensadex.jdbc.plugin.core.api.FieldTypeConverterService;

public class SelectDbFieldTypeConverterServiceImpl implements FieldTypeConverterService {
    @Override
    public GeneralFieldTypeEnum convert(String dbType) {
        // String-like sets (string, blob, binary, space) are checked first, then temporal, then
        // numeric, so a name found in two groups gets the earlier one. A null dbType throws
        // NullPointerException from toLowerCase.
        if (SelectDbColumnDataTypeConstant.STRING_TYPE.contains(dbType.toLowerCase()) ||
                SelectDbColumnDataTypeConstant.BLOB_TYPE.contains(dbType.toLowerCase())||
                SelectDbColumnDataTypeConstant.BINARY_TYPE.contains(dbType.toLowerCase()) ||
                SelectDbColumnDataTypeConstant.SPACE_TYPE.contains(dbType.toLowerCase())) {
            return GeneralFieldTypeEnum.STRING;
        }

        if (SelectDbColumnDataTypeConstant.DATE_TYPE.contains(dbType.toLowerCase()) ||
                SelectDbColumnDataTypeConstant.TIME_TYPE.contains(dbType.toLowerCase()) ||
                SelectDbColumnDataTypeConstant.DATETIME_TYPE.contains(dbType.toLowerCase())||
                SelectDbColumnDataTypeConstant.YEAR_TYPE.contains(dbType.toLowerCase())) {
            return GeneralFieldTypeEnum.TIME;
        }

        if (SelectDbColumnDataTypeConstant.INT_TYPE.contains(dbType.toLowerCase()) ||
                SelectDbColumnDataTypeConstant.LONG_TYPE.contains(dbType.toLowerCase()) ||
                SelectDbColumnDataTypeConstant.FLOAT_TYPE.contains(dbType.toLowerCase()) ||
                SelectDbColumnDataTypeConstant.DOUBLE_TYPE.contains(dbType.toLowerCase()) ||
                SelectDbColumnDataTypeConstant.DECIMAL_TYPE.contains(dbType.toLowerCase())) {
            return GeneralFieldTypeEnum.NUMBER;
        }
        // Unrecognised names yield null rather than a default category, so callers must handle
        // null.
        return null;
    }

    @Override
    public TimeTypeEnum convertTimeType(String dbType) {
        // If a name sits in more than one set, TIME wins over DATE, DATE over DATETIME and
        // DATETIME over YEAR. Lookup uses the lowercased name, so "DATETIME" and "datetime" behave
        // the same.
        if (SelectDbColumnDataTypeConstant.TIME_TYPE.contains(dbType.toLowerCase())) {
            return TimeTypeEnum.TIME;
        }
        if (SelectDbColumnDataTypeConstant.DATE_TYPE.contains(dbType.toLowerCase())) {
            return TimeTypeEnum.DATE;
        }
        if (SelectDbColumnDataTypeConstant.DATETIME_TYPE.contains(dbType.toLowerCase())) {
            return TimeTypeEnum.TIMESTAMP;
        }
        if (SelectDbColumnDataTypeConstant.YEAR_TYPE.contains(dbType.toLowerCase())) {
            return TimeTypeEnum.YEAR;
        }
        // Non-temporal or unknown names also return null.
        return null;
    }
}
