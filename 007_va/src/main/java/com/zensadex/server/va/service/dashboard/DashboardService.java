package com.zensadex.server.va.service.dashboard;

import com.zensadex.server.va.entity.DashboardEntity;
import com.zensadex.server.va.mapper.DashboardMapper;
import com.zensadex.starter.mybatisplus.service.BaseService;

import org.springframework.stereotype.Service;

/**
 * 仪表盘服务
 */
@Service
public class DashboardService extends BaseService<DashboardMapper, DashboardEntity> {

}
