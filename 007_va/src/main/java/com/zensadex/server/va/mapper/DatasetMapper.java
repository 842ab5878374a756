package com.zensadex.server.va.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zensadex.server.va.entity.DatasetEntity;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DatasetMapper extends BaseMapper<DatasetEntity> {

    /**
     * The dataset of the datasource whose table is named after the sheet (a CSV file's table is
     * named after the file); null when there is none.
     */
    DatasetEntity getDatasetBySheetName(@Param("datasourceId") Long datasourceId, @Param("sheetName") String sheetName);
}
