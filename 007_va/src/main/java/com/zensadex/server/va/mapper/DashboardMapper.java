/*
 * MyBatis-Plus mapper for DashboardEntity, using only the queries BaseMapper provides.
 */
package com.zensadex.server.va.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zensadex.server.va.entity.DashboardEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface DashboardMapper extends BaseMapper<DashboardEntity> {

}
