/*
 * MyBatis-Plus mapper for window function definitions. Beyond inherited CRUD it declares a list
 * query that returns entities and a lookup by id that returns a view object, both bound by
 * MyBatis.
 */
package com.zensadex.server.va.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zensadex.server.va.entity.WindowFunctionDefinitionsEntity;
import com.zensadex.server.va.vo.WindowFunctionDefinitionsVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface WindowFunctionDefinitionsMapper extends BaseMapper<WindowFunctionDefinitionsEntity> {
        List<WindowFunctionDefinitionsEntity> findList();

        WindowFunctionDefinitionsVO findByPrimaryKey(@Param("id") Long id);
}
