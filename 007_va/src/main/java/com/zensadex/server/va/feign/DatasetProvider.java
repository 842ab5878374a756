/*
 * Serves the dataset side of a Feign contract over HTTP. Each endpoint converts the Feign DTO it
 * receives into the server's own DTO, calls DatasetService, DatasetOptService or
 * DatasetTableFieldService, and converts the answer back into a Feign view wrapped in Result. Most
 * endpoints turn exceptions into Result.failure with the message, some catching only
 * BusinessException. The heaviest path, batchSaveDataset, first deletes the datasets, their
 * catalog folders and the dataset tables tied to the incoming datasource ids, then recreates
 * datasets and canvases one by one inside a single transaction.
 */
package com.zensadex.server.va.feign;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.zensadex.server.va.dto.dataset.CalculatedFieldAddDTO;
import com.zensadex.server.va.dto.dataset.CalculatedFieldUpdateDTO;
import com.zensadex.server.va.dto.dataset.CalculationCheckDTO;
import com.zensadex.server.va.dto.dataset.DatasetAddDTO;
import com.zensadex.server.va.dto.dataset.DatasetCanvasBasicInfoDTO;
import com.zensadex.server.va.dto.dataset.DatasetCanvasColumnDTO;
import com.zensadex.server.va.dto.dataset.DatasetCanvasDatatableDTO;
import com.zensadex.server.va.dto.dataset.DatasetCanvasSaveDTO;
import com.zensadex.server.va.dto.dataset.DatasetCanvasSelectFieldDTO;
import com.zensadex.server.va.entity.DatasetEntity;
import com.zensadex.server.va.entity.DatasetFoldEntity;
import com.zensadex.server.va.entity.DatasetTableEntity;
import com.zensadex.server.va.entity.FoldEntity;
import com.zensadex.server.va.mapper.DatasetFoldMapper;
import com.zensadex.server.va.mapper.DatasetTableMapper;
import com.zensadex.server.va.service.dataset.DatasetOptService;
import com.zensadex.server.va.service.dataset.DatasetService;
import com.zensadex.server.va.service.dataset.DatasetTableFieldService;
import com.zensadex.server.va.vo.dataset.DatasetBaseInfoSaveVO;
import com.zensadex.server.va.vo.dataset.DatasetListVO;
import com.zensadex.server.va.vo.dataset.field.CalculatedFieldVO;
import com.zensadex.service.va.dto.dataset.FeignCalculatedFieldAddDTO;
import com.zensadex.service.va.dto.dataset.FeignCalculatedFieldUpdateDTO;
import com.zensadex.service.va.dto.dataset.FeignCalculationCheckDTO;
import com.zensadex.service.va.dto.dataset.FeignDatasetAddDTO;
import com.zensadex.service.va.dto.dataset.FeignDatasetCanvasDatatableDTO;
import com.zensadex.service.va.dto.dataset.FeignDatasetCanvasSaveDTO;
import com.zensadex.service.va.dto.dataset.FeignQuickTableFieldInfoDTO;
import com.zensadex.service.va.feign.FeignClientDatasetProvider;
import com.zensadex.service.va.vo.FeignDatasetListVO;
import com.zensadex.service.va.vo.dataset.FeignCalculatedFieldVO;
import com.zensadex.service.va.vo.dataset.FeignDatasetBaseInfoSaveVO;
import com.zensadex.service.va.vo.dataset.FeignDatasetCanvasFieldsVO;
import com.zensadex.starter.common.enums.BooleanEnum;
import com.zensadex.starter.common.exception.BusinessException;
import com.zensadex.starter.common.web.Result;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DatasetProvider implements FeignClientDatasetProvider {

    private static final Logger log = LoggerFactory.getLogger(DatasetProvider.class);

    /**
     * Used to list published datasets, to add datasets and to remove old ones during batch save.
     */
    private final DatasetService datasetService;

    /**
     * Used only to save the canvas of each dataset recreated by batch save.
     */
    private final DatasetOptService datasetOptService;

    private final DatasetTableFieldService datasetTableFieldService;

    /**
     * Used only to delete dataset tables by datasource id during batch save.
     */
    private final DatasetTableMapper datasetTableMapper;

    /**
     * Deletes the catalog folders of the datasets that batch save replaces.
     */
    private final DatasetFoldMapper datasetFolderMapper;

    /**
     * 获取数据集列表
     * 返回类型为List<FeignDatasetListVO>，表示数据集列表视图对象列表
     **/
    @GetMapping("/provider/dataset/list")
    public Result<List<FeignDatasetListVO>> getDatasetList(@RequestParam(value = "keyword", required = false) String keyword,
                                                           @RequestParam(value = "status", required = false) Integer status,
                                                           @RequestParam(value = "datasetIds", required = false) List<Long> datasetIds) {
        // The fourth argument fixes the service's flag to BooleanEnum.NO; keyword, status and
        // datasetIds are optional and arrive as null when the query omits them.
        List<DatasetListVO> publishedDatasetList = datasetService.getPublishedDatasetList(keyword, status, datasetIds, BooleanEnum.NO.getValue());

        // 若数据集列表为空，直接返回空列表
        if (CollectionUtils.isEmpty(publishedDatasetList)) {
            // CollectionUtils.isEmpty covers both a null and an empty service result, so either
            // gives an empty success list.
            return Result.success(Collections.emptyList());
        }
        // 将 DatasetListVO 转换为 FeignDatasetListVO
        List<FeignDatasetListVO> feignDatasetList = publishedDatasetList.stream()
                .map(dataset -> {
                    // Only id, name, type, datasource id and status are copied; any other property
                    // of DatasetListVO is not passed to the caller.
                    FeignDatasetListVO feignDataset = new FeignDatasetListVO();
                    feignDataset.setId(dataset.getId());
                    feignDataset.setName(dataset.getName());
                    feignDataset.setType(dataset.getType());
                    feignDataset.setDatasourceId(dataset.getDatasourceId());
                    feignDataset.setStatus(dataset.getStatus());
                    return feignDataset;
                })
                .toList();
        return Result.success(feignDatasetList);
    }

    /**
     * 获取数据集表字段
     */
    @Override
    public Result<List<FeignDatasetCanvasFieldsVO>> getDatasetTableFields(Long datasourceId, String schema, String tableName) throws Exception {
        // Schema and table name pass straight through; unlike most endpoints here, a service
        // exception is not caught and leaves the method, which declares throws Exception.
        List<FeignDatasetCanvasFieldsVO> datasetTableFields = datasetTableFieldService.getDatasetTableFields(datasourceId, schema, tableName);
        return Result.success(datasetTableFields);
    }

    /**
     * Replaces everything for the given datasources as one unit: the deletions and all inserts
     * share one transaction, so a failure rolls back the whole batch.
     */
    @PostMapping("/provider/dataset/batchSaveDataset")
    @Transactional(rollbackFor = Exception.class)
    public Result<List<FeignDatasetBaseInfoSaveVO>> batchSaveDataset(@Valid @RequestBody List<FeignDatasetAddDTO> data) {
        try {

            // Distinct datasource ids across the batch; for example DTOs for datasources 5, 5 and
            // 7 give {5, 7}, and every existing dataset of both is replaced, not only those whose
            // names match.
            Set<Long> datasourceIds = data.stream().map(FeignDatasetAddDTO::getDatasourceId).collect(Collectors.toSet());
            // 根据 datasourceId 删除对应的数据集
             if(!datasourceIds.isEmpty()) {
                 // Selects only id and catalog id, the two columns the cleanup below needs.
                 List<DatasetEntity> datasetList = datasetService.list(new LambdaQueryWrapper<DatasetEntity>()
                         .select(DatasetEntity::getId, DatasetEntity::getCatalogId)
                         .in(DatasetEntity::getDatasourceId, datasourceIds));
                 // Catalog ids of the datasets about to be removed, so their folders are deleted
                 // along with them.
                 List<Long> categoryIds = datasetList.stream().map(DatasetEntity::getCatalogId).toList();
                 // 删除目录
                 if (!categoryIds.isEmpty()) {
                     datasetFolderMapper.delete(new LambdaQueryWrapper<DatasetFoldEntity>().in(FoldEntity::getId, categoryIds));
                 }
                 List<Long> datasetIds=datasetList.stream().map(DatasetEntity::getId).toList();
                 // The emptiness checks avoid running an IN condition with no values.
                 if (!datasetIds.isEmpty()) {
                     datasetService.remove(new LambdaQueryWrapper<DatasetEntity>().in(DatasetEntity::getId, datasetIds));
                 }
                 // Dataset tables are removed by datasource id directly, independent of which
                 // dataset rows the select above found.
                 datasetTableMapper.delete(new LambdaQueryWrapper<DatasetTableEntity>().in(DatasetTableEntity::getDatasourceId, datasourceIds));
                 datasetService.remove(new LambdaQueryWrapper<DatasetEntity>().in(DatasetEntity::getDatasourceId, datasourceIds));
            }

            // One response per input DTO, in input order, including DTOs that carry no canvas.
            List<FeignDatasetBaseInfoSaveVO> result = new ArrayList<>();
            for (FeignDatasetAddDTO d : data) {
                // 构建 DatasetAddDTO
                DatasetAddDTO datasetAddParam = new DatasetAddDTO();
                datasetAddParam.setName(d.getName());
                datasetAddParam.setPid(d.getPid());
                datasetAddParam.setType(d.getType());
                datasetAddParam.setDescription(d.getDescription());
                datasetAddParam.setDatasourceId(d.getDatasourceId());
                datasetAddParam.setStatus(d.getStatus());
                // Every dataset created through this path is marked with template-resource flag
                // YES, whatever the caller sent.
                datasetAddParam.setTemplateResourceFlag(BooleanEnum.YES.getValue());

                // 保存基本信息
                DatasetBaseInfoSaveVO datasetToSave = datasetService.add(datasetAddParam);

                // 构建返回结果
                FeignDatasetBaseInfoSaveVO datasetResponse = new FeignDatasetBaseInfoSaveVO(datasetToSave.getId(), datasetToSave.getFoldId(),d.getName());
                // The response is added before the canvas is saved; if the canvas save throws, the
                // catch below returns a failure and this list is discarded.
                result.add(datasetResponse);

                // 保存 canvasSaveDTO
                FeignDatasetCanvasSaveDTO canvasSave = d.getCanvasSaveDTO();
                // A DTO without a canvas produces only the dataset record and its response.
                if (canvasSave != null) {
                    DatasetCanvasSaveDTO canvasSaveParam = new DatasetCanvasSaveDTO();
                    DatasetCanvasBasicInfoDTO basicInfo = new DatasetCanvasBasicInfoDTO();
                    // The canvas is tied to the dataset id and folder id that add just returned,
                    // and to the DTO's datasource id.
                    basicInfo.setDatasetId(datasetResponse.getId());
                    basicInfo.setCatalogId(datasetResponse.getFoldId());
                    basicInfo.setDatasourceId(d.getDatasourceId());
                    canvasSaveParam.setBasicInfo(basicInfo);
                    canvasSaveParam.setStatus(canvasSave.getStatus());
                    List<DatasetCanvasDatatableDTO> datatables = new ArrayList<>();
                    // Each table is copied field by field; a null datatables list throws here,
                    // which the catch below turns into a rollback of the whole batch.
                    for(FeignDatasetCanvasDatatableDTO item : canvasSave.getDatatables()) {
                        DatasetCanvasDatatableDTO table = new DatasetCanvasDatatableDTO();
                        table.setName(item.getName());
                        table.setAlias(item.getAlias());
                        table.setSchemaName(item.getSchemaName());
                        table.setDatasourceId(item.getDatasourceId());
                        table.setTableId(item.getTableId());
                        table.setCoordinateX(item.getCoordinateX());
                        table.setCoordinateY(item.getCoordinateY());
                        // selectFields changes type by a fastjson round trip: serialised to JSON
                        // and parsed back as DatasetCanvasSelectFieldDTO, so properties are
                        // matched by their JSON names.
                        String selectFields = JSONObject.toJSONString(item.getSelectFields());
                        table.setSelectFields(JSONObject.parseArray(selectFields, DatasetCanvasSelectFieldDTO.class));
                        datatables.add(table);
                    }
                    canvasSaveParam.setDatatables(datatables);
                    canvasSaveParam.setDatatables(datatables);
                    // Columns take the same JSON round trip into DatasetCanvasColumnDTO.
                    String columns= JSONObject.toJSONString(canvasSave.getColumns());
                    canvasSaveParam.setColumns(JSONObject.parseArray(columns, DatasetCanvasColumnDTO.class));
                    // No relationships are carried over from the Feign DTO; the canvas is saved
                    // with an empty, immutable list.
                    canvasSaveParam.setRelationships(List.of());
                    datasetOptService.saveCanvas(canvasSaveParam);
                }
            }
            return Result.success(result);
        }catch (Exception e){
            log.error("批量保存数据集失败", e);
            // Because the exception is caught, the transactional proxy would otherwise commit;
            // marking rollback-only undoes the deletions and every dataset and canvas already
            // saved in this batch.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            // The caller receives a failure Result with the exception message instead of an HTTP
            // error.
            return Result.failure(e.getMessage());
        }
    }
    /**
     * 为快速装载的excel,csv配置字段信息
     */
    @PostMapping("/provider/datasetTableField/quickExcelCsvTableFieldConfig")
    public Result<Boolean> quickExcelCsvTableFieldConfig(@Valid @RequestBody FeignQuickTableFieldInfoDTO data) {
        // Delegates wholly to the service; any exception becomes a failure Result carrying its
        // message.
        try {
            Boolean result= datasetTableFieldService.quickExcelCsvTableFieldConfig(data);
            return Result.success(result);
        } catch (Exception e) {
            return Result.failure(e.getMessage());
        }
    }

    @Override
    public Result<Boolean> createCalculatedField(@Valid @RequestBody FeignCalculatedFieldAddDTO  data) {
        try {
            // Only dataset id, field name, advanced mode and formula reach the service; nothing
            // else from the Feign DTO is copied.
            CalculatedFieldAddDTO calculatedFieldAddDTO = new CalculatedFieldAddDTO();
            calculatedFieldAddDTO.setDatasetId(data.getDatasetId());
            calculatedFieldAddDTO.setFieldName(data.getFieldName());
            calculatedFieldAddDTO.setAdvancedMode(data.getAdvancedMode());
            calculatedFieldAddDTO.setCalculationFormula(data.getCalculationFormula());
            Boolean result = datasetTableFieldService.createCalculatedField(calculatedFieldAddDTO);
            return Result.success(result);
        } catch (Exception e) {
            return Result.failure(e.getMessage());
        }
    }

    /**
     * Returns the service's string answer for the formula inside a success Result; only a thrown
     * exception gives a failure Result.
     */
    @PostMapping("/provider/datasetTableField/checkCalculationFormula")
    public Result<Object> checkCalCurationFormula(@Valid @RequestBody FeignCalculationCheckDTO  feignCalculationCheck) {
        try {
            CalculationCheckDTO calculationCheck = new CalculationCheckDTO();
            calculationCheck.setDatasetId(feignCalculationCheck.getDatasetId());
            calculationCheck.setCalculationFormula(feignCalculationCheck.getCalculationFormula());
            String result = datasetTableFieldService.checkCalculationFormula(calculationCheck);
            return Result.success(result);
        } catch (Exception e) {
            return Result.failure(e.getMessage());
        }
    }

    @PutMapping("/provider/datasetTableField/updateCalculatedField")
    public Result<Boolean> updateCalculatedField(@Valid @RequestBody FeignCalculatedFieldUpdateDTO  feignCalculatedFieldUpdate) {
        try {
            CalculatedFieldUpdateDTO fieldUpdate = new CalculatedFieldUpdateDTO();
            // Unlike create, the update also passes the dataset table field and worksheet id
            // through to the service, together with name, mode and formula.
            fieldUpdate.setDatasetTableField(feignCalculatedFieldUpdate.getDatasetTableField());
            fieldUpdate.setWorksheetId(feignCalculatedFieldUpdate.getWorksheetId());
            fieldUpdate.setFieldName(feignCalculatedFieldUpdate.getFieldName());
            fieldUpdate.setAdvancedMode(feignCalculatedFieldUpdate.getAdvancedMode());
            fieldUpdate.setCalculationFormula(feignCalculatedFieldUpdate.getCalculationFormula());
            Boolean result = datasetTableFieldService.updateCalculatedField(fieldUpdate);
            return Result.success(result);
        } catch (Exception e) {
            return Result.failure(e.getMessage());
        }
    }
    @GetMapping("/provider/datasetTableField/calculatedField/{datasetTableFieldId}")
    public Result<FeignCalculatedFieldVO> getCalculatedField(@PathVariable("datasetTableFieldId") Long datasetTableFieldId) {
        // Only BusinessException is converted into a failure Result here; any other exception
        // leaves the method.
        try {
            CalculatedFieldVO calculatedField = datasetTableFieldService.getCalculatedField(datasetTableFieldId);
            FeignCalculatedFieldVO result = new FeignCalculatedFieldVO();
            // Copies id, dataset id, table id, name, data type, formula and advanced mode into the
            // Feign view.
            result.setId(calculatedField.getId());
            result.setDatasetId(calculatedField.getDatasetId());
            result.setTableId(calculatedField.getTableId());
            result.setFieldName(calculatedField.getFieldName());
            result.setDataType(calculatedField.getDataType());
            result.setCalculationFormula(calculatedField.getCalculationFormula());
            result.setAdvancedMode(calculatedField.getAdvancedMode());

            return Result.success(result);
        }catch (BusinessException e){
            return Result.failure(e.getMessage());
        }
    }

    @DeleteMapping("/provider/datasetTableField/deleteCalculatedField/{datasetTableFieldId}")
    public Result<Boolean> deleteCalculatedField(@PathVariable("datasetTableFieldId") Long datasetTableFieldId,
                                                 @RequestParam("worksheetId") Long worksheetId){
        // worksheetId is a required query parameter, so a request without it is rejected before
        // this point; the service's boolean is returned as is, and only BusinessException becomes
        // a failure Result.
        try {
            return Result.success(datasetTableFieldService.deleteCalculatedField(datasetTableFieldId,worksheetId));
        }catch (BusinessException e ){
            return Result.failure(e.getMessage());
        }
    }

    /**
     * Constructor injection of the five collaborators; each field is final and assigned only here.
     */
    @Autowired
    public DatasetProvider(final DatasetService datasetService,
                           final DatasetOptService datasetOptService,
                           final DatasetTableFieldService datasetTableFieldService,
                           final DatasetTableMapper datasetTableMapper,
                           final DatasetFoldMapper datasetFolderMapper
    ) {
        this.datasetService = datasetService;
        this.datasetOptService = datasetOptService;
        this.datasetTableFieldService = datasetTableFieldService;
        this.datasetTableMapper = datasetTableMapper;
        this.datasetFolderMapper = datasetFolderMapper;
    }
}
