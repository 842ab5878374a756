package com.zensadex.server.va.service.dashboard;

import com.zensadex.server.va.entity.DashboardFoldEntity;
import com.zensadex.server.va.mapper.DashboardFoldMapper;
import com.zensadex.starter.mybatisplus.service.BaseService;

import org.springframework.stereotype.Service;

/**
 * 仪表盘分组服务
 */
@Service
public class DashboardFoldService extends BaseService<DashboardFoldMapper, DashboardFoldEntity> {

}
