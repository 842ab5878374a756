package com.zensadex.tools.calcite.dto.query;

import java.util.List;

import lombok.Data;

/**
 * where 条件：每个元素是 {字段: 值} 或 {字段: {operator, value}} 形式的 Map
 */
@Data
public class WhereConditionDTO {

    private List<Object> and;

    private List<Object> or;
}
