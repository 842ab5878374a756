package com.zensadex.server.va.service.dataset;

import com.zensadex.server.va.entity.DatasetFoldEntity;
import com.zensadex.server.va.mapper.DatasetFoldMapper;
import com.zensadex.starter.mybatisplus.service.BaseService;

import org.springframework.stereotype.Service;

/**
 * 数据集目录服务
 */
@Service
public class DatasetFoldService extends BaseService<DatasetFoldMapper, DatasetFoldEntity> {
}
