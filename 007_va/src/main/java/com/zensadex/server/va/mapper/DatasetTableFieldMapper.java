/*
 * Data access for dataset table field rows through MyBatis-Plus. The two abstract queries return
 * view objects for one dataset, one paged and one also keyed by user, with their SQL bound by
 * MyBatis rather than written here, while the default method builds its query in Java.
 */
package com.zensadex.server.va.mapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zensadex.server.va.entity.DatasetTableFieldEntity;
import com.zensadex.server.va.vo.dataset.field.GetDataSetTableFieldVO;
import com.zensadex.starter.common.enums.BooleanEnum;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DatasetTableFieldMapper extends BaseMapper<DatasetTableFieldEntity> {
    IPage<GetDataSetTableFieldVO> getDatasetFieldsByPage(Page<GetDataSetTableFieldVO> page, @Param("datasetId") Long datasetId);

    List<GetDataSetTableFieldVO> getDatasetFields(@Param("datasetId") Long datasetId, @Param("userId") Long userId);

    /**
     * Returns only rows of the given dataset whose table id is in tableIds, that are checked (the
     * BooleanEnum.YES value) and whose deleted column equals 0.
     */
    default List<DatasetTableFieldEntity> getByDatasetIdAndTableId(Long datasetId, List<Long> tableIds) {
        LambdaQueryWrapper<DatasetTableFieldEntity> query = new LambdaQueryWrapper<DatasetTableFieldEntity>()
                .eq(DatasetTableFieldEntity::getDatasetId, datasetId)
                .in(DatasetTableFieldEntity::getTableId, tableIds)
                .eq(DatasetTableFieldEntity::getChecked, BooleanEnum.YES.getValue())
                .eq(DatasetTableFieldEntity::getDeleted, 0);
        return selectList(query);
    }
}
