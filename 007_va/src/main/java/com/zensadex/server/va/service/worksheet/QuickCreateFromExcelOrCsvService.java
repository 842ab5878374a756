/*
 * Refreshes an existing dataset for an uploaded Excel or CSV sheet, then creates a new unpublished
 * worksheet on it, all in one transaction. It finds the dataset and its table by datasource, file
 * and sheet name. It then replaces every field row of the dataset with the submitted columns and
 * re-inserts the calculated fields under fresh ids. Because all field ids change, the existing
 * worksheets of that dataset have their column ids remapped by alias before the new worksheet is
 * added.
 */
package com.zensadex.server.va.service.worksheet;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.zensadex.server.va.dto.dataset.DatasetCanvasBasicInfoDTO;
import com.zensadex.server.va.dto.dataset.DatasetCanvasColumnDTO;
import com.zensadex.server.va.dto.dataset.DatasetCanvasDatatableDTO;
import com.zensadex.server.va.dto.dataset.DatasetCanvasSelectFieldDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetAddDTO;
import com.zensadex.server.va.entity.DatasetEntity;
import com.zensadex.server.va.entity.DatasetTableEntity;
import com.zensadex.server.va.entity.DatasetTableFieldEntity;
import com.zensadex.server.va.entity.WorksheetEntity;
import com.zensadex.server.va.enums.PublishStatusEnum;
import com.zensadex.server.va.mapper.DatasetMapper;
import com.zensadex.server.va.mapper.DatasetTableFieldMapper;
import com.zensadex.server.va.mapper.DatasetTableMapper;
import com.zensadex.server.va.mapper.WorksheetMapper;
import com.zensadex.server.va.service.dataset.DatasetTableFieldService;
import com.zensadex.server.va.utils.FileUtils;
import com.zensadex.service.va.dto.dataset.FeignQuickTableFieldDTO;
import com.zensadex.service.va.dto.worksheet.FeignQuickCreateFileWorksheetDTO;
import com.zensadex.service.va.vo.worksheet.WorksheetBaseInfoSaveVO;
import com.zensadex.starter.common.enums.BooleanEnum;
import com.zensadex.starter.common.exception.BusinessException;
import com.zensadex.starter.common.util.IdGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 快速通过excel、csv文件创建工作表Service
 */
@Service
@RequiredArgsConstructor(onConstructor_ = @Autowired)
public class QuickCreateFromExcelOrCsvService {

    private final WorksheetService worksheetService;
    private final DatasetTableFieldService datasetTableFieldService;
    private final DatasetMapper datasetMapper;
    private final DatasetTableFieldMapper datasetTableFieldMapper;
    private final DatasetTableMapper datasetTableMapper;
    private final WorksheetMapper worksheetMapper;


    /**
     * The order of steps matters: look up, replace the fields, remap the old worksheets, then add
     * the new worksheet. Any exception rolls back the field replacement together with the remap.
     */
    @Transactional(rollbackFor = Exception.class)
    public WorksheetBaseInfoSaveVO quickCreateFromExcelOrCsv(FeignQuickCreateFileWorksheetDTO data, Long userId) throws Exception {

        // A CSV file has a single sheet, so its file name stands in as the sheet name. For
        // "sales.csv", the sheet name becomes "sales.csv", which the dataset lookup below then
        // uses.
        String fileSuffix = FileUtils.getFileSuffix(data.getFileName());
        if ("csv".equals(fileSuffix)) {
            data.setSheetName(data.getFileName());
        }

        DatasetEntity datasetEntity = datasetMapper.getDatasetBySheetName(data.getDatasourceId(), data.getSheetName());
        if (datasetEntity == null) {
            throw new BusinessException("数据集不存在");
        }

        Long datasetId = datasetEntity.getId();

        // The table must match the dataset and have the file name as its schema name. The
        // table-name condition applies only to non-CSV files, so for a CSV any table with that
        // schema name matches. MyBatis-Plus selectOne throws if several rows match.
        DatasetTableEntity datasetTable = datasetTableMapper.selectOne(new LambdaQueryWrapper<DatasetTableEntity>()
                .select(DatasetTableEntity::getId, DatasetTableEntity::getTableName)
                .eq(DatasetTableEntity::getDatasetId, datasetEntity.getId())
                .eq(DatasetTableEntity::getSchemaName, data.getFileName())
                .eq(!"csv".equals(fileSuffix), DatasetTableEntity::getTableName, data.getSheetName())
        );
        if (datasetTable == null) {
            throw new BusinessException("数据表不存在");
        }

        // 一、更新数据表信息
        //　查询计算字段
        List<DatasetTableFieldEntity> calculateFields = datasetTableFieldMapper.selectList(new LambdaQueryWrapper<DatasetTableFieldEntity>()
                .eq(DatasetTableFieldEntity::getDatasetId, datasetId)
                .eq(DatasetTableFieldEntity::getCalculationFlag, BooleanEnum.YES.getValue())
        );

        //　删除原有字段，新增用户选择的保存到服务器
        datasetTableFieldMapper.delete(new LambdaQueryWrapper<DatasetTableFieldEntity>()
                .eq(DatasetTableFieldEntity::getDatasetId, datasetId)
        );
        // The calculated fields were read before the delete, and the delete clears every field row
        // of the dataset, not only those of this table. Only the submitted columns and those saved
        // calculated fields come back.
        List<DatasetTableFieldEntity> fields = new ArrayList<>();
        for (FeignQuickTableFieldDTO column : data.getColumns()) {
            DatasetTableFieldEntity field = new DatasetTableFieldEntity();
            // Every field gets a new snowflake id, so ids held in worksheet columns go stale.
            // updateWorksheetColumnIds repairs them by alias.
            field.setId(IdGenerator.generateSnowFlakeId());
            field.setDatasetId(datasetId);
            field.setTableId(datasetTable.getId());
            field.setFieldName(column.getFieldName());
            field.setFieldType(column.getDataType());
            field.setAlias(column.getFieldAlias());
            // The implicit alias is simply the display alias, with no suffix added.
            field.setImplicitAlias(column.getFieldAlias());
            field.setDataType(column.getConvertDataType());
            field.setTableName(datasetTable.getTableName());
            field.setChecked(BooleanEnum.YES.getValue());
            field.setComment(column.getFieldComment());
            fields.add(field);
        }

        //　计算字段也需要保存
        if (!calculateFields.isEmpty()) {
            calculateFields.forEach(calculateField -> {
                // The calculated fields are re-inserted as new rows with new ids. Worksheets that
                // referenced them are remapped by alias along with the plain fields.
                calculateField.setId(IdGenerator.generateSnowFlakeId());
            });
            fields.addAll(calculateFields);
        }

        // Skips the batch save when there are no submitted columns and no calculated fields.
        if (!fields.isEmpty()) {
            datasetTableFieldService.saveBatch(fields);
        }

        // 二、保存工作表
        WorksheetAddDTO worksheetSaveParam = new WorksheetAddDTO();
        worksheetSaveParam.setName(data.getName());
        worksheetSaveParam.setPid(data.getPid());
        worksheetSaveParam.setDatasetId(datasetId);
        worksheetSaveParam.setDatasourceId(data.getDatasourceId());
        // The new worksheet always starts unpublished, whatever the request says.
        worksheetSaveParam.setStatus(PublishStatusEnum.NO_PUBLISH.getStatus());
        worksheetSaveParam.setDescription(data.getDescription());

        // 已关联该数据集的工作表列中，alias与新字段alias相同的，将columnId更新为新字段的id
        updateWorksheetColumnIds(fields, datasetId);

        // The remap above runs before this insert, so it touches only the worksheets that already
        // existed on the dataset.
        return this.worksheetService.addWorksheet(worksheetSaveParam);
    }

    /**
     * Points the columnId of each worksheet column at the new field id with the same alias. When
     * two new fields share an alias, the later one wins: aliases [a, b, a] map a to the third
     * field and b to the second.
     */
    private void updateWorksheetColumnIds(List<DatasetTableFieldEntity> fields, Long datasetId) {
        // 按alias建立字段映射，alias重复时取后者
        Map<String, DatasetTableFieldEntity> fieldMap = fields.stream()
                .collect(Collectors.toMap(
                        DatasetTableFieldEntity::getAlias,
                        Function.identity(),
                        (existing, replacement) -> replacement
                ));


        // 获取与datasetId关联且列不为空的工作表
        List<WorksheetEntity> worksheets = worksheetMapper.selectList(new LambdaQueryWrapper<WorksheetEntity>()
                .select(WorksheetEntity::getId, WorksheetEntity::getColumns)
                .eq(WorksheetEntity::getDatasetId, datasetId)
                .ne(WorksheetEntity::getColumns, "[]")
        );

        // Returns early so that no empty batch update is issued when no worksheet of the dataset
        // has columns.
        if (worksheets.isEmpty()) {
            return;
        }

        // 遍历每个工作表
        for (WorksheetEntity worksheet : worksheets) {
            // 获取工作表的columns
            JSONArray columns = worksheet.getColumns();

            // 遍历columns中的每个对象
            for (int i = 0; i < columns.size(); i++) {
                // Each column object is edited in place within the worksheet's columns array. Only
                // id and columns were selected, so the final updateBatchById writes back just
                // those columns.
                JSONObject column = columns.getJSONObject(i);
                // A column whose alias matches no new field keeps its old columnId.
                String alias = column.getString("alias");

                // 检查alias是否在fieldMap中
                if (fieldMap.containsKey(alias)) {
                    DatasetTableFieldEntity matchedTableField = fieldMap.get(alias);
                    // 将columnId设置为alias对应id
                    column.put("columnId", matchedTableField.getId());
                }
            }
        }

        // 更新所有修改后的工作表
        worksheetService.updateBatchById(worksheets);
    }

    private List<DatasetCanvasSelectFieldDTO> buildSelectFields(List<FeignQuickTableFieldDTO> tableColumns) {
        List<DatasetCanvasSelectFieldDTO> selectFields = new ArrayList<>();
        int i = 1;
        for (FeignQuickTableFieldDTO tableColumn : tableColumns) {
            DatasetCanvasSelectFieldDTO selectField = new DatasetCanvasSelectFieldDTO();
            selectField.setName(tableColumn.getFieldName());
            selectField.setType(tableColumn.getDataType());
            selectField.setDataType(tableColumn.getConvertDataType());
            selectField.setAlias(tableColumn.getFieldAlias());
            selectField.setImplicitAlias(tableColumn.getFieldAlias() + "_" + i);
            selectField.setComment(tableColumn.getFieldComment());
            selectFields.add(selectField);
            i++;
        }
        return selectFields;
    }

    private List<DatasetCanvasColumnDTO> buildColumns(List<FeignQuickTableFieldDTO> tableColumns, String tableIdId) {
        List<DatasetCanvasColumnDTO> columns = new ArrayList<>();
        int i = 1;
        for (FeignQuickTableFieldDTO tableColumn : tableColumns) {
            DatasetCanvasColumnDTO column = new DatasetCanvasColumnDTO();
            column.setTableId(tableIdId);
            column.setColumnName(tableColumn.getFieldName());
            column.setColumnAlias(tableColumn.getFieldAlias());
            column.setColumnDataType(tableColumn.getDataType());
            column.setImplicitAlias(tableColumn.getFieldAlias() + "_" + i);
            column.setDataType(tableColumn.getConvertDataType());
            column.setComment(tableColumn.getFieldComment());
            columns.add(column);
            i++;
        }
        return columns;
    }

    private DatasetCanvasBasicInfoDTO buildBasicInfo(Long catalogId, Long datasetId, Long datasourceId) {
        return new DatasetCanvasBasicInfoDTO()
                .setCatalogId(catalogId)
                .setDatasetId(datasetId)
                .setDatasourceId(datasourceId);
    }

    private List<DatasetCanvasDatatableDTO> buildDatatables(FeignQuickCreateFileWorksheetDTO data, List<DatasetCanvasSelectFieldDTO> selectFields) {
        DatasetCanvasDatatableDTO datasetCanvasDatatable = new DatasetCanvasDatatableDTO();
        datasetCanvasDatatable.setName(data.getSheetName());
        datasetCanvasDatatable.setAlias(data.getSheetName());
        datasetCanvasDatatable.setDatasourceId(data.getDatasourceId());
        datasetCanvasDatatable.setSchemaName(data.getFileName());
        String tableIdId = data.getDatasourceId() + "-" + data.getFileName() + "-" + data.getSheetName() + "-0";
        datasetCanvasDatatable.setTableId(tableIdId);
        datasetCanvasDatatable.setCoordinateX(214.0);
        datasetCanvasDatatable.setCoordinateY(688.0);
        datasetCanvasDatatable.setSelectFields(selectFields);
        return List.of(datasetCanvasDatatable);
    }
}
