/*
 * Lombok bean pairing the grouping columns with the measures to aggregate.
 */
package com.zensadex.tools.calcite.dto.query;

import java.util.List;

import lombok.Data;

/**
 * 分组与聚合
 */
@Data
public class GroupingDTO {

    private List<GroupDTO> groups;

    private List<MeasureDTO> measures;
}
