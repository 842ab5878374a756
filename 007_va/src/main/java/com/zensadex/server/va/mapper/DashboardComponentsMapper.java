/*
 * MyBatis-Plus mapper for DashboardComponentsEntity; every query comes from BaseMapper, with no
 * custom methods.
 */
package com.zensadex.server.va.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zensadex.server.va.entity.DashboardComponentsEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface DashboardComponentsMapper extends BaseMapper<DashboardComponentsEntity> {

}
