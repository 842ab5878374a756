/*
 * MyBatis-Plus mapper for DqQueryLogEntity, using only the queries BaseMapper provides.
 */
package com.zensadex.server.va.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zensadex.server.va.entity.DqQueryLogEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface DqQueryLogMapper extends BaseMapper<DqQueryLogEntity> {

}
