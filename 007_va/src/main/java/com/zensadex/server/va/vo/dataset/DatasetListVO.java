/*
 * A dataset list item that adds no fields to the Feign list type it extends.
 */
package com.zensadex.server.va.vo.dataset;

import com.zensadex.service.va.vo.FeignDatasetListVO;

/**
 * 数据集列表项，与 Feign 返回的字段相同
 */
public class DatasetListVO extends FeignDatasetListVO {

    private static final long serialVersionUID = 1L;
}
