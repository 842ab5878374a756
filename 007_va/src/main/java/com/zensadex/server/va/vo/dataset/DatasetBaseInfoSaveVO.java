/*
 * A local subtype of the Feign save result, so this service returns the same fields; the
 * constructor only forwards id, fold id and name.
 */
package com.zensadex.server.va.vo.dataset;

import com.zensadex.service.va.vo.dataset.FeignDatasetBaseInfoSaveVO;

/**
 * 数据集保存后的基本信息：数据集id、其目录节点id与名称，与 Feign 返回的字段相同
 */
public class DatasetBaseInfoSaveVO extends FeignDatasetBaseInfoSaveVO {

    private static final long serialVersionUID = 1L;

    public DatasetBaseInfoSaveVO(Long id, Long foldId, String name) {
        super(id, foldId, name);
    }
}
