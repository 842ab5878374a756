/*
 * Coordinates worksheet operations that span several services: listing folds with their
 * worksheets, resolving access to a shared worksheet, merging dataset fields into a saved column
 * tree, quick-creating a dataset together with a worksheet, saving and publishing, changing
 * publish status, deleting folds, and reporting dashboard references. Writes go through
 * worksheetService as MyBatis-Plus lambda update wrappers, and JSON-valued worksheet columns are
 * serialized with fastjson keeping null map entries. Publishing, whether from saveAndPublish or
 * modifyStatus, passes through validateWorksheetDataToPublish, which builds chart columns and runs
 * a trial chart query in executeChartData; any failure there becomes a BusinessException and no
 * row is written. Dashboard reference checks in referredByDashboard block unpublishing, saving as
 * unpublished and deleting a worksheet fold. The only state held is the set of final collaborators
 * injected by the constructor.
 */
package com.zensadex.server.va.service.worksheet;

import cn.hutool.core.date.LocalDateTimeUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.zensadex.server.va.dto.visactor.ChartColumnDTO;
import com.zensadex.server.va.dto.visactor.ChartRequestDTO;
import com.zensadex.server.va.dto.visactor.SettingsDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetAddDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetChartTemplateConfigDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetMdColumnDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetMdConfigDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetQuickCreateDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetSaveDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetStatusUpdateDTO;
import com.zensadex.server.va.entity.DatasetTableFieldEntity;
import com.zensadex.server.va.entity.FoldEntity;
import com.zensadex.server.va.entity.WorksheetEntity;
import com.zensadex.server.va.entity.WorksheetFoldEntity;
import com.zensadex.server.va.enums.FoldTypeEnum;
import com.zensadex.server.va.enums.PublishStatusEnum;
import com.zensadex.server.va.enums.ShareAccessIdTypeEnum;
import com.zensadex.server.va.enums.ShareTypeEnum;
import com.zensadex.server.va.enums.WorksheetListTypeEnum;
import com.zensadex.server.va.service.ShareService;
import com.zensadex.server.va.service.dashboard.DashboardOptService;
import com.zensadex.server.va.service.dataset.DatasetOptService;
import com.zensadex.server.va.service.dataset.DatasetService;
import com.zensadex.server.va.service.dataset.DatasetTableFieldService;
import com.zensadex.server.va.vo.dashboard.DashboardVO;
import com.zensadex.server.va.vo.dataset.DatasetBaseInfoSaveVO;
import com.zensadex.server.va.vo.dataset.DatasetVO;
import com.zensadex.server.va.vo.dataset.field.GetDataSetTableFieldVO;
import com.zensadex.server.va.vo.worksheet.v1.ChartTemplateVO;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetColumnSaveVO;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetColumnVO;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetFoldListVO;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetMdColumnVO;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetMdConfigColumnsVO;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetMdConfigVO;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetRelateDashboardVO;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetShareInfoVO;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetShareVO;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetVO;
import com.zensadex.service.va.vo.worksheet.WorksheetBaseInfoSaveVO;
import com.zensadex.starter.common.exception.BusinessException;
import com.zensadex.starter.common.exception.LinkNotExistException;
import com.zensadex.starter.common.exception.NeedLoginException;
import com.zensadex.starter.common.exception.WrongPasswordException;
import com.zensadex.starter.common.util.AesUtils;
import com.zensadex.starter.common.util.IdGenerator;
import com.zensadex.starter.common.util.RequestHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Spring service bean whose fields are all final collaborators set once in the constructor, so no
 * request data is kept between calls.
 */
@Service
public class WorksheetOptService {

    private static final Logger log = LoggerFactory.getLogger(WorksheetOptService.class);

    /**
     * Sentinel that idIsEmpty treats like null; it is compared with equals, so any boxed Long of
     * value 0 matches, not just this instance.
     */
    private static final Long EMPTY_ID = 0L;

    private final WorksheetService worksheetService;
    private final WorksheetFoldService worksheetFoldService;
    private final WorksheetShareService worksheetShareService;
    private final DatasetTableFieldService datasetTableFieldService;
    private final DatasetOptService datasetOptService;
    private final DatasetService datasetService;
    private final ChartTemplateService chartTemplateService;
    private final ChartService chartService;
    private final DashboardOptService dashboardOptService;
    private final ShareService shareService;

    /**
     * 获取分组与工作表列表
     */
    public List<WorksheetFoldListVO> optList(WorksheetListTypeEnum type, String keyword, List<Long> worksheetIds) {
        // Only FOLD_AND_WORKSHEET produces data; any other type, including null, yields a new
        // empty mutable list instead of null, so callers can iterate without a null check. keyword
        // and worksheetIds are passed to getFoldList unchanged.
        return type == WorksheetListTypeEnum.FOLD_AND_WORKSHEET
                //分组工作表列表
                ? worksheetFoldService.getFoldList(keyword, worksheetIds)
                : new ArrayList<>();
    }

    /**
     * 获取分享工作表详情
     *
     * @param id       分享ID
     * @param type     分享类型
     * @param password 密码
     * @return 分享工作表详情
     * @throws BusinessException 异常
     */
    public WorksheetShareInfoVO getSharedInfo(Long id, Integer type, String password) throws BusinessException {
        // The resulting enum is what chooseSharedWorksheetId uses to decide whether id is already
        // a worksheet (component) id or a share record id.
        ShareAccessIdTypeEnum accessIdTypeEnum = ShareAccessIdTypeEnum.of(type);

        //获取分享工作表ID
        Long worksheetId = chooseSharedWorksheetId(id, password, accessIdTypeEnum);

        //从数据库中获取工作表详情
        WorksheetVO worksheetInfo = worksheetService.getSharedInfo(worksheetId);
        // A missing worksheet is turned into a BusinessException, so this method never returns
        // null.
        if (worksheetInfo == null) {
            throw new BusinessException("工作表不存在");
        }

        // Builds the share response by copying field by field; any WorksheetVO field not listed
        // here, such as chartDataConfig, is not exposed through sharing, so a new field that must
        // be visible to share viewers has to be added to this chain.
        return new WorksheetShareInfoVO()
                .setId(worksheetInfo.getId())
                .setDatasourceId(worksheetInfo.getDatasourceId())
                .setDatasetId(worksheetInfo.getDatasetId())
                .setTemplateId(worksheetInfo.getTemplateId())
                .setTemplateVersionId(worksheetInfo.getTemplateVersionId())
                .setName(worksheetInfo.getName())
                .setTemplateName(worksheetInfo.getTemplateName())
                .setVersion(worksheetInfo.getVersion())
                .setFilterSetting(worksheetInfo.getFilterSetting())
                .setChartAnnotationConfig(worksheetInfo.getChartAnnotationConfig())
                .setDataLimit(worksheetInfo.getDataLimit())
                .setStyleSetting(worksheetInfo.getStyleSetting())
                .setWorkSheetMdConfig(worksheetInfo.getWorkSheetMdConfig())
                .setColumns(worksheetInfo.getColumns())
                .setDimensionColumns(worksheetInfo.getDimensionColumns())
                .setMeasureColumns(worksheetInfo.getMeasureColumns())
                .setValueColumns(worksheetInfo.getValueColumns())
                .setMarkConfig(worksheetInfo.getMarkConfig())
                .setStatus(worksheetInfo.getStatus())
                .setDescription(worksheetInfo.getDescription())
                .setCreateTime(worksheetInfo.getCreateTime())
                .setUpdateTime(worksheetInfo.getUpdateTime());
    }

    /**
     * 获取工作表列字段
     *
     * @param datasetId  数据集id
     * @param worksheetId 工作表ID
     * @return 工作表列字段
     */
    public List<WorksheetColumnVO> getColumns(Long worksheetId, Long datasetId) throws BusinessException {
        //获取工作表信息
        WorksheetVO worksheetInfo = worksheetService.getColumnsInfo(worksheetId, datasetId);

        // A null or empty saved column list is allowed here; it makes the method return the list
        // built from dataset fields without merging.
        List<WorksheetColumnVO> worksheetInfoColumns = worksheetInfo.getColumns();

        //从数据集字段表中获取字段信息
        List<GetDataSetTableFieldVO> datasetFields = datasetTableFieldService.getDatasetFields(datasetId);
        // Dataset fields are mandatory even when the worksheet already has saved columns, because
        // the merge below needs them to find fields the worksheet does not yet hold.
        if (CollectionUtils.isEmpty(datasetFields)) {
            throw new BusinessException("数据集字段信息不存在");
        }

        //使用IntStream获取当前字段信息在列表中的索引，使用该索引构建正确的字段信息，根据字段顺序构建字段信息
        List<WorksheetColumnVO> columns = IntStream.range(0, datasetFields.size())
                .mapToObj(i -> {
                    // The stream index becomes the column index, so dataset field order defines
                    // column order; for example the third field returned gets index 2.
                    GetDataSetTableFieldVO df = datasetFields.get(i);
                    WorksheetColumnVO worksheetColumn = new WorksheetColumnVO();
                    worksheetColumn.setColumnId(df.getId());
                    // Every column built from dataset fields starts as a root node with pid 0;
                    // nesting comes only from the saved worksheet tree.
                    worksheetColumn.setPid(0L);
                    worksheetColumn.setColumnName(df.getFieldName());
                    worksheetColumn.setTableName(df.getTableName());
                    // A comment equal to the placeholder "--" is stored as null; any other value,
                    // including null, is kept as is.
                    worksheetColumn.setColumnComment(Objects.equals(df.getComment(), "--") ? null : df.getComment());
                    worksheetColumn.setAlias(df.getAlias());
                    // Concatenating with an empty string turns the data type into text; a null
                    // data type therefore becomes the four-letter string "null", not null.
                    worksheetColumn.setDataType(df.getDataType() + "");
                    worksheetColumn.setFieldType(df.getFieldType());
                    // Geographic role and location are not taken from dataset fields; they survive
                    // only where the saved worksheet tree already carries them, since the merge
                    // prefers saved nodes.
                    worksheetColumn.setGeographicRoleType(null);
                    worksheetColumn.setLocation(null);
                    worksheetColumn.setCalculationFlag(df.getCalculationFlag());
                    worksheetColumn.setCalculationFormula(df.getCalculationFormula());
                    worksheetColumn.setIndex(i);
                    return worksheetColumn;
                })
                .toList();

        // With no saved columns the list from toList is returned directly, and that list is
        // unmodifiable, so callers must not add to it.
        if (CollectionUtils.isEmpty(worksheetInfoColumns)) {
            return columns;
        }
        // Saved columns win: the worksheet tree keeps its nesting and settings, and only dataset
        // fields whose ids appear nowhere in that tree are appended.
        return mergeTreeStructureColumns(columns, worksheetInfoColumns);
    }

    /**
     * 合并树形结构的字段列表，以工作表字段列表为主体，来自字段表独有的字段被追加到列表末尾
     *
     * @param columns 来自字段表的字段列表
     * @param worksheetInfoColumns 工作表字段列表
     * @return 合并后的字段列表
     */
    public List<WorksheetColumnVO> mergeTreeStructureColumns(List<WorksheetColumnVO> columns, List<WorksheetColumnVO> worksheetInfoColumns) {
        // 先收集工作表中所有ID（递归）
        Set<Long> worksheetAllIds = getAllNodeIdsFromTree(worksheetInfoColumns);

        // 用于存储最终的结果列表
        List<WorksheetColumnVO> result = new ArrayList<>();

        // 先深拷贝工作表的完整树结构
        if (worksheetInfoColumns != null) {
            // Each saved node is recreated, so the result does not share node objects with
            // worksheetInfoColumns; the property values themselves are assigned by reference.
            result.addAll(copyTreeStructure(worksheetInfoColumns));
        }

        // 然后处理columns：只添加不在worksheetAllIds中的节点（作为根节点）
        if (columns != null) {
            // 过滤出不在worksheetAllIds中的节点
            List<WorksheetColumnVO> additionalNodes = columns.stream()
                    .filter(col -> col != null && col.getColumnId() != null)
                    .filter(col -> !worksheetAllIds.contains(col.getColumnId()))
                    .toList();

            // 将这些节点直接添加到结果列表的末尾（作为根节点）
            result.addAll(additionalNodes);
        }

        // Example: saved tree is root 5 with child 7, dataset columns are 5, 7 and 9; ids {5, 7}
        // are collected, so the result is a copy of 5 holding 7, followed by dataset column 9 as a
        // new root. Dataset columns with a null id are dropped, saved columns whose field no
        // longer exists in the dataset are kept, and appended columns are the same instances from
        // columns, not copies.
        return result;
    }

    /**
     * 递归获取树形结构中所有节点的ID
     *
     * @param nodes 节点列表
     * @return 所有节点ID的Set集合
     */
    private Set<Long> getAllNodeIdsFromTree(List<WorksheetColumnVO> nodes) {
        // A fresh set is returned on every call, including for null input, so callers may add to
        // it.
        Set<Long> ids = new HashSet<>();
        if (nodes == null) {
            return ids;
        }

        for (WorksheetColumnVO node : nodes) {
            // A node with a null id is skipped along with its whole subtree, so ids of children
            // under such a node are not collected.
            if (node != null && node.getColumnId() != null) {
                ids.add(node.getColumnId());

                // 递归收集子节点ID
                if (node.getChildren() != null && !node.getChildren().isEmpty()) {
                    // Recursion depth follows the tree depth; an id appearing in several branches
                    // is counted once because results are merged into a set.
                    ids.addAll(getAllNodeIdsFromTree(node.getChildren()));
                }
            }
        }

        return ids;
    }

    /**
     * 深拷贝树形结构
     *
     * @param nodes 要拷贝的节点列表
     * @return 深拷贝后的新节点列表
     */
    private List<WorksheetColumnVO> copyTreeStructure(List<WorksheetColumnVO> nodes) {
        // Null input gives a new empty list, so the caller can always addAll the result.
        if (nodes == null) {
            return new ArrayList<>();
        }

        List<WorksheetColumnVO> copiedNodes = new ArrayList<>();

        for (WorksheetColumnVO node : nodes) {
            // 创建新节点并拷贝属性
            WorksheetColumnVO copy = new WorksheetColumnVO();
            // Copies only scalar fields; children are rebuilt separately below so that the copy
            // gets new child nodes rather than the source's list.
            copyWorksheetColumnProperties(node, copy);

            // 递归拷贝子节点
            if (node.getChildren() != null && !node.getChildren().isEmpty()) {
                // When the source has null or empty children, setChildren is not called and the
                // copy keeps the children value a new WorksheetColumnVO starts with, so an empty
                // source list is not reproduced.
                copy.setChildren(copyTreeStructure(node.getChildren()));
            }
            copiedNodes.add(copy);
        }

        return copiedNodes;
    }

    /**
     * 复制字段属性（不含子节点）
     *
     * @param source 源对象
     * @param target 目标对象
     */
    private void copyWorksheetColumnProperties(WorksheetColumnVO source, WorksheetColumnVO target) {
        // A null source or target makes this a no-op, leaving the target with the values it was
        // constructed with.
        if (source == null || target == null) {
            return;
        }
        // Any field added to WorksheetColumnVO must also be copied here, otherwise it is lost from
        // saved columns returned by getColumns; children are intentionally left to
        // copyTreeStructure.
        target.setColumnId(source.getColumnId());
        target.setColumnName(source.getColumnName());
        target.setRename(source.getRename());
        target.setTableName(source.getTableName());
        target.setColumnComment(source.getColumnComment());
        target.setAlias(source.getAlias());
        target.setDataType(source.getDataType());
        target.setFieldType(source.getFieldType());
        target.setHierarchicalRoot(source.getHierarchicalRoot());
        target.setGeographicRoleType(source.getGeographicRoleType());
        target.setLocation(source.getLocation());
        target.setCalculationFlag(source.getCalculationFlag());
        target.setCalculationFormula(source.getCalculationFormula());
        target.setIndex(source.getIndex());
        target.setPid(source.getPid());
    }

    /**
     * 快速创建工作表
     *
     * @param data 保存信息
     * @return 工作表信息
     * @throws BusinessException 异常
     */
    @Transactional(rollbackFor = Exception.class)
    public WorksheetBaseInfoSaveVO quickCreate(WorksheetQuickCreateDTO data) throws BusinessException {
        //创建数据集
        DatasetBaseInfoSaveVO datasetInfo = datasetOptService.createWithDatasource(data.getDataset());

        //创建工作表
        WorksheetAddDTO worksheetSaveParam = new WorksheetAddDTO();
        // Name, parent fold and description are taken straight from the request; the dataset id
        // comes from the dataset just created above.
        worksheetSaveParam.setName(data.getName());
        worksheetSaveParam.setPid(data.getPid());
        worksheetSaveParam.setDatasetId(datasetInfo.getId());
        // The datasource id is read from the request's dataset part rather than from the created
        // dataset record.
        worksheetSaveParam.setDatasourceId(data.getDataset().getDatasourceId());
        // Quick-created worksheets always start unpublished, since they have no template or chart
        // configuration yet.
        worksheetSaveParam.setStatus(PublishStatusEnum.NO_PUBLISH.getStatus());
        worksheetSaveParam.setDescription(data.getDescription());

        // Runs in the same transaction as the dataset creation; because rollbackFor covers
        // Exception, a checked BusinessException from addWorksheet also rolls back the dataset
        // created above.
        return worksheetService.addWorksheet(worksheetSaveParam);
    }


    /**
     * 保存并发布工作表
     *
     * @param data 数据
     * @return 是否保存成功
     * @throws BusinessException 异常
     */
    public boolean saveAndPublish(WorksheetSaveDTO data) throws BusinessException {
        //根据工作表ID获取工作表详情
        WorksheetEntity worksheet = worksheetService.validateAndGetWorksheet(data.getId());

        //根据模板ID获取模板详情
        ChartTemplateVO chartTemplate = chartTemplateService.getChartTemplateInfo(data.getTemplateId());

        //若发布状态为发布，且模板信息不存在
        if (data.getStatus().intValue() == PublishStatusEnum.PUBLISH.getStatus()
                && chartTemplate == null) {
            // Publishing requires an existing template; saving as unpublished with an unknown
            // template continues, and the template columns are then left unchanged because the
            // template block below is skipped.
            throw new BusinessException("模板不存在");
        }

        //验证工作表：发布状态下需要验证图表数据
        this.validateWorksheetData(data, worksheet, chartTemplate);

        //更新工作表
        //转换工作表配置类型
        List<WorksheetMdConfigVO> mdConfigsToSave = data.getMdConfig().stream()
                .map(mc -> {
                    // Every save assigns new snowflake ids to all md configs, so config ids are
                    // not stable across saves; toList forces this mapping to run now, before the
                    // loop below reads each config's id as belongMdConfigId.
                    Long mdConfigId = IdGenerator.generateSnowFlakeId();
                    //赋值修改或新增结果，供后续生成对应工作表字段配置使用
                    mc.setId(mdConfigId);
                    return new WorksheetMdConfigVO()
                            .setId(mdConfigId)
                            .setIndex(mc.getIndex())
                            .setLabel(mc.getLabel())
                            .setLimit(mc.getLimit())
                            .setOperateType(mc.getOperateType());
                })
                .toList();

        // Each stays null unless a config with the matching index exists; a null value turns its
        // set condition false, so that stored column keeps its previous content.
        WorksheetMdConfigColumnsVO dimensionColumnsToSave = null;
        WorksheetMdConfigColumnsVO measureColumnsToSave = null;
        WorksheetMdConfigColumnsVO valueColumnsToSave = null;

        for (WorksheetMdConfigDTO worksheetMdConfig : data.getMdConfig()) {
            // Each column also receives a new snowflake id; children are converted from the DTO
            // type to the VO type by a fastjson round trip, which copies nested levels of any
            // depth.
            List<WorksheetMdColumnVO> mdColumnsToSave = worksheetMdConfig.getColumns().stream()
                    .map(mdColumnInfo -> new WorksheetMdColumnVO()
                            .setId(IdGenerator.generateSnowFlakeId())
                            .setIndex(mdColumnInfo.getIndex())
                            .setColumnName(mdColumnInfo.getColumnName())
                            .setHash(mdColumnInfo.getHash())
                            .setAlias(mdColumnInfo.getAlias())
                            .setOrderByRule(mdColumnInfo.getOrderByRule())
                            .setGroupByRule(mdColumnInfo.getGroupByRule())
                            .setAggregateRule(mdColumnInfo.getAggregateRule())
                            .setDataType(mdColumnInfo.getDataType())
                            .setMdType(mdColumnInfo.getMdType())
                            .setDataStyleType(mdColumnInfo.getDataStyleType())
                            .setColumnId(mdColumnInfo.getColumnId())
                            .setTableName(mdColumnInfo.getTableName())
                            .setColumnComment(mdColumnInfo.getColumnComment())
                            .setRename(mdColumnInfo.getRename())
                            .setOperateType(mdColumnInfo.getOperateType())
                            .setFieldType(mdColumnInfo.getFieldType())
                            .setHierarchicalHash(mdColumnInfo.getHierarchicalHash())
                            .setHierarchicalRoot(mdColumnInfo.getHierarchicalRoot())
                            .setGeographicRoleType(mdColumnInfo.getGeographicRoleType())
                            .setLocation(mdColumnInfo.getLocation())
                            .setCalculationFlag(mdColumnInfo.getCalculationFlag())
                            .setCalculationFormula(mdColumnInfo.getCalculationFormula())

                            // 通过序列化转换 children
                            .setChildren(mdColumnInfo.getChildren()!=null
                                    ?JSONObject.parseArray(JSONObject.toJSONString(mdColumnInfo.getChildren()), WorksheetMdColumnVO.class)
                                    :null))
                    .toList();

            // The config index selects the slot: 1 for dimensions, 2 for measures, 3 for values;
            // any other index aborts before anything is written. If two configs share an index the
            // later one overwrites the earlier. Only the measure and value slots record the
            // dataset id.
            switch (worksheetMdConfig.getIndex()) {
                case 1 -> dimensionColumnsToSave = new WorksheetMdConfigColumnsVO()
                        .setBelongMdConfigId(worksheetMdConfig.getId())
                        .setColumns(mdColumnsToSave);
                case 2 -> measureColumnsToSave = new WorksheetMdConfigColumnsVO()
                        .setBelongMdConfigId(worksheetMdConfig.getId())
                        .setDatasetId(data.getDatasetId())
                        .setColumns(mdColumnsToSave);
                case 3 -> valueColumnsToSave = new WorksheetMdConfigColumnsVO()
                        .setBelongMdConfigId(worksheetMdConfig.getId())
                        .setDatasetId(data.getDatasetId())
                        .setColumns(mdColumnsToSave);
                default -> {
                    throw new BusinessException("排序值错误");
                }
            }
        }

        //根据数据集id查询数据源Id
        Long datasourceId = null;
        // The datasource id is derived from the dataset rather than trusted from the request; when
        // the lookup returns null the datasource column is left unchanged.
        DatasetVO datasetInfo = datasetService.getDatasetInfo(data.getDatasetId());
        if(datasetInfo!=null){
            datasourceId = datasetInfo.getDatasourceId();
        }

        // Each set applies only when its condition is true, so omitted parts keep their stored
        // values; WriteMapNullValue keeps null-valued keys in the JSON. The value arguments are
        // computed even when a condition is false.
        LambdaUpdateWrapper<WorksheetEntity> updateWrapper = new LambdaUpdateWrapper<WorksheetEntity>()
                .eq(WorksheetEntity::getId, data.getId())
                .set(data.getStyleSetting() != null, WorksheetEntity::getStyleSetting, JSON.toJSONString(data.getStyleSetting(), SerializerFeature.WriteMapNullValue))
                .set(!CollectionUtils.isEmpty(mdConfigsToSave), WorksheetEntity::getWorkSheetMdConfig, JSON.toJSONString(mdConfigsToSave, SerializerFeature.WriteMapNullValue))
                .set(!CollectionUtils.isEmpty(data.getMarkConfig()), WorksheetEntity::getMarkConfig, JSON.toJSONString(data.getMarkConfig(), SerializerFeature.WriteMapNullValue))
                .set(dimensionColumnsToSave != null, WorksheetEntity::getDimensionColumns, JSON.toJSONString(dimensionColumnsToSave, SerializerFeature.WriteMapNullValue))
                .set(measureColumnsToSave != null, WorksheetEntity::getMeasureColumns, JSON.toJSONString(measureColumnsToSave, SerializerFeature.WriteMapNullValue))
                .set(valueColumnsToSave != null, WorksheetEntity::getValueColumns, JSON.toJSONString(valueColumnsToSave, SerializerFeature.WriteMapNullValue))
                .set(data.getStatus() != null, WorksheetEntity::getPublishStatus, data.getStatus())
                .set(data.getDatasetId() != null, WorksheetEntity::getDatasetId, data.getDatasetId())
                .set(datasourceId != null, WorksheetEntity::getDatasourceId, datasourceId);

        // Template id, name and version come from the looked-up template, and the version id
        // stored is the template's current active version at save time, not one sent by the
        // client.
        if (chartTemplate != null) {
            updateWrapper
                    .set(WorksheetEntity::getTemplateId, chartTemplate.getId())
                    .set(WorksheetEntity::getTemplateVersionId, chartTemplate.getCurrentActiveVersionId())
                    .set(WorksheetEntity::getTemplateName, chartTemplate.getName())
                    .set(WorksheetEntity::getVersion, chartTemplate.getVersion());
        }

        //更新更新时间
        updateWrapper.set(WorksheetEntity::getUpdateTime, LocalDateTimeUtil.of(new Date()));

        // Unlike modifyStatus, this update filters by id only; ownership is left to
        // validateAndGetWorksheet, which runs first.
        return worksheetService.update(updateWrapper);
    }

    /**
     * 修改工作表状态
     *
     * @param statusUpdateParam 更新信息
     * @return 是否修改成功
     * @throws BusinessException 异常
     */
    public boolean modifyStatus(WorksheetStatusUpdateDTO statusUpdateParam) throws BusinessException {
        // The status is unboxed and mapped to the enum; a value with no matching status yields
        // null and is rejected just below.
        PublishStatusEnum worksheetStatus =
                PublishStatusEnum.getStatus(statusUpdateParam.getStatus().intValue());
        if (worksheetStatus == null) {
            throw new BusinessException("非法状态值");
        }

        //获取工作表详情
        WorksheetVO existedWorksheet = worksheetService.getOne(statusUpdateParam.getId());
        // Guards against a worksheet removed since the client last loaded it.
        if (existedWorksheet == null) {
            throw new BusinessException("工作表不存在或已被删除，请刷新后再试");
        }
        //状态未发生变化时禁止重复操作
        if (existedWorksheet.getStatus().equals(statusUpdateParam.getStatus())) {
            // Setting the status it already has is rejected, for example publishing an already
            // published worksheet.
            throw new BusinessException("当前状态为: " + PublishStatusEnum.getDesc(existedWorksheet.getStatus().intValue()) + "，请勿重复操作");
        }

        //取消已发布的工作表，查看是否被仪表盘引用，若引用，抛出异常提示需取消仪表盘引用
        if (PublishStatusEnum.NO_PUBLISH == worksheetStatus) {
            // Unpublishing is blocked while any dashboard references the worksheet; the exception
            // names those dashboards.
            this.referredByDashboard(statusUpdateParam.getId(), existedWorksheet.getName(), "禁止取消发布");
        }

        //发布工作表前校验工作表配置
        if (PublishStatusEnum.PUBLISH == worksheetStatus) {
            //转换参数构造器，便于参数验证
            WorksheetSaveDTO data = new WorksheetSaveDTO();
            // Rebuilds a WorksheetSaveDTO from the stored worksheet so the same publish validation
            // used by saveAndPublish checks the saved configuration; only fields that validation
            // reads are filled in.
            data.setId(existedWorksheet.getId());
            data.setDatasetId(existedWorksheet.getDatasetId());
            data.setTemplateId(existedWorksheet.getTemplateId());
            // The stored md config is converted to DTOs by a fastjson round trip, which is how its
            // columns become WorksheetMdColumnDTO objects the validation can walk.
            data.setMdConfig(JSONObject.parseArray(JSONObject.toJSONString(existedWorksheet.getWorkSheetMdConfig()), WorksheetMdConfigDTO.class));
            data.setStyleSetting(JSONObject.parseArray(JSONObject.toJSONString(existedWorksheet.getStyleSetting()), WorksheetChartTemplateConfigDTO.class));
            //根据已有工作表信息构建工作表实体
            WorksheetEntity worksheet = new WorksheetEntity();
            worksheet.setId(existedWorksheet.getId());
            worksheet.setFolderId(existedWorksheet.getId());
            worksheet.setDatasourceId(existedWorksheet.getDatasourceId());
            worksheet.setDatasetId(existedWorksheet.getDatasetId());
            worksheet.setTemplateId(existedWorksheet.getTemplateId());
            worksheet.setTemplateVersionId(existedWorksheet.getTemplateVersionId());
            worksheet.setTitle(existedWorksheet.getName());
            worksheet.setTemplateName(existedWorksheet.getTemplateName());
            worksheet.setVersion(existedWorksheet.getVersion());
            worksheet.setFilterSetting(JSONObject.parseArray(JSONObject.toJSONString(existedWorksheet.getFilterSetting())));
            worksheet.setChartAnnotationConfig(JSONObject.parseArray(JSONObject.toJSONString(existedWorksheet.getChartAnnotationConfig())));
            worksheet.setDataLimit(JSONObject.parseArray(JSONObject.toJSONString(existedWorksheet.getDataLimit())));
            worksheet.setStyleSetting(JSONObject.parseArray(JSONObject.toJSONString(existedWorksheet.getStyleSetting())));
            worksheet.setChartDataConfig(JSONObject.parseObject(JSONObject.toJSONString(existedWorksheet.getChartDataConfig())));
            worksheet.setWorkSheetMdConfig(JSONObject.parseArray(JSONObject.toJSONString(existedWorksheet.getWorkSheetMdConfig())));
            worksheet.setColumns(JSONObject.parseArray(JSONObject.toJSONString(existedWorksheet.getColumns())));
            worksheet.setDimensionColumns(JSONObject.parseObject(JSONObject.toJSONString(existedWorksheet.getDimensionColumns())));
            worksheet.setMeasureColumns(JSONObject.parseObject(JSONObject.toJSONString(existedWorksheet.getMeasureColumns())));
            worksheet.setValueColumns(JSONObject.parseObject(JSONObject.toJSONString(existedWorksheet.getValueColumns())));
            worksheet.setMarkConfig(JSONObject.parseArray(JSONObject.toJSONString(existedWorksheet.getMarkConfig())));
            //本次将发布状态修改为已发布
            worksheet.setPublishStatus(PublishStatusEnum.PUBLISH.getStatus());
            //需校验工作表配置的图表数据，根据模板ID获取模板详情
            ChartTemplateVO chartTemplate = chartTemplateService.getChartTemplateInfo(data.getTemplateId());
            // Any configuration gap or failing trial chart query throws, so the status update
            // below is reached only when publishing would work.
            this.validateWorksheetDataToPublish(data, worksheet, chartTemplate);
        }

        // The createBy filter limits the change to the current user's worksheet; when it does not
        // match, no row is updated and MyBatis-Plus reports false instead of throwing.
        return worksheetService.update(new LambdaUpdateWrapper<WorksheetEntity>()
                .eq(WorksheetEntity::getId, statusUpdateParam.getId())
                .eq(WorksheetEntity::getCreateBy, worksheetService.getUserId())
                .set(WorksheetEntity::getUpdateTime, LocalDateTimeUtil.of(new Date()))
                //设置为请求的发布状态
                .set(WorksheetEntity::getPublishStatus, statusUpdateParam.getStatus())
        );
    }


    /**
     * 删除分组，工作表存储在分组下，删除分组时需验证当前分组下是否存在工作表，若工作表被仪表盘引用，则抛出异常
     *
     * @param id 分组ID
     * @return 是否删除成功
     * @throws BusinessException 异常
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteFold(Long id) throws BusinessException {
        //1.工作表分组
        WorksheetFoldEntity currentFold = worksheetFoldService.getOne(new LambdaQueryWrapper<WorksheetFoldEntity>()
                .eq(FoldEntity::getId, id)
                .eq(FoldEntity::getCreateBy, worksheetFoldService.getUserId())
                .select(FoldEntity::getName, WorksheetFoldEntity::getType, FoldEntity::getId));

        // The lookup already filters by the current user, so another user's fold is reported the
        // same way as a missing one.
        if (currentFold == null) {
            throw new BusinessException("分组不存在或已被删除，请刷新后再次尝试");
        }

        //2.当前分组为工作表时，判断是否被仪表盘引用，未被引用则删除工作表
        if (currentFold.getType() == FoldTypeEnum.WORKSHEET.getType()) {
            // A fold of the worksheet type holds exactly the worksheet found by its fold id; that
            // worksheet's dashboard references are checked before it is removed.
            WorksheetVO worksheetInfo = worksheetService.getWorksheetByFoldId(id);
            //判断是否被仪表盘引用
            this.referredByDashboard(worksheetInfo.getId(), worksheetInfo.getName(), "禁止删除，若切实需要进行删除，请前往仪表盘删除引用再对工作表进行删除");
            //根据文件夹ID删除该工作表
            boolean worksheetRemoved = worksheetService.deleteByFoldId(id);
            // A failed removal throws, which rolls back the whole transaction.
            if (!worksheetRemoved) {
                throw new BusinessException("分组对应工作表删除失败");
            }
        }

        //查询当前分组的所有子级
        List<WorksheetFoldEntity> childFolds = worksheetFoldService.getChildFolds(id, null);
        //查看子级中是否含有工作表
        Set<WorksheetFoldEntity> worksheetFolds = Optional.ofNullable(childFolds)
                .orElse(Collections.emptyList())
                .stream()
                .filter(cfe -> FoldTypeEnum.WORKSHEET.getType() == cfe.getType())
                .collect(Collectors.toSet());

        // Any worksheet among the child folds blocks the delete; because this runs inside the
        // transaction, a worksheet already removed above for the current fold is restored by the
        // rollback.
        if (!CollectionUtils.isEmpty(worksheetFolds)) {
            throw new BusinessException(String.format("当前分组[%s]子级含有工作表，禁止删除", currentFold.getName()));
        }

        //合并所有需要删除分组主键id
        List<Long> idsToDelete = Stream.concat(
                        Stream.of(id),
                        Optional.ofNullable(childFolds).orElse(Collections.emptyList()).stream().map(FoldEntity::getId)
                )
                .toList();

        //然后批量删除
        boolean foldRemoved = worksheetFoldService.removeByIds(idsToDelete);
        // The fold and all its child folds are removed in one batch; a false result throws so the
        // worksheet removal above is rolled back too.
        if (!foldRemoved) {
            throw new BusinessException("分组删除失败");
        }
        // Success is always reported as true; every failure path throws instead of returning
        // false.
        return true;
    }

    /**
     * 检查工作表是否被仪表盘引用，需返回哪些仪表盘含有引用工作表，获取仪表盘信息
     *
     * @param worksheetId 工作表ID
     * @return 仪表盘信息列表
     */
    public List<WorksheetRelateDashboardVO> relateDashboard(Long worksheetId) throws BusinessException {
        // The existence check includes the creator filter, so asking about another user's
        // worksheet gives the same "not found" error as a deleted one.
        boolean exists = worksheetService.exists(new LambdaQueryWrapper<WorksheetEntity>()
                .eq(WorksheetEntity::getId, worksheetId)
                .eq(WorksheetEntity::getCreateBy, worksheetService.getUserId()));
        if (!exists) {
            throw new BusinessException("工作表不存在或已被删除，请刷新后再试");
        }

        // The same reference lookup used by referredByDashboard, but here the dashboards are
        // returned instead of causing an exception.
        List<DashboardVO> dashboardInfos = dashboardOptService.worksheetReference(worksheetId);

        // Maps each dashboard to id, name, parent name and update time; an empty reference list
        // yields an empty result.
        return dashboardInfos.stream()
                .map(dashboardInfo -> new WorksheetRelateDashboardVO()
                        .setId(dashboardInfo.getId())
                        .setName(dashboardInfo.getName())
                        .setParentName(dashboardInfo.getParentName())
                        .setUpdateTime(dashboardInfo.getUpdateTime()))
                .toList();
    }

    /**
     * 检查数据集是否被工作表引用，需返回引用数据集的工作表名称
     *
     * @param datasetId 数据集ID
     * @param operation 注入需要追加的语句消息
     * @throws BusinessException 异常
     */
    private void checkWorksheetReference(Long datasetId, String operation) throws BusinessException {
        // Used as a guard: it returns normally only when no worksheet uses the dataset.
        List<WorksheetVO> worksheets = worksheetService.getByDatasetId(datasetId);

        // A null or empty result means no reference, so the operation may proceed.
        if (CollectionUtils.isEmpty(worksheets)) {
            return;
        }

        List<String> worksheetNames = worksheets.stream().map(WorksheetVO::getName).toList();

        // Example: worksheets A and B reference the dataset and operation is the caller's verb;
        // the message lists "A,B" followed by that verb.
        String noticeMsg = String.format("数据集被工作表【%s】引用，禁止%s", String.join(",", worksheetNames), operation);

        // Always throws once any referencing worksheet exists.
        throw new BusinessException(noticeMsg);
    }

    /**
     * 是否被仪表盘引用
     *
     * @param worksheetId 工作表ID
     * @param name        工作表名称
     * @param msg         消息参数
     */
    private void referredByDashboard(Long worksheetId, String name, String msg) throws BusinessException {
        //判断是否被仪表盘引用
        List<DashboardVO> dashboardList = dashboardOptService.worksheetReference(worksheetId);
        // A null or empty list means the worksheet is free to change.
        if (CollectionUtils.isEmpty(dashboardList)) {
            return;
        }
        List<String> dashboardNames = dashboardList.stream()
                .map(DashboardVO::getName)
                .toList();
        // Example: worksheet "Sales" referenced by dashboards X and Y gives a message naming
        // "Sales" and "X, Y", followed by msg, which explains the blocked action.
        throw new BusinessException(String.format("工作表[%s]已被仪表盘[%s]引用，%s", name, String.join(", ", dashboardNames), msg));
    }

    /**
     * 选择分享的工作表ID
     * accessIdType 是 COMPONENT_ID 时，id 直接作为工作表ID返回
     * 否则 id 为分享ID，需查询分享记录并校验访问限制后获取工作表ID
     *
     * @param id             分享ID或组件ID
     * @param password       分享密码
     * @param accessIdType   标识ID是组件ID还是分享ID
     * @return 工作表ID
     */
    private Long chooseSharedWorksheetId(Long id, String password, ShareAccessIdTypeEnum accessIdType) {
        // A component id is returned as is, without reading a share record and without any
        // password or login check.
        if (ShareAccessIdTypeEnum.COMPONENT_ID.equals(accessIdType)) {
            return id;
        }

        //传入的是分享ID，根据分享ID查询分享信息
        WorksheetShareVO shareDetail = worksheetShareService.getPrivateInfo(id);
        // An unknown share id is reported as a missing link rather than as a missing worksheet.
        if (shareDetail == null) {
            throw new LinkNotExistException("工作表分享链接不存在");
        }

        //分享链接类型为密码类型时，根据密码、访问者IP、分享ID进行验证
        if (shareDetail.getShareType() == ShareTypeEnum.PASSWORD.getCode()) {
            // The supplied password is encrypted with AesUtils and handed to shareService together
            // with the stored share password, the caller's IP address and the share id;
            // shareService alone decides whether access is granted.
            boolean canAccess = shareService.attemptAccess(
                    AesUtils.encrypt(password),
                    shareDetail.getSharePassword(),
                    RequestHolder.getHttpServletRequestIpAddress(),
                    id
            );
            // A refused attempt throws WrongPasswordException, so the worksheet id is never
            // returned.
            if (!canAccess) {
                throw new WrongPasswordException("工作表分享密码错误");
            }
        }

        //分享类型为登录可见，检查用户是否登录
        Long userId = worksheetService.getUserId();
        // The login check runs after the password check and applies only to login-type shares;
        // share types other than password and login pass through both checks.
        if (shareDetail.getShareType() == ShareTypeEnum.LOGIN.getCode()
                && userId == null) {
            //用户未登录，但是分享类型限制用户需要登录后才可以访问
            throw new NeedLoginException("登录信息异常，请重新登录");
        }

        // The worksheet id comes from the share record, not from the id the caller passed in.
        return shareDetail.getWorksheetId();
    }


    /**
     * 判断是否需要发布工作表，发布工作表前需判断图表数据是否正确
     *
     * @param data           需要更新的工作表信息
     * @param worksheet      数据库中的工作表信息
     * @param chartTemplate  图表模板信息
     * @throws BusinessException 异常
     */
    private void validateWorksheetData(WorksheetSaveDTO data, WorksheetEntity worksheet, ChartTemplateVO chartTemplate) throws BusinessException {
        //若发布状态为未发布，但之前已被仪表盘引用，需禁止后续未发布操作
        if (data.getStatus() == PublishStatusEnum.NO_PUBLISH.getStatus()) {
            // Saving as unpublished is blocked while dashboards reference the worksheet, because
            // that save would leave those dashboards pointing at an unpublished worksheet.
            this.referredByDashboard(data.getId(), worksheet.getTitle(), "禁止仅保存");
        }

        // Any status other than the two published states runs neither check.
        if (data.getStatus() == PublishStatusEnum.PUBLISH.getStatus()) {
            this.validateWorksheetDataToPublish(data, worksheet, chartTemplate);
        }
    }

    /**
     * 图表数据发布前合法性检查
     *
     * @param data          工作表配置信息：需保存配置信息（data）是否能正常渲染数据
     * @param worksheet     工作表信息：提供工作表名称
     * @param chartTemplate 模板信息：需获取模板类型
     * @throws BusinessException 异常
     */
    private void validateWorksheetDataToPublish(WorksheetSaveDTO data, WorksheetEntity worksheet, ChartTemplateVO chartTemplate) throws BusinessException {
        // All four parts must be present before any chart query is tried; a missing dataset,
        // template, style or md config fails fast with one message.
        if (data.getDatasetId() == null
                || data.getTemplateId() == null
                || CollectionUtils.isEmpty(data.getStyleSetting())
                || CollectionUtils.isEmpty(data.getMdConfig())) {
            throw new BusinessException("当前工作表尚未配置，禁止发布");
        }

        List<ChartColumnDTO> columns = new ArrayList<>();
        for (WorksheetMdConfigDTO cfg : data.getMdConfig()) {
            for (WorksheetMdColumnDTO mc : cfg.getColumns()) {
                // A null hierarchical-root flag is treated as false and written back into the DTO;
                // in saveAndPublish this runs before the columns are converted for saving, so a
                // published save stores false rather than null.
                Boolean isHierarchicalRoot = mc.getHierarchicalRoot();
                if (isHierarchicalRoot == null) {
                    isHierarchicalRoot = false;
                    mc.setHierarchicalRoot(isHierarchicalRoot);
                }

                // Ordinary columns use the alias as the chart column name and parse the string
                // data type into an integer.
                if (!isHierarchicalRoot) {
                    ChartColumnDTO column = new ChartColumnDTO()
                            .setIndex(mc.getIndex())
                            .setColumnName(mc.getAlias())
                            .setFieldType(mc.getFieldType())
                            .setOrderByRule(mc.getOrderByRule())
                            .setGroupByRule(mc.getGroupByRule())
                            .setAggregateRule(mc.getAggregateRule())
                            .setDataStyleType(mc.getDataStyleType())
                            .setMdType(mc.getMdType())
                            .setOperateType(mc.getOperateType())
                            .setDataType(Integer.parseInt(mc.getDataType()))
                            .setCalculationFormula(mc.getCalculationFormula())
                            .setCalculationFlag(mc.getCalculationFlag())
                            .setAlias(mc.getAlias());
                    columns.add(column);
                } else if (mc.getChildren() != null) {
                    // 层级根字段取第一个子字段构建图表字段
                    WorksheetMdColumnDTO row = mc.getChildren().getFirst();
                    // A hierarchical root contributes one chart column built from its first
                    // child's settings, while keeping the root's index, operate type and
                    // calculation fields; a root with null children adds no column.
                    ChartColumnDTO column = new ChartColumnDTO()
                            .setIndex(mc.getIndex())
                            .setColumnName(row.getAlias())
                            .setFieldType(row.getFieldType())
                            .setOrderByRule(row.getOrderByRule())
                            .setGroupByRule(row.getGroupByRule())
                            .setAggregateRule(row.getAggregateRule())
                            .setDataStyleType(row.getDataStyleType())
                            .setMdType(row.getMdType())
                            .setOperateType(mc.getOperateType())
                            .setDataType(Integer.parseInt(row.getDataType()))
                            .setCalculationFormula(mc.getCalculationFormula())
                            .setCalculationFlag(mc.getCalculationFlag())
                            .setAlias(row.getAlias());
                    columns.add(column);
                }
            }
        }
        // The template is checked after columns are built; its type is the only template value the
        // trial query needs.
        if (chartTemplate == null) {
            throw new BusinessException("模板不存在");
        }
        //模拟执行请求，查看是否合法
        this.executeChartData(data.getDatasetId(), worksheet.getTitle(), chartTemplate.getType(), columns);
    }

    /**
     * 模拟图表数据执行，意在查看是否报错，判断工作表数据是否合法
     *
     * @param datasetId  数据集ID
     * @param chartType  图表类型
     * @param columns    图表字段设置
     * @param workTable  工作表名称
     * @throws BusinessException 异常
     */
    private void executeChartData(Long datasetId, String workTable, Integer chartType, List<ChartColumnDTO> columns) throws BusinessException {
        //构建模拟数据所需参数
        ChartRequestDTO chartRequest = new ChartRequestDTO()
                .setChartType(chartType)
                .setDatasetId(datasetId + "")
                .setWorkTable(workTable)
                .setColumns(columns)
                .setChartAnnotationConfig(new ArrayList<>())
                .setMarkConfig(new ArrayList<>())
                .setSettings(new SettingsDTO().setLimit(10))
                .setFilterSetting(new ArrayList<>());

        // The trial query uses the real columns and template type but a limit of 10 and empty
        // filters, marks and annotations, so only column configuration is tested; its result is
        // discarded.
        try {
            // One calculated column is enough to route the whole request to calculatedChartData.
            boolean hasCalculatedField = columns.stream().anyMatch(ChartColumnDTO::isCalculation);
            if (hasCalculatedField) {
                chartService.calculatedChartData(chartRequest);
            } else {
                chartService.chartData(chartRequest);
            }
        } catch (Exception e) {
            // Any exception from the trial query, checked or runtime, becomes a BusinessException
            // naming the worksheet.
            throw new BusinessException(String.format("工作表[%s]配置错误，禁止发布", workTable));
        }
    }

    /**
     * 判断传入主键ID是否为空或为0
     *
     * @param id 主键ID
     * @return 是否
     */
    private boolean idIsEmpty(Long id) {
        // Both null and 0 count as an absent id.
        return id == null || EMPTY_ID.equals(id);
    }

    /**
     * 编辑计算字段时更新工作表所用字段
     *
     * @param worksheetId         工作表ID
     * @param datasetTableField   数据集表字段
     * @param isUpdate            是编辑还是删除
     * @return 是否修改成功
     * @throws BusinessException 异常
     */
    public boolean updateColumnWhenEditCalculatedField(Long worksheetId, DatasetTableFieldEntity datasetTableField, boolean isUpdate) throws BusinessException {
        // A worksheet with no saved columns has nothing that could reference the field, so the
        // call succeeds without writing.
        List<WorksheetColumnVO> worksheetInfoColumns = worksheetService.getColumnsList(worksheetId);
        if (CollectionUtils.isEmpty(worksheetInfoColumns)) {
            return true;
        }

        // Holds the column list that replaces the saved one; it is sized to the current count
        // because at most one entry is dropped.
        List<WorksheetColumnSaveVO> worksheetColumnList = new ArrayList<>(worksheetInfoColumns.size());
        // Records whether any saved column matches the field, so nothing is written when none
        // does.
        boolean columnNeedChange = false;
        for (WorksheetColumnVO column : worksheetInfoColumns) {
            // 根据现有字段构建保存VO
            WorksheetColumnSaveVO columnSave = new WorksheetColumnSaveVO();
            columnSave.setColumnId(column.getColumnId());
            columnSave.setColumnName(column.getColumnName());
            columnSave.setTableName(column.getTableName());
            columnSave.setColumnComment(column.getColumnComment());
            columnSave.setAlias(column.getAlias());
            columnSave.setDataType(column.getDataType());
            columnSave.setFieldType(column.getFieldType());
            columnSave.setHierarchicalRoot(column.getHierarchicalRoot());
            columnSave.setGeographicRoleType(column.getGeographicRoleType());
            columnSave.setLocation(column.getLocation());
            columnSave.setCalculationFlag(column.getCalculationFlag());
            columnSave.setCalculationFormula(column.getCalculationFormula());
            columnSave.setIndex(column.getIndex());
            columnSave.setPid(column.getPid());

            // Columns whose id differs from the edited field are kept unchanged; only the list
            // returned by getColumnsList is searched.
            if (!Objects.equals(column.getColumnId(), datasetTableField.getId())) {
                worksheetColumnList.add(columnSave);
                continue;
            }

            columnNeedChange = true;
            // For a delete the matching column is left out of the new list, which removes it from
            // the worksheet.
            if (!isUpdate) {
                continue;
            }

            // 更新需要更新的字段（针对计算字段）
            columnSave.setColumnName(datasetTableField.getFieldName());
            columnSave.setAlias(datasetTableField.getAlias());
            // The data type is stored as text, matching the string form used by getColumns.
            columnSave.setDataType(String.valueOf(datasetTableField.getDataType()));
            columnSave.setCalculationFormula(datasetTableField.getCalculationFormula());
            // 注意：不更新 index、pid 等移动相关字段

            worksheetColumnList.add(columnSave);
        }

        // No matching column means the worksheet does not use the field, so nothing is written and
        // true is returned.
        if (!columnNeedChange) {
            return true;
        }

        // The rebuilt list replaces the saved columns in one call, and the result reflects whether
        // that write succeeded.
        return worksheetService.updateColumns(worksheetId, worksheetColumnList);
    }

    /**
     * Constructor injection: all ten collaborators are required to build the bean, and none can be
     * swapped afterwards.
     */
    @Autowired
    public WorksheetOptService(
            final WorksheetService worksheetService,
            final WorksheetFoldService worksheetFoldService,
            final WorksheetShareService worksheetShareService,
            final DatasetTableFieldService datasetTableFieldService,
            final DatasetOptService datasetOptService,
            final DatasetService datasetService,
            final ChartTemplateService chartTemplateService,
            final ChartService chartService,
            final DashboardOptService dashboardOptService, final ShareService shareService
    ) {
        // Plain assignments; no collaborator is called during construction.
        this.worksheetService = worksheetService;
        this.worksheetFoldService = worksheetFoldService;
        this.worksheetShareService = worksheetShareService;
        this.datasetTableFieldService = datasetTableFieldService;
        this.datasetOptService = datasetOptService;
        this.datasetService = datasetService;
        this.chartTemplateService = chartTemplateService;
        this.chartService = chartService;
        this.dashboardOptService = dashboardOptService;
        this.shareService = shareService;
    }
}
