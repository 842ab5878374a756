package com.zensadex.server.va.service.ds;

import com.zensadex.server.va.entity.DsFoldEntity;
import com.zensadex.server.va.mapper.DsFoldMapper;
import com.zensadex.starter.mybatisplus.service.BaseService;

import org.springframework.stereotype.Service;

/**
 * 数据源目录服务
 */
@Service
public class DsFoldService extends BaseService<DsFoldMapper, DsFoldEntity> {
}
