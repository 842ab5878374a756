/*
 * Clones a market template's resources into new records for one user: datasources, their folders,
 * dataset folders, datasets, dataset tables, fields, worksheet folders, worksheets, dashboard
 * folders, dashboards and dashboard components. The public method runs one private copy step per
 * kind in a fixed order. Each step builds entities, saves them with one saveBatch call and writes
 * each new id back onto its incoming VO through setNewId. Later steps find a referenced parent's
 * new id by scanning an earlier list for the VO whose getId equals the reference. The VO lists
 * therefore serve as the shared old-to-new id map, and the call order must keep parents ahead of
 * children.
 */
package com.zensadex.server.va.service.market;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zensadex.server.va.dto.market.MarketTemplateRefAddDTO;
import com.zensadex.server.va.entity.DashboardComponentsEntity;
import com.zensadex.server.va.entity.DashboardEntity;
import com.zensadex.server.va.entity.DashboardFoldEntity;
import com.zensadex.server.va.entity.DatasetEntity;
import com.zensadex.server.va.entity.DatasetFoldEntity;
import com.zensadex.server.va.entity.DatasetTableEntity;
import com.zensadex.server.va.entity.DatasetTableFieldEntity;
import com.zensadex.server.va.entity.DsDatasourceEntity;
import com.zensadex.server.va.entity.DsFoldEntity;
import com.zensadex.server.va.entity.WorksheetEntity;
import com.zensadex.server.va.entity.WorksheetFoldEntity;
import com.zensadex.server.va.service.dashboard.DashboardComponentsService;
import com.zensadex.server.va.service.dashboard.DashboardFoldService;
import com.zensadex.server.va.service.dashboard.DashboardService;
import com.zensadex.server.va.service.dataset.DatasetFoldService;
import com.zensadex.server.va.service.dataset.DatasetService;
import com.zensadex.server.va.service.dataset.DatasetTableFieldService;
import com.zensadex.server.va.service.dataset.DatasetTableService;
import com.zensadex.server.va.service.ds.DsDatasourceService;
import com.zensadex.server.va.service.ds.DsFoldService;
import com.zensadex.server.va.service.worksheet.WorksheetFoldService;
import com.zensadex.server.va.service.worksheet.WorksheetService;
import com.zensadex.server.va.vo.dashboard.DashboardVO;
import com.zensadex.server.va.vo.market.MarkTemplateResourceVO;
import com.zensadex.server.va.vo.market.dashboard.CopyDashboardComponentsVO;
import com.zensadex.server.va.vo.market.dashboard.CopyDashboardFoldVO;
import com.zensadex.server.va.vo.market.dashboard.CopyDashboardVO;
import com.zensadex.server.va.vo.market.dashboard.RefTemplateDashboardVO;
import com.zensadex.server.va.vo.market.dataset.CopyDatasetFoldVO;
import com.zensadex.server.va.vo.market.dataset.CopyDatasetTableFieldVO;
import com.zensadex.server.va.vo.market.dataset.CopyDatasetTableVO;
import com.zensadex.server.va.vo.market.dataset.CopyDatasetVO;
import com.zensadex.server.va.vo.market.datasource.CopyDatasourceFoldVO;
import com.zensadex.server.va.vo.market.datasource.CopyDatasourceVO;
import com.zensadex.server.va.vo.market.worksheet.CopyWorksheetFoldVO;
import com.zensadex.server.va.vo.market.worksheet.CopyWorksheetVO;
import com.zensadex.starter.common.exception.BusinessException;
import com.zensadex.starter.common.util.IdGenerator;
import com.zensadex.tools.charts.enums.BooleanEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * A Spring service whose only collaborators are the final fields below, injected through the
 * Lombok-generated constructor. It keeps no state between calls; all id mapping lives on the VOs
 * passed into each import.
 */
@Slf4j
@Service
@RequiredArgsConstructor(onConstructor_ = {@Autowired})
public class ImportTemplateResourceService {
    // Each field is the persistence service for one resource kind. This class only calls saveBatch
    // on them, once per kind per import.
    private final DsDatasourceService datasourceService;
    private final DsFoldService dsFoldService;
    private final DatasetFoldService datasetFoldService;
    private final DatasetService datasetService;
    private final DatasetTableService datasetTableService;
    private final DatasetTableFieldService datasetTableFieldService;
    private final WorksheetFoldService worksheetFoldService;
    private final WorksheetService worksheetService;
    private final DashboardService dashboardService;
    private final DashboardFoldService dashboardFoldService;
    private final DashboardComponentsService dashboardComponentsService;






    // Runs the copy steps in dependency order and returns the first new dashboard's id, name and
    // folder. Each optional list is copied only when it is non-null and non-empty. Steps that
    // resolve parents stream over the parent lists directly, so a child list needs its parent
    // lists present; for example, datasets need both the datasource list and the dataset-fold
    // list. The VOs inside resources are mutated, because newId is set on every copied item. This
    // class declares no transaction, so a BusinessException in a later step is thrown after
    // earlier saveBatch calls have run.
    public RefTemplateDashboardVO importTemplateResources(MarketTemplateRefAddDTO data, MarkTemplateResourceVO resources, Long userId) throws BusinessException {
        // Checked first so that an import without dashboards fails before anything is written.
        if (CollectionUtils.isEmpty(resources.getCopyDashboardList())) {
            throw  new BusinessException("未导入仪表盘");
        }
        // 执行数据源克隆并且生成新的id
        List<CopyDatasourceVO> copyDatasourceList = resources.getCopyDatasourceList();
        if(copyDatasourceList != null && !copyDatasourceList.isEmpty()){
            // This step must run first, because folds, datasets, tables and worksheets all read
            // the CopyDatasourceVO.newId values set here.
            copyDatasourceData( data, copyDatasourceList, userId);
        }
        // 复制数据源的文件夹
        List<CopyDatasourceFoldVO> copyDatasourceFoldList = resources.getCopyDatasourceFoldList();
        if (copyDatasourceFoldList != null && !copyDatasourceFoldList.isEmpty()){
            // The datasource list is passed in because each fold resolves its dsId from the
            // datasources' new ids.
            copyDatasourceFoldData(copyDatasourceFoldList, copyDatasourceList, data, userId);
        }
        // 复制数据集的文件夹
        List<CopyDatasetFoldVO> copyDatasetFoldList = resources.getCopyDatasetFoldList();
        if (copyDatasetFoldList != null && !copyDatasetFoldList.isEmpty()){
            // Runs before datasets, whose catalogId lookup reads the newId values this step
            // assigns.
            copyDatasetFoldData(copyDatasetFoldList, userId);
        }
        // 复制数据集表，生成新的id
        List<CopyDatasetVO> copyDatasetList = resources.getCopyDatasetList();
        if (copyDatasetList != null && !copyDatasetList.isEmpty()){
            // Datasets pass their newIds on to the table, field and worksheet steps.
            copyDatasetData(copyDatasourceList, copyDatasetFoldList, copyDatasetList, data,userId);
        }
        // 复制数据集关联的数据表
        List<CopyDatasetTableVO> copyDatasetTableList = resources.getCopyDatasetTableList();
        if (copyDatasetTableList != null && !copyDatasetTableList.isEmpty()){
            // Tables need new dataset and datasource ids, and their own newIds are needed by the
            // field step that follows.
            copyDatasetTableData(copyDatasourceList, copyDatasetList, copyDatasetTableList, userId);
        }
        // 根据数据集数据表复制字段
        List<CopyDatasetTableFieldVO> copyDatasetTableFieldList = resources.getCopyDatasetTableFieldList();
        if (copyDatasetTableFieldList != null && !copyDatasetTableFieldList.isEmpty()){
            // Fields receive newIds here; worksheet columns are later re-pointed to these ids by
            // alias.
            copyDatasetTableFieldData(copyDatasetList, copyDatasetTableList, copyDatasetTableFieldList, userId);
        }
        // 复制工作表的文件夹
        List<CopyWorksheetFoldVO> copyWorksheetFoldList = resources.getCopyWorksheetFoldList();
        if (copyWorksheetFoldList != null && !copyWorksheetFoldList.isEmpty()){
            // Unlike the other fold steps, this one reads newId from the VOs instead of generating
            // it, so worksheet fold VOs must arrive with newId already set.
            copyWorksheetFoldData(copyWorksheetFoldList, userId);
        }
        // 复制工作表
        List<CopyWorksheetVO> copyWorksheetList = resources.getCopyWorksheetList();
        if (copyWorksheetList != null && !copyWorksheetList.isEmpty()){
            // Worksheets resolve their folder, dataset and datasource from the lists copied above.
            // Their newIds feed the component step.
            copyWorksheetData(copyDatasourceList, copyWorksheetFoldList, copyWorksheetList, copyDatasetList, copyDatasetTableFieldList,userId);
        }
        // 复制仪表盘文件夹
        List<CopyDashboardFoldVO> copyDashboardFoldList = resources.getCopyDashboardFoldList();
        if (copyDashboardFoldList != null && !copyDashboardFoldList.isEmpty()){
            // Dashboard folds are copied before dashboards, because copyDashboardData resolves
            // folderId through the fold newIds set here.
            copyDashboardFoldData(copyDashboardFoldList, userId,data);
        }
        // 复制仪表盘
        List<CopyDashboardVO> copyDashboardList = resources.getCopyDashboardList();
        // The list was already checked before any earlier step called saveBatch.
        if (!copyDashboardList.isEmpty()){
            // Only this step's result is returned. Components are copied afterwards, using the
            // dashboard newIds set inside this call.
            RefTemplateDashboardVO result = copyDashboardData(copyDashboardList,copyDashboardFoldList,data, userId);

            // 复制看板组件
            List<CopyDashboardComponentsVO> copyDashboardComponentsList = resources.getCopyDashboardComponentList();
            if (copyDashboardComponentsList != null && !copyDashboardComponentsList.isEmpty()){
                // Worksheet-type components are remapped through copyWorksheetList, so that list
                // is passed here as well.
                copyDashboardComponentsData(copyDashboardComponentsList, copyDashboardList, copyWorksheetList, userId);
            }
            return result;
        }else {
            throw  new BusinessException("未导入仪表盘");
        }
    }



    // Creates one new datasource per VO, with a fresh id recorded on the VO. Platform, type and
    // connectRecipe come from the template, while name and description come from the request, so
    // every copied datasource shares the request's name. Status and templateResourceFlag are both
    // set to BooleanEnum.YES's value. All rows are saved in a single saveBatch after the loop.
    private void copyDatasourceData(MarketTemplateRefAddDTO data, List<CopyDatasourceVO> copyDatasourceList, Long userId) {
        List<DsDatasourceEntity> batchInsert = new ArrayList<>();
        for (CopyDatasourceVO copyDatasource : copyDatasourceList) {
            Long newDsId = IdGenerator.generateSnowFlakeId();
            // Written back before saving so that later steps can map this template datasource's id
            // to its copy.
            copyDatasource.setNewId(newDsId);
            DsDatasourceEntity dsDatasourceEntity = new DsDatasourceEntity();
            dsDatasourceEntity.setId(newDsId);
            dsDatasourceEntity.setDataPlatformId(copyDatasource.getDataPlatformId());
            dsDatasourceEntity.setName(data.getName());//使用前端传递的参数
            dsDatasourceEntity.setType(copyDatasource.getType());
            dsDatasourceEntity.setConnectRecipe(copyDatasource.getConnectRecipe());
            dsDatasourceEntity.setDescription(data.getDescription());
            dsDatasourceEntity.setStatus(BooleanEnum.YES.getValue());
            dsDatasourceEntity.setCreateBy(userId);
            dsDatasourceEntity.setUpdateBy(userId);
            dsDatasourceEntity.setTemplateResourceFlag(BooleanEnum.YES.getValue());
            batchInsert.add(dsDatasourceEntity);
        }
        datasourceService.saveBatch(batchInsert);
    }



    // Copies each datasource folder with a fresh id and translates dsId to the copied datasource.
    // The fold's original dsId is matched against each CopyDatasourceVO.getId. For example, a fold
    // with dsId 10 and a datasource VO with id 10 and newId 5001 gets dsId 5001. Name and
    // description come from the request, not the template.
    private void copyDatasourceFoldData(List<CopyDatasourceFoldVO> copyDatasourceFoldList, List<CopyDatasourceVO> copyDatasourceList, MarketTemplateRefAddDTO data, Long userId) throws BusinessException {
        List<DsFoldEntity> batchInsert = new ArrayList<>();
        for (CopyDatasourceFoldVO copyDatasourceFold : copyDatasourceFoldList) {
            DsFoldEntity dsFoldEntity = new DsFoldEntity();
            Long newId  = IdGenerator.generateSnowFlakeId();
            copyDatasourceFold.setNewId(newId);
            dsFoldEntity.setId(newId);
            // newPid is read as provided. This class never sets it, so the folder hierarchy relies
            // on it being filled before the call.
            dsFoldEntity.setPid(copyDatasourceFold.getNewPid());
            Long dsId = copyDatasourceList.stream()
                    .filter(dsDatasourceVO -> dsDatasourceVO.getId().equals(copyDatasourceFold.getDsId()))
                    .findFirst().map(CopyDatasourceVO::getNewId).orElse(null);
            // Thrown before saveBatch, so no fold in this batch is saved when any one datasource
            // is missing.
            if(dsId == null){
                throw new BusinessException("关联的数据源不存在");
            }
            dsFoldEntity.setDsId(dsId);
            dsFoldEntity.setName(data.getName());
            dsFoldEntity.setDescription(data.getDescription());
            dsFoldEntity.setType(copyDatasourceFold.getType());
            dsFoldEntity.setSort(copyDatasourceFold.getSort());
            dsFoldEntity.setCreateBy(userId);
            dsFoldEntity.setUpdateBy(userId);
            batchInsert.add(dsFoldEntity);
        }
        dsFoldService.saveBatch(batchInsert);

    }




    // Copies dataset folders with fresh ids and keeps the template's own name and description,
    // unlike the datasource and dashboard folders, which take the request's.
    private void copyDatasetFoldData(List<CopyDatasetFoldVO> copyDatasetFoldList, Long userId) {
        List<DatasetFoldEntity> batchInsert = new ArrayList<>();
        for (CopyDatasetFoldVO copyDatasetFold : copyDatasetFoldList) {
            DatasetFoldEntity datasetFoldEntity = new DatasetFoldEntity();
            Long newId  = IdGenerator.generateSnowFlakeId();
            copyDatasetFold.setNewId(newId);
            datasetFoldEntity.setId(newId);
            datasetFoldEntity.setPid(copyDatasetFold.getNewPid());
            datasetFoldEntity.setName(copyDatasetFold.getName());
            datasetFoldEntity.setDescription(copyDatasetFold.getDescription());
            datasetFoldEntity.setType(copyDatasetFold.getType());
            datasetFoldEntity.setSort(copyDatasetFold.getSort());
            datasetFoldEntity.setCreateBy(userId);
            datasetFoldEntity.setUpdateBy(userId);
            batchInsert.add(datasetFoldEntity);
        }
        datasetFoldService.saveBatch(batchInsert);
    }

    // Each dataset copy gets a fresh id and the request's name and description. catalogId and
    // datasourceId are remapped by linear lookup: the first fold whose getId equals catalogId and
    // the first datasource whose getId equals datasourceId supply the new ids. A miss on either
    // throws before the batch is saved. sqlContent is copied as-is and is not rewritten with new
    // ids.
    private void copyDatasetData(List<CopyDatasourceVO> copyDatasourceList, List<CopyDatasetFoldVO> copyDatasetFoldList, List<CopyDatasetVO> copyDatasetList, MarketTemplateRefAddDTO data, Long userId) throws BusinessException {
        List<DatasetEntity> batchInsert = new ArrayList<>();
        for (CopyDatasetVO copyDataset : copyDatasetList) {
            DatasetEntity datasetEntity = new DatasetEntity();
            Long newId  = IdGenerator.generateSnowFlakeId();
            copyDataset.setNewId(newId);
            datasetEntity.setId(newId);

            datasetEntity.setName(data.getName());
            datasetEntity.setType(copyDataset.getType());
            // For example, catalogId 7 matches the fold VO with id 7 and newId 8800, so the copy
            // gets catalogId 8800.
            Long newFoldId = copyDatasetFoldList.stream().filter(copyDatasetFold -> copyDatasetFold.getId().equals(copyDataset.getCatalogId()))
                    .findFirst().map(CopyDatasetFoldVO::getNewId).orElse(null);
            if (newFoldId == null){
                throw new BusinessException("获取数据集目录Id失败！");
            }
            Long newDatasourceId = copyDatasourceList.stream().filter(copyDatasource -> copyDatasource.getId().equals(copyDataset.getDatasourceId()))
                    .findFirst().map(CopyDatasourceVO::getNewId).orElse(null);
            if (newDatasourceId == null){
                throw new BusinessException("获取数据源Id失败！");
            }
            datasetEntity.setCatalogId(newFoldId);
            datasetEntity.setDatasourceId(newDatasourceId);
            datasetEntity.setStatus(copyDataset.getStatus());
            datasetEntity.setDescription(data.getDescription());
            datasetEntity.setSqlContent(copyDataset.getSqlContent());
            datasetEntity.setCreateBy(userId);
            datasetEntity.setUpdateBy(userId);
            datasetEntity.setTemplateResourceFlag(BooleanEnum.YES.getValue());
            batchInsert.add(datasetEntity);
        }
        datasetService.saveBatch(batchInsert);
    }





    // Copies dataset tables, remapping datasetId and datasourceId in the same way and keeping
    // schema, table name, alias and canvas coordinates. The new id is stored on the VO before the
    // lookups, so a VO keeps its newId even when a later lookup throws.
    private void copyDatasetTableData(List<CopyDatasourceVO> copyDatasourceList, List<CopyDatasetVO> copyDatasetList, List<CopyDatasetTableVO> copyDatasetTableList, Long userId) throws BusinessException {
        List<DatasetTableEntity> batchInsert = new ArrayList<>();
        for (CopyDatasetTableVO copyDatasetTable : copyDatasetTableList) {
            DatasetTableEntity datasetTableEntity = new DatasetTableEntity();
            Long newTableId  = IdGenerator.generateSnowFlakeId();
            copyDatasetTable.setNewId(newTableId);
            datasetTableEntity.setId(newTableId);

            // Depends on copyDatasetData having run. A dataset VO without a newId maps to null and
            // triggers the exception below.
            Long newDatasetId = copyDatasetList.stream().filter(copyDataset -> copyDataset.getId().equals(copyDatasetTable.getDatasetId()))
                    .findFirst().map(CopyDatasetVO::getNewId).orElse(null);

            if(newDatasetId == null){
                throw new BusinessException("获取数据集Id失败！");
            }
            datasetTableEntity.setDatasetId(newDatasetId);
            Long newDatasourceId = copyDatasourceList.stream().filter(copyDatasource -> copyDatasource.getId().equals(copyDatasetTable.getDatasourceId()))
                    .findFirst().map(CopyDatasourceVO::getNewId).orElse(null);
            if (newDatasourceId == null){
                throw new BusinessException("获取数据源Id失败！");
            }
            datasetTableEntity.setDatasourceId(newDatasourceId);
            datasetTableEntity.setSchemaName(copyDatasetTable.getSchemaName());
            datasetTableEntity.setTableName(copyDatasetTable.getTableName());
            datasetTableEntity.setTableAlias(copyDatasetTable.getTableAlias());
            datasetTableEntity.setCoordinateX(copyDatasetTable.getCoordinateX());
            datasetTableEntity.setCoordinateY(copyDatasetTable.getCoordinateY());
            datasetTableEntity.setCreateBy(userId);
            datasetTableEntity.setUpdateBy(userId);
            batchInsert.add(datasetTableEntity);
        }
        datasetTableService.saveBatch(batchInsert);

    }



    // Copies each field with a fresh id, remapping datasetId through the dataset VOs and tableId
    // through the table VOs. Name, types, aliases and calculation settings are copied unchanged.
    // These newIds are what copyWorksheetData writes into worksheet columns.
    private void copyDatasetTableFieldData(List<CopyDatasetVO> copyDatasetList, List<CopyDatasetTableVO> copyDatasetTableList, List<CopyDatasetTableFieldVO> copyDatasetTableFieldList, Long userId) throws BusinessException {
        List<DatasetTableFieldEntity> batchInsert = new ArrayList<>();
        for (CopyDatasetTableFieldVO copyField : copyDatasetTableFieldList) {
            DatasetTableFieldEntity datasetTableFieldEntity = new DatasetTableFieldEntity();
            Long newId = IdGenerator.generateSnowFlakeId();
            datasetTableFieldEntity.setId(newId);
            copyField.setNewId(newId);
            Long newDatasetId = copyDatasetList.stream().filter(copyDataset -> copyDataset.getId().equals(copyField.getDatasetId()))
                    .findFirst().map(CopyDatasetVO::getNewId).orElse(null);
            if (newDatasetId == null){
                throw new BusinessException("获取数据集Id失败！");
            }
            datasetTableFieldEntity.setDatasetId(newDatasetId);
            Long newTableId = copyDatasetTableList.stream().filter(copyDatasetTable -> copyDatasetTable.getId().equals(copyField.getTableId()))
                    .findFirst().map(CopyDatasetTableVO::getNewId).orElse(null);
            if (newTableId == null){
                throw new BusinessException("获取数据表Id失败！");
            }
            datasetTableFieldEntity.setTableId(newTableId);
            datasetTableFieldEntity.setFieldName(copyField.getFieldName());
            datasetTableFieldEntity.setFieldType(copyField.getFieldType());
            datasetTableFieldEntity.setAlias(copyField.getAlias());
            datasetTableFieldEntity.setImplicitAlias(copyField.getImplicitAlias());
            // dataType is converted through Integer.valueOf, so a value it can't convert throws
            // here, before saveBatch.
            datasetTableFieldEntity.setDataType(Integer.valueOf(copyField.getDataType()));
            datasetTableFieldEntity.setTableName(copyField.getTableName());
            datasetTableFieldEntity.setChecked(copyField.getChecked());
            datasetTableFieldEntity.setComment(copyField.getComment());
            datasetTableFieldEntity.setCalculationFlag(copyField.getCalculationFlag());
            datasetTableFieldEntity.setCalculationFormula(copyField.getCalculationFormula());
            datasetTableFieldEntity.setAdvancedMode(copyField.getAdvancedMode());
            datasetTableFieldEntity.setExpressionType(copyField.getExpressionType());
            datasetTableFieldEntity.setCreateBy(userId);
            datasetTableFieldEntity.setUpdateBy(userId);
            batchInsert.add(datasetTableFieldEntity);
        }
        datasetTableFieldService.saveBatch(batchInsert);
    }










    // Builds worksheet folders from each VO's existing newId and newPid, and generates no id here.
    // The id each folder copy gets and the id copyWorksheetData resolves folders to are both that
    // VO's newId.
    private void copyWorksheetFoldData(List<CopyWorksheetFoldVO> copyWorksheetFoldList, Long userId) {
        List<WorksheetFoldEntity> batchInsert = new ArrayList<>();
        for(CopyWorksheetFoldVO copyWorksheetFold : copyWorksheetFoldList){
            WorksheetFoldEntity worksheetFoldEntity = new WorksheetFoldEntity();
            worksheetFoldEntity.setId(copyWorksheetFold.getNewId());
            worksheetFoldEntity.setPid(copyWorksheetFold.getNewPid());
            worksheetFoldEntity.setType(copyWorksheetFold.getType());
            worksheetFoldEntity.setName(copyWorksheetFold.getName());
            worksheetFoldEntity.setDescription(copyWorksheetFold.getDescription());
            worksheetFoldEntity.setSort(copyWorksheetFold.getSort());
            worksheetFoldEntity.setCreateBy(userId);
            worksheetFoldEntity.setUpdateBy(userId);
            batchInsert.add(worksheetFoldEntity);
        }
        worksheetFoldService.saveBatch(batchInsert);
    }






    // Copies each worksheet with a fresh id, resolving its folder from the worksheet fold newIds
    // and its dataset from the dataset newIds, then copying its JSON settings. A missing folder or
    // dataset throws. A missing datasource only leaves datasourceId null, since that lookup has no
    // check. Template ids, title, version, publish status and description are carried over.
    private void copyWorksheetData(List<CopyDatasourceVO> copyDatasourceList, List<CopyWorksheetFoldVO> copyWorksheetFoldList, List<CopyWorksheetVO> copyWorksheetList, List<CopyDatasetVO> copyDatasetList, List<CopyDatasetTableFieldVO> copyDatasetTableFieldList, Long userId) throws BusinessException {
        List<WorksheetEntity> batchInsert = new ArrayList<>();
        for (CopyWorksheetVO copyWorksheet : copyWorksheetList) {
            WorksheetEntity worksheetEntity = new WorksheetEntity();
            Long newId  = IdGenerator.generateSnowFlakeId();
            copyWorksheet.setNewId(newId);
            worksheetEntity.setId(newId);
            Long newFoldId = copyWorksheetFoldList.stream().filter(copyDatasetFold -> copyDatasetFold.getId().equals(copyWorksheet.getFolderId()))
                    .findFirst().map(CopyWorksheetFoldVO::getNewId).orElse(null);
            if (newFoldId == null){
                throw new BusinessException("获取工作表目录失败");
            }
            worksheetEntity.setFolderId(newFoldId);
            CopyDatasetVO copyDataset = copyDatasetList.stream().filter(copyDatasetFold -> copyDatasetFold.getId().equals(copyWorksheet.getDatasetId()))
                    .findFirst().orElse(null);
            // A dataset VO that is found but has no newId is treated the same as a missing one.
            if (copyDataset == null || copyDataset.getNewId() == null){
                throw new BusinessException("获取数据集id失败");
            }
            worksheetEntity.setDatasetId(copyDataset.getNewId());
            // Every worksheet gets the copy of the datasource that its own dataset uses.
            worksheetEntity.setDatasourceId(copyDatasourceList.stream().filter(copyDatasource -> copyDatasource.getId().equals(copyDataset.getDatasourceId()))
                    .findFirst().map(CopyDatasourceVO::getNewId).orElse(null));
            worksheetEntity.setTemplateId(copyWorksheet.getTemplateId());
            worksheetEntity.setTemplateVersionId(copyWorksheet.getTemplateVersionId());
            worksheetEntity.setTitle(copyWorksheet.getTitle());
            worksheetEntity.setTemplateName(copyWorksheet.getTemplateName());
            worksheetEntity.setVersion(copyWorksheet.getVersion());



            if (copyWorksheet.getFilterSetting() != null) {
                // Each JSON setting is serialized and parsed again, so the entity gets a new
                // fastjson tree rather than the VO's object. Null settings are left unset.
                worksheetEntity.setFilterSetting(JSONObject.parseArray(JSONObject.toJSONString(copyWorksheet.getFilterSetting())));
            }
            if (copyWorksheet.getChartAnnotationConfig() != null) {
                worksheetEntity.setChartAnnotationConfig(JSONObject.parseArray(JSONObject.toJSONString(copyWorksheet.getChartAnnotationConfig())));
            }
            if (copyWorksheet.getDataLimit() != null) {
                worksheetEntity.setDataLimit(JSONObject.parseArray(JSONObject.toJSONString(copyWorksheet.getDataLimit())));
            }
            if (copyWorksheet.getStyleSetting() != null) {
                worksheetEntity.setStyleSetting(JSONObject.parseArray(JSONObject.toJSONString(copyWorksheet.getStyleSetting())));
            }
            if (copyWorksheet.getChartDataConfig() != null) {
                // JSONArray.parseObject is the static method inherited from JSON, so
                // chartDataConfig becomes a JSONObject, not an array.
                worksheetEntity.setChartDataConfig(JSONArray.parseObject(JSONObject.toJSONString(copyWorksheet.getChartDataConfig())));
            }
            if (copyWorksheet.getWorkSheetMdConfig() != null) {
                worksheetEntity.setWorkSheetMdConfig(JSONObject.parseArray(JSONObject.toJSONString(copyWorksheet.getWorkSheetMdConfig())));
            }
            if (copyWorksheet.getColumns()!= null) {
                // 修改columns的拷贝结果，columnId 指向新字段
                JSONArray columns = JSONObject.parseArray(JSONObject.toJSONString(copyWorksheet.getColumns()));
                if(columns != null){
                    // Columns are matched by alias against all copied fields, and the first match
                    // wins; the column's old columnId is not used. For example, a column {alias:
                    // "amount", columnId: 301} and a field VO with alias "amount" and newId 9001
                    // becomes columnId 9001. When two fields share an alias, the one earlier in
                    // the list is used. A column with a blank alias, or with no match, keeps its
                    // template columnId.
                    for(int i =0;i<columns.size();i++){
                        JSONObject column = columns.getJSONObject(i);
                        String alias = column.getString("alias"); // 直接获取字符串类型的别名

                        // 空值检查（避免 NPE）
                        if (StringUtils.isNotBlank(alias)) {
                            CopyDatasetTableFieldVO matchedTableField =
                                    copyDatasetTableFieldList.stream()
                                            .filter(p -> alias.equals(p.getAlias())) // 正确使用 equals 比较
                                            .findFirst()
                                            .orElse(null);

                            if (matchedTableField != null) {
                                // 替换 columnId 为新 ID
                                column.put("columnId", matchedTableField.getNewId());
                            } else {
                                // 未找到匹配项时记录日志
                                log.warn("未找到匹配别名的工作表字段: {}", alias);
                            }
                        }
                    }
                }else{
                    log.warn("工作表列配置为空，跳过处理");
                }
                // Assigned after remapping, so the entity holds the modified copy rather than the
                // VO's columns.
                worksheetEntity.setColumns(columns);
            }




            if (copyWorksheet.getDimensionColumns() != null) {
                // Dimension, measure and value columns are copied as JSON objects but, unlike
                // columns, are not remapped by alias.
                worksheetEntity.setDimensionColumns(JSONObject.parseObject(JSONObject.toJSONString(copyWorksheet.getDimensionColumns())));
            }
            if (copyWorksheet.getMeasureColumns() != null) {
                worksheetEntity.setMeasureColumns(JSONObject.parseObject(JSONObject.toJSONString(copyWorksheet.getMeasureColumns())));
            }
            if (copyWorksheet.getValueColumns() != null) {
                worksheetEntity.setValueColumns(JSONObject.parseObject(JSONObject.toJSONString(copyWorksheet.getValueColumns())));
            }
            if (copyWorksheet.getMarkConfig() != null) {
                // markConfig is assigned directly instead of being serialized and reparsed, so the
                // entity holds the same object as the VO.
                worksheetEntity.setMarkConfig(copyWorksheet.getMarkConfig());
            }
            worksheetEntity.setPublishStatus(copyWorksheet.getPublishStatus());
            worksheetEntity.setDescription(copyWorksheet.getDescription());
            worksheetEntity.setCreateBy(userId);
            worksheetEntity.setUpdateBy(userId);
            worksheetEntity.setTemplateResourceFlag(BooleanEnum.YES.getValue());
            batchInsert.add(worksheetEntity);
        }
        worksheetService.saveBatch(batchInsert);
    }


    // Copies dashboard folders with fresh ids and each VO's newPid as parent, naming each one with
    // the request's name and description. copyDashboardData resolves folderId through the newIds
    // set here.
    private void copyDashboardFoldData(List<CopyDashboardFoldVO> copyDashboardFoldList, Long userId, MarketTemplateRefAddDTO data) {
        List<DashboardFoldEntity> batchInsert = new ArrayList<>();
        for (CopyDashboardFoldVO copyDashboardFold : copyDashboardFoldList) {
            DashboardFoldEntity dashboardFoldEntity = new DashboardFoldEntity();
            Long newId  = IdGenerator.generateSnowFlakeId();
            copyDashboardFold.setNewId(newId);
            dashboardFoldEntity.setId(newId);
            dashboardFoldEntity.setPid(copyDashboardFold.getNewPid());
            // Name字段使用模板名称
            dashboardFoldEntity.setName(data.getName());
            dashboardFoldEntity.setDescription(data.getDescription());
            dashboardFoldEntity.setType(copyDashboardFold.getType());
            dashboardFoldEntity.setSort(copyDashboardFold.getSort());
            dashboardFoldEntity.setCreateBy(userId);
            dashboardFoldEntity.setUpdateBy(userId);
            batchInsert.add(dashboardFoldEntity);
        }
        dashboardFoldService.saveBatch(batchInsert);
    }

    // Copies each dashboard with a fresh id, the request's name and description, and the
    // template's canvas, publish and share settings. It saves them in one batch and returns a VO
    // built from the first entity. When several dashboards are copied, only the first one's id and
    // folder are reported.
    private RefTemplateDashboardVO copyDashboardData(List<CopyDashboardVO> copyDashboardList, List<CopyDashboardFoldVO> copyDashboardFoldList, MarketTemplateRefAddDTO data, Long userId) throws BusinessException {
        List<DashboardEntity> batchInsert = new ArrayList<>();
        for (CopyDashboardVO copyDashboard : copyDashboardList) {
            DashboardEntity dashboardEntity = new DashboardEntity();
            Long newId  = IdGenerator.generateSnowFlakeId();
            copyDashboard.setNewId(newId);
            dashboardEntity.setId(newId);
            // Streams over copyDashboardFoldList directly, so dashboards require the dashboard
            // fold list to be present. The first fold whose getId equals the dashboard's foldId
            // supplies the new folder id.
            Long newFoldId = copyDashboardFoldList.stream().filter(copyDatasetFold -> copyDatasetFold.getId().equals(copyDashboard.getFoldId()))
                    .findFirst().map(CopyDashboardFoldVO::getNewId).orElse(null);
            if (newFoldId == null){
                throw new BusinessException("获取工作表目录失败");
            }
            dashboardEntity.setFolderId(newFoldId);
            dashboardEntity.setName(data.getName());
            dashboardEntity.setDescription(data.getDescription());
            dashboardEntity.setPublishStatus(copyDashboard.getPublishStatus());
            dashboardEntity.setCanvasSizeId(copyDashboard.getCanvasSizeId());
            dashboardEntity.setCanvasType(copyDashboard.getCanvasType());
            dashboardEntity.setCanvasWidth(copyDashboard.getCanvasWidth());
            dashboardEntity.setCanvasHeight(copyDashboard.getCanvasHeight());
            dashboardEntity.setShareStatus(copyDashboard.getShareStatus());
            // Settings are copied through JSON text. A null template setting becomes an empty
            // JSONObject instead of null.
            if (copyDashboard.getSettings() != null) {
                String settings = JSONObject.toJSONString(copyDashboard.getSettings());
                dashboardEntity.setSettings(JSONObject.parseObject(settings));
            }else {
                dashboardEntity.setSettings(new JSONObject());
            }
            dashboardEntity.setCreateBy(userId);
            dashboardEntity.setUpdateBy(userId);
            dashboardEntity.setTemplateResourceFlag(BooleanEnum.YES.getValue());
            batchInsert.add(dashboardEntity);
        }
        dashboardService.saveBatch(batchInsert);
        RefTemplateDashboardVO result = new RefTemplateDashboardVO();
        // getFirst needs a non-empty list; the caller's dashboard check ensures at least one
        // entity was built.
        result.setDashboardId(batchInsert.getFirst().getId());
        result.setDashboardName(data.getName());
        result.setFolderId(batchInsert.getFirst().getFolderId());
        return result;
    }

    // Copies dashboard components onto the new dashboards. dashboardId is translated through a map
    // from template dashboard id to newId, and componentId is translated only for worksheet
    // components.
    private void copyDashboardComponentsData(List<CopyDashboardComponentsVO> copyDashboardComponentsList, List<CopyDashboardVO> copyDashboardList, List<CopyWorksheetVO> copyWorksheetList, Long userId) throws BusinessException {
        List<DashboardComponentsEntity> batchInsert = new ArrayList<>();
        // Returns without saving when either list is empty, so no component is written without
        // dashboards to attach it to.
        if (CollectionUtils.isEmpty(copyDashboardComponentsList) || CollectionUtils.isEmpty(copyDashboardList)) {
            return;
        }

        // Collectors.toMap throws if two dashboards share an original id or if a newId is null, so
        // this relies on copyDashboardData having set every newId. For example, template dashboard
        // 40 with newId 7100 maps a component's dashboardId 40 to 7100.
        Map<Long, Long> dashboardIdMap = copyDashboardList.stream()
                .collect(Collectors.toMap(DashboardVO::getId, CopyDashboardVO::getNewId));


        for (CopyDashboardComponentsVO component : copyDashboardComponentsList) {
            DashboardComponentsEntity entity = new DashboardComponentsEntity();
            Long newId  = IdGenerator.generateSnowFlakeId();
            component.setNewId(newId);
            entity.setId(newId);
            // A component whose dashboardId is not among the copied dashboards gets a null
            // dashboardId rather than an exception.
            entity.setDashboardId(dashboardIdMap.get(component.getDashboardId())); // 设置新生成的仪表板ID
            // Components whose type equals BooleanEnum.NO's value point at worksheets and are
            // remapped to the copied worksheet. Any other type keeps its original componentId.
            if(component.getComponentType().equals(BooleanEnum.NO.getValue())){
                // 工作表
                Long newComponentId = copyWorksheetList.stream().filter(filter -> filter.getId().equals(component.getComponentId()))
                        .map(CopyWorksheetVO::getNewId)
                        .findFirst().orElse(null);
                // Thrown before saveBatch, so none of the components in this import are saved.
                if (newComponentId == null){
                    throw new BusinessException("获取工作表Id 失败！");
                }
                entity.setComponentId(newComponentId);
            }else {
                // 自助组件
                entity.setComponentId(component.getComponentId());
            }

            entity.setComponentType(component.getComponentType());
            // The config is stored as JSON text rather than a parsed object. A null config leaves
            // the column unset.
            if (component.getComponentConfig() != null && StringUtils.isNotBlank(JSONObject.toJSONString(component.getComponentConfig()))){
                entity.setComponentConfig(JSONObject.toJSONString(component.getComponentConfig()));
            }
            entity.setCreateBy(userId);
            entity.setUpdateBy(userId);
            batchInsert.add(entity);
        }
        dashboardComponentsService.saveBatch(batchInsert);

    }
}
