package com.zensadex.server.va.service.dataset;

import com.zensadex.server.va.entity.DatasetTableEntity;
import com.zensadex.server.va.mapper.DatasetTableMapper;
import com.zensadex.starter.mybatisplus.service.BaseService;

import org.springframework.stereotype.Service;

/**
 * 数据集关联的数据表服务
 */
@Service
public class DatasetTableService extends BaseService<DatasetTableMapper, DatasetTableEntity> {
}
