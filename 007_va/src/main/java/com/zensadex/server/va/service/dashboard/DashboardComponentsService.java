package com.zensadex.server.va.service.dashboard;

import com.zensadex.server.va.entity.DashboardComponentsEntity;
import com.zensadex.server.va.mapper.DashboardComponentsMapper;
import com.zensadex.starter.mybatisplus.service.BaseService;

import org.springframework.stereotype.Service;

/**
 * 仪表盘组件服务
 */
@Service
public class DashboardComponentsService extends BaseService<DashboardComponentsMapper, DashboardComponentsEntity> {

}
