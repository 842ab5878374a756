/*
 * MyBatis-Plus mapper for WorksheetFoldEntity rows, with only the CRUD methods inherited from
 * BaseMapper.
 */
package com.zensadex.server.va.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zensadex.server.va.entity.WorksheetFoldEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface WorksheetFoldMapper extends BaseMapper<WorksheetFoldEntity> {

}
