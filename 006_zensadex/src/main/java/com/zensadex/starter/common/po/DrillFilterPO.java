package com.zensadex.starter.common.po;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 下钻筛选条件
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DrillFilterPO {

    /**
     * 下钻到的层级
     */
    private Integer drillLayer;

    /**
     * 下钻的维度
     */
    private FieldPO drillDim;

    /**
     * 下钻的字段
     */
    private List<FieldPO> drillAttrList;

    /**
     * 下钻的值列表
     */
    @SuppressWarnings("rawtypes")
    private List drillValueList;

}
