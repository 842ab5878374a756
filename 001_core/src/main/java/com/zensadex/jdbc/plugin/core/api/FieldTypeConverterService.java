package com.zensadex.jdbc.plugin.core.api;

import com.zensadex.jdbc.plugin.common.enums.GeneralFieldTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.TimeTypeEnum;

/**
 * Maps a database-specific type name to a general field type and to the time type of its values.
 */
public interface FieldTypeConverterService {
    /**
     * 数据库字段类型转换
     *
     * @param databaseType 数据库类型
     * @return 通用类型
     */
    GeneralFieldTypeEnum convert(String databaseType);

    /**
     * 数据库字段类型定位字段值的时间类型
     *
     * @param databaseType 数据库类型
     * @return 时间类型
     */
    TimeTypeEnum convertTimeType(String databaseType);
}
