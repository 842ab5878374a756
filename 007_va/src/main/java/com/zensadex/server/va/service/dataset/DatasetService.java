/*
 * Stores datasets and lists them. add creates the catalog fold node and the dataset row that
 * points to it. getPublishedDatasetList filters datasets on optional conditions and maps them to
 * list VOs. getDatasetInfo maps a single row. Mapping in both is by same-named bean properties.
 * The CRUD helpers and getUserId come from BaseService.
 */
package com.zensadex.server.va.service.dataset;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.zensadex.server.va.dto.dataset.DatasetAddDTO;
import com.zensadex.server.va.entity.DatasetEntity;
import com.zensadex.server.va.entity.DatasetFoldEntity;
import com.zensadex.server.va.mapper.DatasetFoldMapper;
import com.zensadex.server.va.mapper.DatasetMapper;
import com.zensadex.server.va.vo.dataset.DatasetBaseInfoSaveVO;
import com.zensadex.server.va.vo.dataset.DatasetListVO;
import com.zensadex.server.va.vo.dataset.DatasetVO;
import com.zensadex.starter.common.enums.BooleanEnum;
import com.zensadex.starter.mybatisplus.service.BaseService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * 数据集服务
 */
@Service
public class DatasetService extends BaseService<DatasetMapper, DatasetEntity> {

    private final DatasetFoldMapper datasetFoldMapper;

    /**
     * 新增数据集：先在父目录 pid 下建数据集的目录节点，数据集的 catalogId 指向该节点
     *
     * @param data 数据集基本信息
     * @return 数据集id、目录节点id与名称
     */
    @Transactional(rollbackFor = Exception.class)
    public DatasetBaseInfoSaveVO add(DatasetAddDTO data) {
        Long userId = getUserId();
        DatasetFoldEntity fold = new DatasetFoldEntity();
        fold.setPid(data.getPid());
        fold.setName(data.getName());
        fold.setDescription(data.getDescription());
        fold.setCreateBy(userId);
        fold.setUpdateBy(userId);
        // The fold row must be inserted first, because insert fills its generated id, and the
        // dataset stores that id as its catalogId.
        datasetFoldMapper.insert(fold);

        DatasetEntity dataset = new DatasetEntity();
        dataset.setName(data.getName());
        dataset.setType(data.getType());
        dataset.setCatalogId(fold.getId());
        dataset.setDatasourceId(data.getDatasourceId());
        dataset.setStatus(data.getStatus());
        dataset.setDescription(data.getDescription());
        dataset.setTemplateResourceFlag(data.getTemplateResourceFlag());
        dataset.setCreateBy(userId);
        dataset.setUpdateBy(userId);
        // Both inserts share one transaction; when DatasetOptService calls this, they join its
        // transaction. A failed save therefore also undoes the fold insert.
        save(dataset);
        // The returned ids are the ones generated by the two inserts above; DatasetOptService puts
        // them into the canvas.
        return new DatasetBaseInfoSaveVO(dataset.getId(), fold.getId(), dataset.getName());
    }

    /**
     * 数据集列表，新建的在前；各条件为空时不限制
     *
     * @param keyword         名称关键字
     * @param status          状态
     * @param datasetIds      数据集id
     * @param currentUserOnly BooleanEnum 的值，YES 时只列当前用户创建的数据集
     * @return 数据集列表
     */
    public List<DatasetListVO> getPublishedDatasetList(String keyword, Integer status, List<Long> datasetIds,
                                                       Integer currentUserOnly) {
        // Each condition is added to the query only when its boolean argument is true. A null
        // currentUserOnly counts as not YES. getUserId() is always called, even when its condition
        // is off. The status filter is optional, so a null status lists datasets of every status.
        return list(new LambdaQueryWrapper<DatasetEntity>()
                .like(StringUtils.isNotBlank(keyword), DatasetEntity::getName, keyword)
                .eq(status != null, DatasetEntity::getStatus, status)
                .in(!CollectionUtils.isEmpty(datasetIds), DatasetEntity::getId, datasetIds)
                .eq(BooleanEnum.YES.getValue().equals(currentUserOnly), DatasetEntity::getCreateBy, getUserId())
                .orderByDesc(DatasetEntity::getId))
                .stream()
                .map(dataset -> {
                    DatasetListVO item = new DatasetListVO();
                    // Only properties that have the same name in both entity and VO are copied;
                    // any other property of the VO is left unset.
                    BeanUtils.copyProperties(dataset, item);
                    return item;
                })
                .toList();
    }

    /**
     * 数据集信息，不存在时为 null
     */
    public DatasetVO getDatasetInfo(Long datasetId) {
        DatasetEntity dataset = getById(datasetId);
        if (dataset == null) {
            return null;
        }
        DatasetVO datasetInfo = new DatasetVO();
        BeanUtils.copyProperties(dataset, datasetInfo);
        return datasetInfo;
    }

    @Autowired
    public DatasetService(final DatasetFoldMapper datasetFoldMapper) {
        this.datasetFoldMapper = datasetFoldMapper;
    }
}
