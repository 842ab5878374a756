/*
 * MyBatis-Plus mapper for user guidance records that adds nothing to the CRUD methods inherited
 * from BaseMapper.
 */
package com.zensadex.server.va.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zensadex.server.va.entity.UserGuidanceRecordEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface UserGuidanceRecordMapper extends BaseMapper<UserGuidanceRecordEntity> {

}
