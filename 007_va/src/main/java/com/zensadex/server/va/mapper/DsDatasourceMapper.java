/*
 * MyBatis-Plus mapper for DsDatasourceEntity with one extra query.
 */
package com.zensadex.server.va.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zensadex.server.va.entity.DsDatasourceEntity;
import com.zensadex.server.va.vo.ds.DsDatasourceVO;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DsDatasourceMapper extends BaseMapper<DsDatasourceEntity> {

    /**
     * Returns a DsDatasourceVO by id instead of the entity that BaseMapper.selectById gives.
     */
    DsDatasourceVO findByPrimaryKey(@Param("id") Long id);
}
