/*
 * A local name for the Feign canvas-fields type; it adds no fields of its own.
 */
package com.zensadex.server.va.vo.dataset.field;

import com.zensadex.service.va.vo.dataset.FeignDatasetCanvasFieldsVO;

/**
 * 画布中数据表的字段，与 Feign 返回的字段相同
 */
public class DatasetCanvasFieldsVO extends FeignDatasetCanvasFieldsVO {

    private static final long serialVersionUID = 1L;
}
