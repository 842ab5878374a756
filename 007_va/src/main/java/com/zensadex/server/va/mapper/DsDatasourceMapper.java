package com.zensadex.server.va.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zensadex.server.va.entity.DsDatasourceEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface DsDatasourceMapper extends BaseMapper<DsDatasourceEntity> {

}
