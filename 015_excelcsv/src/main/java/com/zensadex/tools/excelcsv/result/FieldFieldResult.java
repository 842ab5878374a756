package com.zensadex.tools.excelcsv.result;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @desc: 字段信息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FieldFieldResult {

    /**
     * 字段名
     */
    private String fieldName;

    /**
     * 字段类型，DataTypeEnum的code
     */
    private Integer fieldType;

    /**
     * 数据类型名称，如VARCHAR
     */
    private String dataType;

}
