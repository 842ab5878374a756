/*
 * Stores and reads worksheets, each tied one-to-one to a worksheet-type node through folderId. The
 * node holds the name shown in views, while title and description are copied onto the worksheet
 * row. Reads come in two kinds: some filter on createBy for the current user, and others, such as
 * getSharedInfo, getColumnsInfo and getByDatasetId, do not. All reads go through toVOs, which
 * fetches node names in one batch and rebuilds nested structures from stored JSON. These include
 * the column tree built from a flat list linked by pid, and the md configs matched to column sets
 * by belongMdConfigId. Most writes serialize a DTO value to JSON into one column through
 * updateOwn.
 */
package com.zensadex.server.va.service.worksheet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetAddDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetChartAnnotationConfigSaveDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetColumnsSaveDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetDataLimitSaveDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetFilterSettingsSaveDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetMarkAddDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetUpdateDTO;
import com.zensadex.server.va.entity.FoldEntity;
import com.zensadex.server.va.entity.WorksheetEntity;
import com.zensadex.server.va.entity.WorksheetFoldEntity;
import com.zensadex.server.va.enums.FoldTypeEnum;
import com.zensadex.server.va.enums.PublishStatusEnum;
import com.zensadex.server.va.mapper.WorksheetFoldMapper;
import com.zensadex.server.va.mapper.WorksheetMapper;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetColumnSaveVO;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetColumnVO;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetMdConfigColumnsVO;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetMdConfigVO;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetVO;
import com.zensadex.service.va.vo.worksheet.WorksheetBaseInfoSaveVO;
import com.zensadex.starter.common.exception.BusinessException;
import com.zensadex.starter.mybatisplus.service.BaseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 工作表服务。工作表的名称在它所在的分组节点（类型为工作表）上，字段以平铺列表保存，pid 指向上级字段。
 */
@Service
public class WorksheetService extends BaseService<WorksheetMapper, WorksheetEntity> {

    private final WorksheetFoldMapper worksheetFoldMapper;

    /**
     * 新增工作表，同 addWorksheet
     */
    public WorksheetBaseInfoSaveVO save(WorksheetAddDTO data) {
        return this.addWorksheet(data);
    }

    /**
     * 新增工作表：在 pid 分组下建一个工作表节点，再建工作表。发布状态为空时为未发布。
     *
     * @param data 工作表基础信息
     * @return 工作表id、节点id与名称
     */
    @Transactional(rollbackFor = Exception.class)
    public WorksheetBaseInfoSaveVO addWorksheet(WorksheetAddDTO data) {
        Long userId = getUserId();
        WorksheetFoldEntity fold = new WorksheetFoldEntity();
        // A null pid is stored as 0 rather than null.
        fold.setPid(data.getPid() == null ? 0L : data.getPid());
        fold.setName(data.getName());
        fold.setDescription(data.getDescription());
        fold.setType(FoldTypeEnum.WORKSHEET.getType());
        fold.setCreateBy(userId);
        fold.setUpdateBy(userId);
        // The node is inserted first because the worksheet row stores the node's generated id in
        // folderId.
        worksheetFoldMapper.insert(fold);

        WorksheetEntity worksheet = new WorksheetEntity();
        worksheet.setFolderId(fold.getId());
        worksheet.setDatasourceId(data.getDatasourceId());
        worksheet.setDatasetId(data.getDatasetId());
        worksheet.setTitle(data.getName());
        worksheet.setDescription(data.getDescription());
        // A null status means not published.
        worksheet.setPublishStatus(data.getStatus() == null ? PublishStatusEnum.NO_PUBLISH.getStatus() : data.getStatus());
        worksheet.setCreateBy(userId);
        worksheet.setUpdateBy(userId);
        // This resolves to the inherited entity save, not this class's save(WorksheetAddDTO),
        // because the argument's type is WorksheetEntity.
        save(worksheet);

        return new WorksheetBaseInfoSaveVO()
                .setId(worksheet.getId())
                .setFoldId(fold.getId())
                .setName(data.getName());
    }

    /**
     * 当前用户的工作表详情
     *
     * @param id 工作表id
     * @return 工作表详情，不存在或不属于当前用户时为 null
     */
    public WorksheetVO getOne(Long id) {
        // Both conditions must match, so another user's worksheet id returns null just like a
        // missing one.
        WorksheetEntity worksheet = getOne(new LambdaQueryWrapper<WorksheetEntity>()
                .eq(WorksheetEntity::getId, id)
                .eq(WorksheetEntity::getCreateBy, getUserId()));
        return worksheet == null ? null : this.toVO(worksheet);
    }

    /**
     * 分享的工作表详情，不限用户
     *
     * @param worksheetId 工作表id
     * @return 工作表详情，不存在时为 null
     */
    public WorksheetVO getSharedInfo(Long worksheetId) {
        WorksheetEntity worksheet = getById(worksheetId);
        return worksheet == null ? null : this.toVO(worksheet);
    }

    /**
     * 工作表使用该数据集时的详情；工作表不使用该数据集（如已换了数据集）时返回没有字段的空详情
     *
     * @param worksheetId 工作表id
     * @param datasetId   数据集id
     * @return 工作表详情
     */
    public WorksheetVO getColumnsInfo(Long worksheetId, Long datasetId) {
        WorksheetEntity worksheet = getOne(new LambdaQueryWrapper<WorksheetEntity>()
                .eq(WorksheetEntity::getId, worksheetId)
                .eq(WorksheetEntity::getDatasetId, datasetId));
        // A mismatch returns an empty view rather than null, so callers get no fields without
        // needing a null check.
        return worksheet == null ? new WorksheetVO() : this.toVO(worksheet);
    }

    /**
     * 当前用户的工作表
     *
     * @param id 工作表id
     * @return 工作表
     * @throws BusinessException 工作表不存在或不属于当前用户
     */
    public WorksheetEntity validateAndGetWorksheet(Long id) throws BusinessException {
        WorksheetEntity worksheet = getOne(new LambdaQueryWrapper<WorksheetEntity>()
                .eq(WorksheetEntity::getId, id)
                .eq(WorksheetEntity::getCreateBy, getUserId()));
        if (worksheet == null) {
            throw new BusinessException("工作表不存在或已被删除，请刷新后再试");
        }
        return worksheet;
    }

    /**
     * 工作表节点上的工作表
     *
     * @param foldId 工作表节点id
     * @return 工作表详情
     * @throws BusinessException 节点上没有工作表
     */
    public WorksheetVO getWorksheetByFoldId(Long foldId) throws BusinessException {
        // The false flag makes getOne return the first row instead of throwing when several
        // worksheets share the node.
        WorksheetEntity worksheet = getOne(new LambdaQueryWrapper<WorksheetEntity>()
                .eq(WorksheetEntity::getFolderId, foldId), false);
        if (worksheet == null) {
            throw new BusinessException("工作表不存在或已被删除，请刷新后再试");
        }
        return this.toVO(worksheet);
    }

    /**
     * 删除工作表节点上的工作表
     *
     * @param foldId 工作表节点id
     * @return 是否删除了工作表
     */
    public boolean deleteByFoldId(Long foldId) {
        // Removes every worksheet on the node; the node itself is left in place.
        return remove(new LambdaQueryWrapper<WorksheetEntity>().eq(WorksheetEntity::getFolderId, foldId));
    }

    /**
     * 使用该数据集的工作表
     *
     * @param datasetId 数据集id
     * @return 工作表详情列表
     */
    public List<WorksheetVO> getByDatasetId(Long datasetId) {
        return this.toVOs(list(new LambdaQueryWrapper<WorksheetEntity>().eq(WorksheetEntity::getDatasetId, datasetId)));
    }

    /**
     * 工作表保存的字段，按保存时的平铺列表返回
     *
     * @param worksheetId 工作表id
     * @return 字段列表，工作表不存在或没有字段时为空列表
     */
    public List<WorksheetColumnVO> getColumnsList(Long worksheetId) {
        WorksheetEntity worksheet = getById(worksheetId);
        if (worksheet == null || worksheet.getColumns() == null) {
            return new ArrayList<>();
        }
        // Returns the list as stored, without building the tree that toVO builds.
        return worksheet.getColumns().toJavaList(WorksheetColumnVO.class);
    }

    /**
     * 替换工作表的字段，不限用户
     *
     * @param worksheetId 工作表id
     * @param columns     字段列表
     * @return 是否更新成功
     */
    public boolean updateColumns(Long worksheetId, List<WorksheetColumnSaveVO> columns) {
        // Filters on id only, with no createBy condition. WriteMapNullValue keeps null map entries
        // in the stored JSON.
        return update(new LambdaUpdateWrapper<WorksheetEntity>()
                .eq(WorksheetEntity::getId, worksheetId)
                .set(WorksheetEntity::getColumns, JSON.toJSONString(columns, SerializerFeature.WriteMapNullValue)));
    }

    /**
     * 保存当前用户工作表的字段
     */
    public boolean saveColumns(WorksheetColumnsSaveDTO data) {
        return this.updateOwn(data.getId(), WorksheetEntity::getColumns, data.getColumns());
    }

    /**
     * 保存当前用户工作表的过滤器配置
     */
    public boolean saveFilterSetting(WorksheetFilterSettingsSaveDTO data) {
        return this.updateOwn(data.getId(), WorksheetEntity::getFilterSetting, data.getFilterSetting());
    }

    /**
     * 保存当前用户工作表的图表标注配置
     */
    public boolean saveChartAnnotationConfig(WorksheetChartAnnotationConfigSaveDTO data) {
        return this.updateOwn(data.getId(), WorksheetEntity::getChartAnnotationConfig, data.getChartAnnotationConfig());
    }

    /**
     * 保存当前用户工作表的标记配置
     */
    public boolean saveMarkConfig(WorksheetMarkAddDTO data) {
        return this.updateOwn(data.getId(), WorksheetEntity::getMarkConfig, data.getMarkConfig());
    }

    /**
     * 保存当前用户工作表的数据过滤限制设置项
     */
    public boolean saveDataLimit(WorksheetDataLimitSaveDTO data) {
        return this.updateOwn(data.getId(), WorksheetEntity::getDataLimit, data.getDataLimit());
    }

    /**
     * 修改当前用户工作表的名称与描述，名称同时改在工作表节点上
     *
     * @param data 修改信息
     * @return 是否修改成功，工作表不存在或不属于当前用户时为 false
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean modify(WorksheetUpdateDTO data) {
        // Only id and folderId are selected, which is all that the two updates below need.
        WorksheetEntity worksheet = getOne(new LambdaQueryWrapper<WorksheetEntity>()
                .select(WorksheetEntity::getId, WorksheetEntity::getFolderId)
                .eq(WorksheetEntity::getId, data.getId())
                .eq(WorksheetEntity::getCreateBy, getUserId()));
        if (worksheet == null) {
            return false;
        }
        // The node is updated before the worksheet. Under rollbackFor Exception, an exception from
        // the worksheet update also undoes this change.
        worksheetFoldMapper.update(null, new LambdaUpdateWrapper<WorksheetFoldEntity>()
                .eq(FoldEntity::getId, worksheet.getFolderId())
                .set(FoldEntity::getName, data.getName())
                .set(FoldEntity::getDescription, data.getDescription())
                .set(FoldEntity::getUpdateBy, getUserId()));
        // The returned flag reflects only this update; the row count from the node update is not
        // used.
        return update(new LambdaUpdateWrapper<WorksheetEntity>()
                .eq(WorksheetEntity::getId, worksheet.getId())
                .set(WorksheetEntity::getTitle, data.getName())
                .set(WorksheetEntity::getDescription, data.getDescription())
                .set(WorksheetEntity::getUpdateBy, getUserId()));
    }

    /**
     * 以 JSON 保存当前用户工作表的一项配置
     */
    private boolean updateOwn(Long id, SFunction<WorksheetEntity, ?> column, Object value) {
        // Filtering on both id and createBy turns another user's id into a no-op update that
        // returns false. The column to set is passed as a lambda, so every save method shares this
        // one path.
        return update(new LambdaUpdateWrapper<WorksheetEntity>()
                .eq(WorksheetEntity::getId, id)
                .eq(WorksheetEntity::getCreateBy, getUserId())
                .set(column, JSON.toJSONString(value, SerializerFeature.WriteMapNullValue))
                .set(WorksheetEntity::getUpdateBy, getUserId()));
    }

    private WorksheetVO toVO(WorksheetEntity worksheet) {
        // Goes through toVOs so single and batch lookups share one mapping. The one-element list
        // guarantees that getFirst has an element.
        return this.toVOs(List.of(worksheet)).getFirst();
    }

    /**
     * 转为详情，名称取自各自的工作表节点
     */
    private List<WorksheetVO> toVOs(List<WorksheetEntity> worksheets) {
        // Null folder ids are dropped and duplicates merged, so selectBatchIds runs once with
        // distinct ids and is skipped entirely when there are none.
        List<Long> foldIds = worksheets.stream().map(WorksheetEntity::getFolderId).filter(Objects::nonNull).distinct().toList();
        Map<Long, String> names = new HashMap<>();
        if (!foldIds.isEmpty()) {
            worksheetFoldMapper.selectBatchIds(foldIds).forEach(fold -> names.put(fold.getId(), fold.getName()));
        }
        // A worksheet whose node is not found gets a null name; the name never falls back to
        // title.
        return worksheets.stream()
                .map(w -> new WorksheetVO()
                        .setId(w.getId())
                        .setDatasourceId(w.getDatasourceId())
                        .setDatasetId(w.getDatasetId())
                        .setTemplateId(w.getTemplateId())
                        .setTemplateVersionId(w.getTemplateVersionId())
                        .setName(names.get(w.getFolderId()))
                        .setTemplateName(w.getTemplateName())
                        .setVersion(w.getVersion())
                        .setFilterSetting(w.getFilterSetting())
                        .setChartAnnotationConfig(w.getChartAnnotationConfig())
                        .setDataLimit(w.getDataLimit())
                        .setStyleSetting(w.getStyleSetting())
                        .setChartDataConfig(w.getChartDataConfig())
                        .setWorkSheetMdConfig(mdConfigs(w))
                        .setColumns(columnTree(w.getColumns()))
                        .setDimensionColumns(mdColumns(w.getDimensionColumns()))
                        .setMeasureColumns(mdColumns(w.getMeasureColumns()))
                        .setValueColumns(mdColumns(w.getValueColumns()))
                        .setMarkConfig(w.getMarkConfig())
                        .setStatus(w.getPublishStatus())
                        .setDescription(w.getDescription())
                        .setCreateTime(w.getCreateTime())
                        .setUpdateTime(w.getUpdateTime()))
                .toList();
    }

    /**
     * 维度/度量配置，各自带上维度、度量、值字段中所属配置id与其相同的字段
     */
    private static List<WorksheetMdConfigVO> mdConfigs(WorksheetEntity worksheet) {
        // Without an md config the result is null, even when column sets are stored.
        if (worksheet.getWorkSheetMdConfig() == null) {
            return null;
        }
        // The order dimension, measure, value decides which set wins when two sets carry the same
        // belongMdConfigId; sets that are absent are dropped.
        List<WorksheetMdConfigColumnsVO> columnSets = Stream.of(worksheet.getDimensionColumns(), worksheet.getMeasureColumns(), worksheet.getValueColumns())
                .map(WorksheetService::mdColumns)
                .filter(Objects::nonNull)
                .toList();
        List<WorksheetMdConfigVO> configs = worksheet.getWorkSheetMdConfig().toJavaList(WorksheetMdConfigVO.class);
        // For example, with configs 10 and 11, measure columns tagged 10 and dimension columns
        // tagged 11, config 10 gets the measure columns and config 11 the dimension columns. A
        // config with no match keeps the columns parsed from its own JSON.
        for (WorksheetMdConfigVO config : configs) {
            columnSets.stream()
                    .filter(set -> set.getBelongMdConfigId() != null && set.getBelongMdConfigId().equals(config.getId()))
                    .findFirst()
                    .ifPresent(set -> config.setColumns(set.getColumns()));
        }
        return configs;
    }

    private static WorksheetMdConfigColumnsVO mdColumns(JSONObject columns) {
        // Null stays null so callers can tell a missing set apart and filter it out.
        return columns == null ? null : columns.toJavaObject(WorksheetMdConfigColumnsVO.class);
    }

    /**
     * 由平铺保存的字段建出字段树：pid 指向列表中另一字段的，放到该字段的 children 里，其余为根
     */
    private static List<WorksheetColumnVO> columnTree(JSONArray columns) {
        // Null means no columns were stored and is returned as null, not as an empty list.
        if (columns == null) {
            return null;
        }
        List<WorksheetColumnVO> flat = columns.toJavaList(WorksheetColumnVO.class);
        Map<Long, WorksheetColumnVO> byId = new HashMap<>();
        // When columnIds repeat, the first column with that id is the one children attach to.
        flat.forEach(column -> byId.putIfAbsent(column.getColumnId(), column));
        List<WorksheetColumnVO> roots = new ArrayList<>();
        for (WorksheetColumnVO column : flat) {
            WorksheetColumnVO parent = column.getPid() == null ? null : byId.get(column.getPid());
            // A missing or unknown pid, or a pid equal to the column's own id, makes the column a
            // root. For example, A(1, pid null), B(2, pid 1) and C(3, pid 9) give roots [A, C]
            // with B in A's children.
            if (parent == null || parent == column) {
                roots.add(column);
                continue;
            }
            // The children list is created only when a column gains its first child, so leaf
            // columns keep whatever children value the JSON gave them.
            if (parent.getChildren() == null) {
                parent.setChildren(new ArrayList<>());
            }
            parent.getChildren().add(column);
        }
        return roots;
    }

    @Autowired
    public WorksheetService(final WorksheetFoldMapper worksheetFoldMapper) {
        this.worksheetFoldMapper = worksheetFoldMapper;
    }
}
