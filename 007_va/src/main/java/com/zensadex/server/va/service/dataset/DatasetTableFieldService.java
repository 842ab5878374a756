/*
 * Reads, stores and validates the field rows of datasets. Column lists for the dataset canvas come
 * from three live sources: JDBC metadata for a table, a sample run of an encrypted DSL query, or a
 * parsed Excel/CSV file. On canvas save, saveTableFieldBatch replaces all of a dataset's field
 * rows, and handleFields later reads them back into canvas column and select-field VOs. The
 * Excel/CSV quick-config methods replace the fields of a dataset's first table. Calculated fields
 * are field rows marked by calculationFlag; their formulas are parsed and type-checked against the
 * dataset's fields before each create or update, and update and delete publish a
 * CalculatedFieldChangeEvent.
 */
package com.zensadex.server.va.service.dataset;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.zensadex.jdbc.plugin.common.enums.GeneralFieldTypeEnum;
import com.zensadex.jdbc.plugin.common.exception.JdbcException;
import com.zensadex.jdbc.plugin.common.handler.ColumnMetaDataContextHolder;
import com.zensadex.jdbc.plugin.common.model.meta.ColumnMeta;
import com.zensadex.jdbc.plugin.common.model.meta.ColumnMetaInfo;
import com.zensadex.jdbc.plugin.common.utils.JdbcResourceUtils;
import com.zensadex.jdbc.plugin.core.api.FieldTypeConverterService;
import com.zensadex.jdbc.plugin.core.api.IExecutorService;
import com.zensadex.jdbc.plugin.core.api.IMetaDataService;
import com.zensadex.jdbc.plugin.pool.model.BaseConnectionInfo;
import com.zensadex.server.va.dto.dataset.CalculatedFieldAddDTO;
import com.zensadex.server.va.dto.dataset.CalculatedFieldUpdateDTO;
import com.zensadex.server.va.dto.dataset.CalculationCheckDTO;
import com.zensadex.server.va.dto.dataset.DatasetCanvasColumnDTO;
import com.zensadex.server.va.dto.dataset.DatasetCanvasDatatableDTO;
import com.zensadex.server.va.dto.dataset.DatasetCanvasSaveDTO;
import com.zensadex.server.va.dto.dataset.DatasetCanvasSelectFieldDTO;
import com.zensadex.server.va.dto.dataset.QuickTableFieldInfoDTO;
import com.zensadex.server.va.entity.DatasetEntity;
import com.zensadex.server.va.entity.DatasetTableEntity;
import com.zensadex.server.va.entity.DatasetTableFieldEntity;
import com.zensadex.server.va.entity.DsDatasourceEntity;
import com.zensadex.server.va.enums.DatasetDataTypeEnum;
import com.zensadex.server.va.event.CalculatedFieldChangeEvent;
import com.zensadex.server.va.mapper.DatasetMapper;
import com.zensadex.server.va.mapper.DatasetTableFieldMapper;
import com.zensadex.server.va.mapper.DatasetTableMapper;
import com.zensadex.server.va.service.ExcelCsvFileService;
import com.zensadex.server.va.service.ds.DsBuildDatabaseService;
import com.zensadex.server.va.service.ds.DsDatasourceService;
import com.zensadex.server.va.service.worksheet.vchart.common.CalculatedFieldService;
import com.zensadex.server.va.utils.FileUtils;
import com.zensadex.server.va.utils.JdbcPluginUtils;
import com.zensadex.server.va.utils.SqlSplitterUtils;
import com.zensadex.server.va.vo.dataset.DatasetCanvasColumnVO;
import com.zensadex.server.va.vo.dataset.DatasetCanvasInfoVO;
import com.zensadex.server.va.vo.dataset.DatasetCanvasSelectFieldVO;
import com.zensadex.server.va.vo.dataset.DatasetDslInfoVO;
import com.zensadex.server.va.vo.dataset.TableContextBinding;
import com.zensadex.server.va.vo.dataset.field.CalculatedFieldVO;
import com.zensadex.server.va.vo.dataset.field.DatasetCanvasFieldsVO;
import com.zensadex.server.va.vo.dataset.field.GetDataSetTableFieldVO;
import com.zensadex.service.va.dto.dataset.FeignQuickTableFieldDTO;
import com.zensadex.service.va.dto.dataset.FeignQuickTableFieldInfoDTO;
import com.zensadex.service.va.vo.dataset.FeignDatasetCanvasFieldsVO;
import com.zensadex.starter.common.enums.BooleanEnum;
import com.zensadex.starter.common.enums.CheckedTypeEnum;
import com.zensadex.starter.common.exception.BusinessException;
import com.zensadex.starter.common.util.AesUtils;
import com.zensadex.starter.i18n.service.I18nSource;
import com.zensadex.starter.mybatisplus.service.BaseService;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.visitor.StringVisitor;
import com.zensadex.tools.calcite.engine.ast.visitor.TypeChecker;
import com.zensadex.tools.calcite.engine.parser.CalculationType;
import com.zensadex.tools.calcite.engine.sql.SqlQueryContext;
import com.zensadex.tools.calcite.engine.sql.tool.AntlrUtil;
import com.zensadex.tools.sqlparser.model.DslFieldInfo;
import com.zensadex.tools.sqlparser.model.DslParseResult;
import com.zensadex.tools.sqlparser.service.SqlParser;
import com.zensadex.tools.sqlparser.service.impl.JSqlParserImpl;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 数据集字段 服务实现
 *
 */
@Service
public class DatasetTableFieldService extends BaseService<DatasetTableFieldMapper, DatasetTableFieldEntity> implements IService<DatasetTableFieldEntity> {
    /**
     * Used only by the private checkCalculationFormula, to log the parsed formula as text.
     */
    private static final Logger log = LoggerFactory.getLogger(DatasetTableFieldService.class);

    /**
     * Serves the custom joined and paged queries, and the typed selectList/selectById calls,
     * alongside the CRUD methods inherited from BaseService.
     */
    private final DatasetTableFieldMapper datasetTableFieldMapper;

    /**
     * Builds connection info for getCanvasFields; getDslFields uses the separately injected
     * buildDatabaseService of the same type.
     */
    private final DsBuildDatabaseService databaseService;
    
    /**
     * Checks that a datasource exists and tells whether it is Excel/CSV-backed, which decides how
     * getCanvasFields reads columns.
     */
    private final DsDatasourceService datasourceService;
    
    /**
     * Builds the connection info that getDslFields uses to run the DSL query.
     */
    private final DsBuildDatabaseService buildDatabaseService;
    
    private final DatasetMapper datasetMapper;

    private final DatasetTableMapper datasetTableMapper;

    /**
     * Publishes CalculatedFieldChangeEvent after a calculated field is updated or deleted.
     */
    private final ApplicationEventPublisher eventPublisher;
    
    /**
     * Resolves the message keys used by the calculated-field methods; the other methods throw
     * literal messages instead.
     */
    private final I18nSource i18nSource;

    /**
     * Reads column definitions from uploaded Excel/CSV files for getCanvasFields.
     */
    private final ExcelCsvFileService excelCsvFileService;
    
    /**
     * 根据数据源id、schema和表名获取该表的字段数据
     *
     * @param datasourceId
     * @param schema
     * @param tableName
     * @return
     
     */
    public List<DatasetCanvasFieldsVO> getCanvasFields(Long datasourceId, String schema, String tableName) throws Exception {
    	// Existence is checked first, so a missing datasource fails with a business message before
    	// any connection is attempted.
    	boolean datasourceExist = datasourceService.exists(
				new LambdaQueryWrapper<DsDatasourceEntity>()
					.eq(DsDatasourceEntity::getId, datasourceId)
			);
		if(!datasourceExist) {
			throw new BusinessException("数据源不存在或已被删除");
		}
		// Excel/CSV 数据源的字段从文件读取：schema 为文件名，tableName 为 sheet
		if (datasourceService.isExcelCsv(datasourceId)) {
			// File fields are mapped one to one, with the field name also serving as the initial
			// alias; no JDBC connection is opened on this path.
			return excelCsvFileService.getExcelCsvFields(datasourceId, schema, tableName).stream().map(field -> {
				DatasetCanvasFieldsVO convertField = new DatasetCanvasFieldsVO();
				convertField.setFieldName(field.getName());
				convertField.setFieldAlias(field.getName());
				convertField.setConvertDataType(field.getConvertDataType());
				convertField.setDataType(field.getType());
				convertField.setFieldComment(field.getComment());
				return convertField;
			}).toList();
		}
    	List<DatasetCanvasFieldsVO> convertFields = new ArrayList<>();
    	Connection conn = null;
    	try {
    		// The schema is passed into the connection info, so the metadata and converter
    		// services below are bound to that schema.
    		BaseConnectionInfo datasourceInfo = databaseService.buildBaseIConnection(datasourceId, schema);
    		if(datasourceInfo == null) {
    			throw new BusinessException("构建连接信息异常");
    		}
    		conn = JdbcPluginUtils.getConnection(datasourceInfo);
    		if (conn == null) {
    			throw new BusinessException("获取数据库连接失败");
    		}
    		// The converter maps vendor type names to the platform's general type codes; both
    		// services are looked up by dbType over the same open connection.
    		Optional<FieldTypeConverterService> fieldTypeConverterService = JdbcPluginUtils.getService(datasourceInfo.dbType, FieldTypeConverterService.class, conn, datasourceInfo.database, datasourceInfo.getSchema());
            if(fieldTypeConverterService.isEmpty()) {
            	throw new BusinessException("数据源类型不支持该服务");
            }
            Optional<IMetaDataService> metaDataService = JdbcPluginUtils.getService(datasourceInfo.dbType, IMetaDataService.class, conn, datasourceInfo.database, datasourceInfo.getSchema());
            if (metaDataService.isEmpty()) {
                throw new BusinessException("数据源类型不支持该服务");
            }
            // Columns are read from the plugin's metadata service for the one named table, in the
            // order that service returns them.
            List<ColumnMeta> columnMetas = metaDataService.get().getColumns(tableName);
            for (ColumnMeta item : columnMetas) {
                DatasetCanvasFieldsVO convertField = new DatasetCanvasFieldsVO();
                convertField.setFieldName(item.getColumnName());
                convertField.setFieldAlias(item.getColumnName());
                // When the converter does not recognise a type name it returns null, and
                // convertDataType is then left unset rather than defaulted.
                GeneralFieldTypeEnum fieldTypeEnum = fieldTypeConverterService.get().convert(item.getTypeName());
                if (fieldTypeEnum != null) {
                    convertField.setConvertDataType(fieldTypeEnum.getCode());
                }
                convertField.setDataType(item.getTypeName());
                // A null remark becomes an empty string, so clients always get a non-null comment
                // on this path.
                convertField.setFieldComment(item.getRemarks() != null ? item.getRemarks() : "");
                convertFields.add(convertField);
            }
			return convertFields;
    	} catch(Exception e) {
    		// Every failure, including the BusinessExceptions thrown above, is wrapped in a plain
    		// Exception, so callers see the original error only as its cause.
    		throw new Exception(e);
    	} finally {
    		// Runs on success and on failure; conn is still null here if building the connection
    		// info or opening the connection failed.
    		JdbcResourceUtils.closeConnection(conn);
		}
    }
    
    /**
     * 通过 DSL 获取字段数据
     *
     * @param sql
     * @param datasourceId
     * @return
     */
    public List<DatasetCanvasFieldsVO> getDslFields(String sql, Long datasourceId, String schema) throws Exception {
    	// The DSL text arrives encrypted. Any decryption failure is replaced by a generic business
    	// message and the original cause is dropped.
    	try {
    		sql = AesUtils.decrypt(sql);
        } catch (Exception e) {
            throw new BusinessException("解密数据失败");
        }
    	SqlParser sqlParser = JSqlParserImpl.getInstance();
        // The parser runs on the decrypted text before comments are stripped. A failed parse or a
        // null field list aborts; an empty list is allowed and falls through to the star handling
        // below.
        DslParseResult dslParseResult = sqlParser.parseDsl(sql, true);
        if (!dslParseResult.isSuccess() || dslParseResult.getFields() == null) {
        	throw new BusinessException("DSL解析失败");
        }
        BaseConnectionInfo baseConnection;
        try {
			// Errors while building connection info are collapsed into one message; a null result
			// is not checked here and fails later at getConnection.
			baseConnection = buildDatabaseService.buildBaseIConnection(datasourceId, schema);
		} catch (Exception e) {
			throw new BusinessException("数据源获取失败");
		}
        Connection conn = null;
		try {
			conn = JdbcPluginUtils.getConnection(baseConnection);
	        if(conn == null) {
	        	throw new BusinessException("获取数据库连接失败");
	        }
	        Optional<IExecutorService> service = JdbcPluginUtils.getService(baseConnection.getDbType(), IExecutorService.class, conn, baseConnection.getDatabase(), baseConnection.getSchema());
	        if(service.isEmpty()) {
	        	// JdbcException is not caught in this method and reaches the caller as is.
	        	throw new JdbcException("数据源类型不支持该服务");
	        }
	        
	        // Comments are removed only for execution and for the asterisk test below; the parsed
	        // field list above came from the text with comments still in it.
	        sql = SqlSplitterUtils.removeComments(sql);
	        Object execData;
	        try {
	        	execData = service.get().execute(sql);
			} catch (Exception e) {
				// Execution errors are reduced to the message of the underlying service cause and
				// rethrown as a business error.
				throw new BusinessException(JdbcPluginUtils.serviceCause(e).getMessage());
			}
	        List<LinkedHashMap<String, Object>> tempData = null;
				if(execData != null) {
					// The executor result is cast without checking, on the assumption that a query
					// returns rows as ordered column-name-to-value maps.
					tempData = (List<LinkedHashMap<String, Object>>) execData;
				}
	        // Only the first row is kept, as a sample whose keys give the result columns; with no
	        // rows an empty map is used.
	        LinkedHashMap<String, Object> firstLineData = (!CollectionUtils.isEmpty(tempData)) ? tempData.getFirst() : new LinkedHashMap<>();
	        // Column metadata is read from the context holder after the statement has run; if the
	        // holder returns null, an empty map is used and the type helpers fall back to VARCHAR
	        // and STRING.
	        Map<String, ColumnMetaInfo> columnMeta = Optional.ofNullable(ColumnMetaDataContextHolder.getColumnMeta()).orElse(new HashMap<>());
	        List<DslFieldInfo> fields = dslParseResult.getFields();
	        /*sql中含有*时*/
	        if(CollectionUtils.isEmpty(fields) || sql.contains("*")){
            return getSelectStarFields(firstLineData, columnMeta);
	        }
	        // Otherwise each parsed select item keeps its own name, alias and comment; only the
	        // types are looked up in the metadata.
	        return fields.stream().map(dslField -> getDatasetCanvasFieldsVO(dslField.getName(), dslField.getAlias(), dslField.getComment(), columnMeta)).toList();
		} finally {
			JdbcResourceUtils.closeConnection(conn);
		}
    }

    /**
     * 根据数据集id获取字段列表
     *
     * @param pageInfo 分页信息
     * @param datasetId 数据集id
     * @return
     */
    public IPage<GetDataSetTableFieldVO> getDatasetFieldsByPage(Page<GetDataSetTableFieldVO> pageInfo, Long datasetId) {
        // The mapper applies pageInfo to its query and fills in the page's records and totals.
        return datasetTableFieldMapper.getDatasetFieldsByPage(pageInfo, datasetId);
    }


    /**
     * 根据数据集id获取字段列表
     *
     * @param datasetId 数据集id
     * @return 字段列表信息
     */
    public List<GetDataSetTableFieldVO> getDatasetFields(Long datasetId) {
        // Passes the current user's id from BaseService together with the dataset id, so the
        // mapper query can scope results by user.
        return datasetTableFieldMapper.getDatasetFields(datasetId,getUserId());
    }

    /**
     * Unpacks the canvas save request and delegates to the four-argument overload.
     */
    public boolean saveTableFieldBatch(DatasetCanvasSaveDTO canvasSaveParam, Map<String, DatasetTableEntity> tableIdMap) throws BusinessException {
        return saveTableFieldBatch(canvasSaveParam.getBasicInfo().getDatasetId(), canvasSaveParam.getDatatables(),
                canvasSaveParam.getColumns(), tableIdMap);
    }

    /**
     * Replaces every field row of the dataset. tableIdMap maps each canvas-side table id to its
     * saved DatasetTableEntity, whose database id and name go on the new rows.
     */
    public boolean saveTableFieldBatch(Long datasetId, List<DatasetCanvasDatatableDTO> datatables,
                                        List<DatasetCanvasColumnDTO> columns, Map<String, DatasetTableEntity> tableIdMap) throws BusinessException {
        /*先进行表关联字段的更新*/
        boolean tableFieldExists = exists(
                new LambdaQueryWrapper<DatasetTableFieldEntity>()
                        .eq(DatasetTableFieldEntity::getDatasetId, datasetId)
        );
        // Existing rows are deleted before the rebuild so the saved set is exactly the current
        // columns; a failed delete aborts before anything is inserted.
        if (tableFieldExists) {
            boolean remove = remove(new LambdaQueryWrapper<DatasetTableFieldEntity>().eq(DatasetTableFieldEntity::getDatasetId, datasetId));
            if (!remove) {
                throw new BusinessException("更新关联字段失败");
            }
        }
        // 按表id整理已选字段名，便于查找
        Map<String, Set<String>> tableFieldsMap = datatables.stream()
                .collect(Collectors.toMap(
                        DatasetCanvasDatatableDTO::getTableId,
                        datatable -> datatable.getSelectFields().stream()
                                .map(DatasetCanvasSelectFieldDTO::getName)
                                .collect(Collectors.toSet())
                ));
        /*重新构建关联字段并批量保存*/
        List<DatasetTableFieldEntity> fieldBatch = new ArrayList<>();
        // Each submitted column becomes one row, whether selected or not; only the checked flag
        // records the selection.
        for (DatasetCanvasColumnDTO column : columns) {
            String tableId = column.getTableId();
            DatasetTableEntity tableToSave = tableIdMap.get(tableId);
            if (tableToSave == null) {
                // A column that points to a table missing from tableIdMap aborts the save, even
                // though the earlier delete has already run.
                throw new BusinessException("关联数据表不存在");
            }

            DatasetTableFieldEntity fieldToSave = new DatasetTableFieldEntity();
            fieldToSave.setDatasetId(datasetId);
            // The stored tableId is the database id of the saved table, not the canvas-side id
            // held in column.getTableId().
            fieldToSave.setTableId(tableToSave.getId());
            fieldToSave.setFieldName(column.getColumnName());
            fieldToSave.setFieldType(column.getColumnDataType());
            fieldToSave.setDataType(column.getDataType());
            fieldToSave.setAlias(column.getColumnAlias());
            fieldToSave.setImplicitAlias(column.getImplicitAlias());
            fieldToSave.setTableName(tableToSave.getTableName());
            fieldToSave.setComment(column.getComment() != null ? column.getComment() : "");
            // For example, if table t1 selects {id, name} and its columns are id, name and age,
            // then id and name are saved CHECKED and age UNCHECKED.
            fieldToSave.setChecked(tableFieldsMap.getOrDefault(tableId, Collections.emptySet())
                    .contains(column.getColumnName())
                    ? CheckedTypeEnum.CHECKED.getValue() : CheckedTypeEnum.UNCHECKED.getValue());
            fieldBatch.add(fieldToSave);
        }
        // All rows are inserted in one batch call; a false result is turned into a business
        // exception.
        boolean fieldBatchSaved = saveBatch(fieldBatch);
        if (!fieldBatchSaved) {
            throw new BusinessException("保存字段信息失败");
        }
        return true;
    }
    
    /**
     * 封装字段信息并设置到columns中
     * 
     * @param datasetId
     * @param canvasInfo
     * @param tableContextMap
     */
	public void processFields(Long datasetId, DatasetCanvasInfoVO canvasInfo, 
			Map<Long, TableContextBinding> tableContextMap) {
		// The columns list in canvasInfo is filled in place by handleFields, so it must be
		// non-null and mutable.
		List<DatasetCanvasColumnVO> columns = canvasInfo.getColumns();
		handleFields(datasetId, tableContextMap, columns);
    }
	
	/**
     * 封装字段信息并设置到columns中
     * 
     * @param datasetId
     * @param dslInfo
     * @param tableContextMap
     */
	public void processDslFields(Long datasetId, DatasetDslInfoVO dslInfo, 
			Map<Long, TableContextBinding> tableContextMap) {
		// Same as processFields, but fills the column list of a DSL-based dataset.
		List<DatasetCanvasColumnVO> columns = dslInfo.getColumns();
		handleFields(datasetId, tableContextMap, columns);
    }
    
    

    /**
     * <p>查询sql不存在字段时处理</p>
     * @param firstLineData
     * @param columnMeta
     * @return List<DatasetCanvasFieldsVO>
     */
    private List<DatasetCanvasFieldsVO> getSelectStarFields(LinkedHashMap<String, Object> firstLineData,
                                                            Map<String, ColumnMetaInfo> columnMeta) {
        // When the query returned a row, its keys, in result order, serve as the name, alias and
        // comment of each field.
        if(!CollectionUtils.isEmpty(firstLineData)) {
            return firstLineData.keySet().stream().map(fieldName -> getDatasetCanvasFieldsVO(fieldName, fieldName, fieldName, columnMeta)).toList();
        }
        // Without a sample row, the metadata keys are used instead; when both are empty, the
        // result is an empty list.
        return columnMeta.keySet().stream().map((columnMetaInfo) -> getDatasetCanvasFieldsVO(columnMetaInfo, columnMetaInfo, columnMetaInfo, columnMeta)).toList();
    }

    /**
     * <p>构建canvas字段对象</p>
     * @param fieldName
     * @param alias
     * @param comment
     * @param columnMeta
     * @return DatasetCanvasFieldsVO
     */
    private DatasetCanvasFieldsVO getDatasetCanvasFieldsVO(String fieldName, String alias, String comment, Map<String, ColumnMetaInfo> columnMeta) {
        // Both the general type code and the type name are looked up by field name first and by
        // alias second.
        DatasetCanvasFieldsVO convertField = new DatasetCanvasFieldsVO();
        convertField.setFieldName(fieldName);
        convertField.setFieldAlias(alias);
        convertField.setConvertDataType(this.determineDataType(columnMeta, fieldName, alias));
        convertField.setDataType(this.determineFieldType(columnMeta, fieldName, alias));
        convertField.setFieldComment(comment);
        return convertField;
    }

    /**
     * <p>确定字段类型，默认VARCHAR</p>
     * @param columnMeta
     * @param name
     * @param alias
     * @return String
     */
    private String determineFieldType(Map<String, ColumnMetaInfo> columnMeta, String name, String alias) {
        // VARCHAR is the fallback when there is no metadata, no entry under the name or the alias,
        // or an entry without a column type.
        String defaultTypeName = "VARCHAR";
        if(CollectionUtils.isEmpty(columnMeta)) {
            return defaultTypeName;
        }
        ColumnMetaInfo columnMetaInfo = columnMeta.get(name);
        // Lookup by alias is tried only when the name misses; for example, name "u.id" with alias
        // "id" finds metadata stored under "id".
        if(columnMetaInfo == null && alias != null) {
            columnMetaInfo = columnMeta.get(alias);
        }
        if(columnMetaInfo == null) {
            return defaultTypeName;
        }
        return Optional.ofNullable(columnMetaInfo.getColumnType()).orElse(defaultTypeName);
    }

    /**
     * <p>通过columnValue确认字段dataType</p>
     * @param columnMeta
     * @param name
     * @param alias
     * @return Integer
     */
    Integer determineDataType(Map<String, ColumnMetaInfo> columnMeta, String name, String alias){
        // The general type is inferred from the Java class of the sample value held in the column
        // metadata, not from the database type name.
        if(CollectionUtils.isEmpty(columnMeta)) {
            return DatasetDataTypeEnum.STRING.getValue();
        }
        ColumnMetaInfo columnMetaInfo = columnMeta.get(name);
        if(columnMetaInfo == null && alias != null) {
            columnMetaInfo = columnMeta.get(alias);
        }
        // A missing entry or a null sample value leaves the result as STRING.
        if(columnMetaInfo != null && columnMetaInfo.getColumnValue() != null){
            if(!(columnMetaInfo.getColumnValue() instanceof String)) {
                // Number subclasses map to NUMBER, and every other non-String class maps to
                // DATETIME; so a Boolean or byte[] sample is classified as DATETIME too.
                if (columnMetaInfo.getColumnValue() instanceof Number) {
                    return DatasetDataTypeEnum.NUMBER.getValue();
                } else {
                    return DatasetDataTypeEnum.DATETIME.getValue();
                }
            }
        }
        return DatasetDataTypeEnum.STRING.getValue();
    }

	/**
	 * Loads the dataset's saved field rows and rebuilds the canvas structures from them. Every row
	 * whose table appears in tableContextMap becomes a column, and checked rows are also added to
	 * that table's select fields. Both lists are changed in place.
	 */
	private void handleFields(Long datasetId, 
			Map<Long, TableContextBinding> tableContextMap, 
			List<DatasetCanvasColumnVO> columns) {
		// Only the columns the rebuild needs are selected; the rows are not filtered by
		// calculation flag, so checked calculated fields are included too.
		List<DatasetTableFieldEntity> fields = list(new LambdaQueryWrapper<DatasetTableFieldEntity>()
				.eq(DatasetTableFieldEntity::getDatasetId, datasetId)
				.select(DatasetTableFieldEntity::getFieldName, DatasetTableFieldEntity::getFieldType,
						DatasetTableFieldEntity::getDataType, DatasetTableFieldEntity::getComment, DatasetTableFieldEntity::getAlias,
						DatasetTableFieldEntity::getChecked, DatasetTableFieldEntity::getTableId, DatasetTableFieldEntity::getImplicitAlias));
		// With no stored fields, the caller's lists are left unchanged.
		if(CollectionUtils.isEmpty(fields)) {
			return ;
		}
		fields.forEach(field -> {
			// tableContextMap is keyed by the database table id stored on the row; rows whose
			// table has no context are skipped without notice.
			TableContextBinding ctx = tableContextMap.get(field.getTableId());
			if(ctx != null) {
				// The comparison puts the constant first, so a null checked value just counts as
				// unchecked.
				if(CheckedTypeEnum.CHECKED.getValue()
						.equals(field.getChecked())) {
					DatasetCanvasSelectFieldVO selectField = new DatasetCanvasSelectFieldVO();
					selectField.setName(field.getFieldName());
					selectField.setType(field.getFieldType());
					selectField.setDataType(field.getDataType());
					selectField.setComment(field.getComment());
					selectField.setAlias(field.getAlias());
					selectField.setImplicitAlias(field.getImplicitAlias());
					selectField.setChecked(field.getChecked());
					ctx.getDatatable().getSelectFields().add(selectField);
				}
								
				DatasetCanvasColumnVO column = new DatasetCanvasColumnVO();
				column.setColumnName(field.getFieldName());
				column.setColumnAlias(field.getAlias());
				column.setImplicitAlias(field.getImplicitAlias());
				column.setColumnDataType(field.getFieldType());
				column.setDataType(field.getDataType());
				column.setComment(field.getComment());
				// The column gets the canvas-side table id from the context, which reverses the id
				// mapping done in saveTableFieldBatch.
				column.setTableId(ctx.getDatatable().getTableId());
				column.setChecked(field.getChecked());
				columns.add(column);
			}
		});
	}
	
	/**
	 * Replaces the fields of a dataset's first linked table with the submitted columns; the
	 * dataset is named directly by id.
	 */
	public Boolean quickExcelCsvTableFieldConfig(FeignQuickTableFieldInfoDTO data) throws BusinessException {
		// 判断工作簿数据集是否存在
		boolean datasetExists = datasetMapper.exists(
			new LambdaQueryWrapper<DatasetEntity>()
				.eq(DatasetEntity::getId, data.getDatasetId())
		);
		if (!datasetExists) {
			throw new BusinessException("数据集不存在");
		}
		List<DatasetTableEntity> datasetTables = datasetTableMapper.selectList(new LambdaQueryWrapper<DatasetTableEntity>()
						.select(DatasetTableEntity::getId, DatasetTableEntity::getTableName)
						.eq(DatasetTableEntity::getDatasetId, data.getDatasetId()));
		if (CollectionUtils.isEmpty(datasetTables)) {
			throw new BusinessException("数据集关联表不存在");
		}
		// Only the first linked table is used; deleting by tableId leaves fields of any other
		// table in the dataset untouched.
		DatasetTableEntity datasetTable = datasetTables.getFirst();
		// The result of the delete is not checked. An empty column list therefore clears the
		// table's fields and inserts none.
		remove(new LambdaQueryWrapper<DatasetTableFieldEntity>()
				.eq(DatasetTableFieldEntity::getTableId, datasetTable.getId()));
		
		List<DatasetTableFieldEntity> fields = new ArrayList<>();
		for (FeignQuickTableFieldDTO column : data.getColumns()) {
			DatasetTableFieldEntity field = new DatasetTableFieldEntity();
			field.setDatasetId(data.getDatasetId());
			field.setTableId(datasetTable.getId());
			field.setFieldName(column.getFieldName());
			field.setFieldType(column.getDataType());
			field.setAlias(column.getFieldAlias());
			// The implicit alias is set to the same value as the alias, and every field is stored
			// as checked.
			field.setImplicitAlias(column.getFieldAlias());
			field.setDataType(column.getConvertDataType());
			field.setTableName(datasetTable.getTableName());
			field.setComment(column.getFieldComment());
			field.setChecked(BooleanEnum.YES.getValue());
			fields.add(field);
		}
		if(!fields.isEmpty()) {
			// The batch is skipped when there are no columns; its result is not checked, so the
			// method returns true after any completed run.
			saveBatch(fields);
		}
		return true;
		
	}
	
	/**
	 * Same replacement as the Feign overload, but the dataset is found by datasource id plus sheet
	 * name instead of by dataset id.
	 */
	public Boolean quickExcelCsvTableFieldConfig(QuickTableFieldInfoDTO data) throws BusinessException {
		DatasetEntity dataset = datasetMapper.getDatasetBySheetName(data.getDatasourceId(),
				data.getSheetName());
		if (dataset == null) {
			throw new BusinessException("数据集不存在");
		}
		List<DatasetTableEntity> datasetTables = datasetTableMapper.selectList(new LambdaQueryWrapper<DatasetTableEntity>()
						.select(DatasetTableEntity::getId, DatasetTableEntity::getTableName)
						.eq(DatasetTableEntity::getDatasetId, dataset.getId()));
		if (CollectionUtils.isEmpty(datasetTables)) {
			throw new BusinessException("数据集关联表不存在");
		}
		DatasetTableEntity datasetTable = datasetTables.getFirst();
		remove(new LambdaQueryWrapper<DatasetTableFieldEntity>()
				.eq(DatasetTableFieldEntity::getTableId, datasetTable.getId()));
		
		List<DatasetTableFieldEntity> fields = new ArrayList<>();
		for (FeignQuickTableFieldDTO column : data.getColumns()) {
			DatasetTableFieldEntity field = new DatasetTableFieldEntity();
			field.setDatasetId(dataset.getId());
			field.setTableId(datasetTable.getId());
			field.setFieldName(column.getFieldName());
			field.setFieldType(column.getDataType());
			field.setAlias(column.getFieldAlias());
			field.setImplicitAlias(column.getFieldAlias());
			field.setDataType(column.getConvertDataType());
			field.setTableName(datasetTable.getTableName());
			field.setChecked(BooleanEnum.YES.getValue());
			field.setComment(column.getFieldComment());
			fields.add(field);
		}
		if(!fields.isEmpty()) {
			saveBatch(fields);
		}
		
		return true;
	}
	
	public List<FeignDatasetCanvasFieldsVO> getDatasetTableFields(Long datasourceId, String schema, String tableName) throws BusinessException {
		// For a CSV schema, the file name is used as the lookup key in place of the given table
		// name; for example, schema "sales.csv" with tableName "Sheet1" looks the dataset up by
		// "sales.csv".
		String suffix = FileUtils.getFileSuffix(schema);
		if ("csv".equals(suffix)) {
			tableName = schema;
		}
		DatasetEntity dataset = datasetMapper.getDatasetBySheetName(datasourceId, tableName);
		if (dataset == null) {
			// A missing dataset gives an immutable empty list rather than an error.
			return List.of();
		}
		// Calculated fields are excluded with a not-equal test; under SQL null rules, rows whose
		// calculationFlag is NULL are excluded as well.
		List<DatasetTableFieldEntity> fields = list(new LambdaQueryWrapper<DatasetTableFieldEntity>()
						.eq(DatasetTableFieldEntity::getDatasetId, dataset.getId())
						.ne(DatasetTableFieldEntity::getCalculationFlag, BooleanEnum.YES.getValue()));
		List<FeignDatasetCanvasFieldsVO> result = new ArrayList<>();
		for (DatasetTableFieldEntity item : fields) {
			FeignDatasetCanvasFieldsVO vo = new FeignDatasetCanvasFieldsVO();
			vo.setFieldName(item.getFieldName());
			vo.setFieldAlias(item.getAlias());
			vo.setConvertDataType(item.getDataType());
			// In this VO, convertDataType receives the stored general type code and dataType
			// receives the stored type name.
			vo.setDataType(item.getFieldType());
			vo.setFieldComment(item.getComment());
			result.add(vo);
		}
		return result;
	}
	
	/**
	 * Creates a calculated field on the dataset's first table. The name must be unused on that
	 * table; the stored data type comes from type-checking the formula against the fields of all
	 * the dataset's tables.
	 */
	public Boolean createCalculatedField(CalculatedFieldAddDTO fieldAdd) throws BusinessException {
		DatasetEntity dataset = datasetMapper.selectById(fieldAdd.getDatasetId());
		if (dataset == null) {
			throw new BusinessException("数据集不存在");
		}
		List<DatasetTableEntity> datasetTableList = datasetTableMapper.selectList(new LambdaQueryWrapper<DatasetTableEntity>()
						.select(DatasetTableEntity::getId, DatasetTableEntity::getTableName)
						.eq(DatasetTableEntity::getDatasetId, dataset.getId()));
		if (CollectionUtils.isEmpty(datasetTableList)) {
			throw new BusinessException("数据集关联表不存在");
		}
		// All table ids are gathered because the formula may refer to fields of any linked table,
		// while the new row is attached to the first table only.
		List<Long> tableIds = datasetTableList.stream().map(DatasetTableEntity::getId).collect(Collectors.toList());
		
		DatasetTableEntity datasetTable = datasetTableList.getFirst();
		// The duplicate-name check covers only the first table, which is where calculated fields
		// are attached.
		LambdaQueryWrapper<DatasetTableFieldEntity> query = new LambdaQueryWrapper<DatasetTableFieldEntity>()
						.select(DatasetTableFieldEntity::getFieldName)
						.eq(DatasetTableFieldEntity::getDatasetId, dataset.getId())
						.eq(DatasetTableFieldEntity::getTableId, datasetTable.getId())
						.eq(DatasetTableFieldEntity::getFieldName, fieldAdd.getFieldName());
		List<DatasetTableFieldEntity> datasetTableFieldList = datasetTableFieldMapper.selectList(query);
		if (!CollectionUtils.isEmpty(datasetTableFieldList)) {
			String columnName = datasetTableFieldList.getFirst().getFieldName();
			throw new BusinessException("已经存在列："+columnName);
		}
		
		DatasetTableFieldEntity entity = buildCalculatedColumns(fieldAdd, dataset, datasetTable);

        try {
			// The formula is checked after the entity is built but before anything is saved, so an
			// invalid formula persists nothing.
			CalculationType calculationType = checkCalculationFormula(fieldAdd.getCalculationFormula(), dataset.getId(), tableIds);
			// The inferred type maps onto the dataset type codes: Number becomes NUMBER, Date
			// becomes DATETIME, and every other result becomes STRING.
			switch (calculationType) {
				case Number :
					// 数字
					entity.setDataType(DatasetDataTypeEnum.NUMBER.getValue());
					break;
				case Date :
					// 日期
					entity.setDataType(DatasetDataTypeEnum.DATETIME.getValue());
					break;
				default :
					// 字符
					entity.setDataType(DatasetDataTypeEnum.STRING.getValue());
					break;
			}
		} catch (Exception e) {
			// Parse and type errors are all replaced by one generic message, and the original
			// cause is dropped.
			throw new BusinessException("计算字段公式错误");
		}

		// The save result is ignored, and the method returns true after any save that does not
		// throw.
		save(entity);
		
		return true;
	}
	
	/**
	 * Builds the row with name, alias and implicit alias all equal to the field name. The type
	 * name is fixed at VARCHAR and the row is marked as calculated and checked; the caller sets
	 * dataType from the formula check.
	 */
	private DatasetTableFieldEntity buildCalculatedColumns(CalculatedFieldAddDTO fieldAdd, DatasetEntity dataset, DatasetTableEntity datasetTable) throws BusinessException {
		DatasetTableFieldEntity field = new DatasetTableFieldEntity();
		field.setDatasetId(dataset.getId());
		field.setTableId(datasetTable.getId());
		field.setFieldName(fieldAdd.getFieldName());
		field.setTableName(datasetTable.getTableName());
		field.setChecked(BooleanEnum.YES.getValue());
		field.setAlias(fieldAdd.getFieldName());
		field.setImplicitAlias(fieldAdd.getFieldName());
		field.setCalculationFormula(fieldAdd.getCalculationFormula());
		field.setAdvancedMode(fieldAdd.getAdvancedMode());
		field.setFieldType("VARCHAR");
		field.setComment("");
		field.setCalculationFlag(BooleanEnum.YES.getValue());
		return field;
	}
	
	/**
	 * Validates a formula without saving it and returns the inferred type name in lower case; for
	 * example, Number gives "number" and Date gives "date".
	 */
	public String checkCalculationFormula(CalculationCheckDTO calculationCheck) throws Exception {
		DatasetEntity dataset = datasetMapper.selectById(calculationCheck.getDatasetId());
		if (dataset == null) {
			throw new BusinessException(i18nSource.getMessage("dataset_not_found"));
		}

		// Schema, table name and id are selected; only the ids are passed on to the formula check.
		List<DatasetTableEntity> datasetTableList = datasetTableMapper.selectList(new LambdaQueryWrapper<DatasetTableEntity>()
						.select(DatasetTableEntity::getSchemaName, DatasetTableEntity::getTableName, DatasetTableEntity::getId)
						.eq(DatasetTableEntity::getDatasetId, dataset.getId()));

		if (CollectionUtils.isEmpty(datasetTableList)) {
			throw new BusinessException(i18nSource.getMessage("dataset_not_found"));
		}
		List<Long> tableIds = datasetTableList.stream().map(DatasetTableEntity::getId).collect(Collectors.toList());
		if (tableIds.isEmpty()) {
			throw new BusinessException(i18nSource.getMessage("dataset_not_found"));
		}

		CalculationType type = checkCalculationFormula(calculationCheck.getCalculationFormula(), dataset.getId(), tableIds);

		return type.name().toLowerCase();
	}

	/**
	 * Shared by the check, create and update paths. It builds a query context from the stored
	 * fields of the given tables, parses the formula into an AST against that context, and runs
	 * the TypeChecker visitor to infer the result type. Parse and type errors are thrown to the
	 * caller.
	 */
	private CalculationType checkCalculationFormula(String calculationFormula, Long datasetId, List<Long> datasetTableIds) throws Exception {
		List<DatasetTableFieldEntity> fieldEntityList = datasetTableFieldMapper.getByDatasetIdAndTableId(datasetId, datasetTableIds);
		// The context is built with a null first argument, from the field list alone.
		SqlQueryContext sqlQueryContext = CalculatedFieldService.buildSqlQueryContext(null, fieldEntityList);

		Node ast =
				AntlrUtil.parse(calculationFormula, sqlQueryContext);

		// Logs the AST rendered back to text through StringVisitor, at info level on every check.
		log.info("checkCalculationFormula:{}", new StringVisitor().visit(ast));
		// 类型校验
		TypeChecker typeChecker = new TypeChecker(sqlQueryContext);
		return typeChecker.visit(ast);
	}
	
	/**
	 * Renames a calculated field and/or changes its formula, then type-checks it and saves.
	 * getDatasetTableField supplies the id of the field row.
	 */
	public Boolean updateCalculatedField(CalculatedFieldUpdateDTO fieldUpdate) throws BusinessException {
		DatasetTableFieldEntity datasetTableField = datasetTableFieldMapper.selectById(fieldUpdate.getDatasetTableField());
		if (datasetTableField == null) {
			throw new BusinessException(i18nSource.getMessage("calculated_field_not_exists"));
		}
		// Only an explicit NO flag is rejected, so a row with a null calculationFlag passes; the
		// error reuses the delete message key.
		if (BooleanEnum.NO.getValue().equals(datasetTableField.getCalculationFlag())) {
			throw new BusinessException(i18nSource.getMessage("no_calculated_field_cant_del"));
		}

		// Full table rows are loaded, unlike in createCalculatedField, because datasetId is read
		// from the first table below for the name check, the formula check and the event
		// condition.
		List<DatasetTableEntity> datasetTableList = datasetTableMapper.selectList(new LambdaQueryWrapper<DatasetTableEntity>()
						.eq(DatasetTableEntity::getDatasetId, datasetTableField.getDatasetId()));
		if (CollectionUtils.isEmpty(datasetTableList)) {
			throw new BusinessException(i18nSource.getMessage("dataset_not_found"));
		}
		List<Long> tableIds = datasetTableList.stream().map(DatasetTableEntity::getId).toList();
		// 使用第一个表的名字即可
		DatasetTableEntity datasetTable = datasetTableList.getFirst();
		// The row being updated is excluded by id, so keeping the current name does not count as a
		// clash.
		LambdaQueryWrapper<DatasetTableFieldEntity> query = new LambdaQueryWrapper<DatasetTableFieldEntity>()
				.ne(DatasetTableFieldEntity::getId, datasetTableField.getId())
				.eq(DatasetTableFieldEntity::getDatasetId, datasetTable.getDatasetId())
				.eq(DatasetTableFieldEntity::getTableId, datasetTable.getId())
				.eq(DatasetTableFieldEntity::getFieldName, fieldUpdate.getFieldName());
		List<DatasetTableFieldEntity> datasetTableFieldEntities = datasetTableFieldMapper.selectList(query);
		if (!CollectionUtils.isEmpty(datasetTableFieldEntities)) {
			String columnName = datasetTableFieldEntities.getFirst().getFieldName();
			throw new BusinessException(i18nSource.getMessage("exist_same_name_column") + columnName);
		}
		
		// The entity is changed only in memory here; if the formula check fails, the exception is
		// thrown before updateById and nothing is saved.
		datasetTableField.setCalculationFormula(fieldUpdate.getCalculationFormula());
		datasetTableField.setFieldName(fieldUpdate.getFieldName());
		datasetTableField.setAdvancedMode(fieldUpdate.getAdvancedMode());
		datasetTableField.setAlias(fieldUpdate.getFieldName());
		datasetTableField.setImplicitAlias(fieldUpdate.getFieldName());

		try {
			// The formula is checked against the stored fields of all the dataset's tables, as in
			// createCalculatedField.
			CalculationType calculationType = checkCalculationFormula(fieldUpdate.getCalculationFormula(), datasetTable.getDatasetId(), tableIds);
			switch (calculationType) {
				case Number :
					// 数字
					datasetTableField.setDataType(DatasetDataTypeEnum.NUMBER.getValue());
					break;
				case Date :
					// 日期
					datasetTableField.setDataType(DatasetDataTypeEnum.DATETIME.getValue());
					break;
				default :
					// 字符
					datasetTableField.setDataType(DatasetDataTypeEnum.STRING.getValue());
					break;
			}
		} catch (Exception e) {
			// Every check failure is reported with one localised message; the original exception
			// is dropped.
			throw new BusinessException(i18nSource.getMessage("calculate_formula_error"));
		}

		// 更新后发布计算字段变更事件
		boolean result = updateById(datasetTableField);
		// The event is published only after a successful update and carries true as its last
		// argument; delete passes false.
		if (result && datasetTable.getDatasetId() != null) {
			CalculatedFieldChangeEvent event = new CalculatedFieldChangeEvent(
					this, 
					fieldUpdate.getWorksheetId(), 
					datasetTableField, 
					true
			);
			eventPublisher.publishEvent(event);
		}

		return result;
	}
	
	/**
	 * Loads any field row by id, whether calculated or not, and copies its formula settings into
	 * the VO.
	 */
	public CalculatedFieldVO getCalculatedField(Long datasetTableFieldId) throws BusinessException {
		DatasetTableFieldEntity fieldEntity = datasetTableFieldMapper.selectById(datasetTableFieldId);
		if (fieldEntity == null) {
			throw new BusinessException(i18nSource.getMessage("calculated_field_not_exists"));
		}
		CalculatedFieldVO calculatedFieldVO = new CalculatedFieldVO();
		calculatedFieldVO.setCalculationFormula(fieldEntity.getCalculationFormula());
		calculatedFieldVO.setFieldName(fieldEntity.getFieldName());
		calculatedFieldVO.setAdvancedMode(fieldEntity.getAdvancedMode());
		// The VO's dataType receives the stored type name, which is "VARCHAR" for rows built by
		// buildCalculatedColumns, not the numeric dataType set from the formula check.
		calculatedFieldVO.setDataType(fieldEntity.getFieldType());
		calculatedFieldVO.setDatasetId(fieldEntity.getDatasetId());
		calculatedFieldVO.setTableId(fieldEntity.getTableId());
		calculatedFieldVO.setId(fieldEntity.getId());
		return calculatedFieldVO;
	}
	
	/**
	 * Deletes a calculated field; ordinary fields are refused with the same flag test as in the
	 * update.
	 */
	public Boolean deleteCalculatedField(Long datasetTableFieldId, Long worksheetId) throws BusinessException {
		DatasetTableFieldEntity fieldEntity = datasetTableFieldMapper.selectById(datasetTableFieldId);
		if (fieldEntity == null) {
			throw new BusinessException(i18nSource.getMessage("calculated_field_not_exists"));
		}
		if (BooleanEnum.NO.getValue().equals(fieldEntity.getCalculationFlag())) {
			throw new BusinessException(i18nSource.getMessage("no_calculated_field_cant_del"));
		}
		
		// The row is removed even when worksheetId is null; only the event depends on it.
		boolean result = removeById(datasetTableFieldId);
		// 删除后发布计算字段变更事件
		if (result && worksheetId != null) {
			CalculatedFieldChangeEvent event = new CalculatedFieldChangeEvent(
					this, 
					worksheetId, 
					fieldEntity, 
					false
			);
			eventPublisher.publishEvent(event);
		}
		return result;
	}

	/**
	 * Constructor injection of all nine dependencies, including two separate
	 * DsBuildDatabaseService references.
	 */
	@Autowired
	public DatasetTableFieldService(final DatasetTableFieldMapper datasetTableFieldMapper,
			final DsBuildDatabaseService databaseService, final DsDatasourceService datasourceService,
			final DsBuildDatabaseService buildDatabaseService, final DatasetMapper datasetMapper,
			final DatasetTableMapper datasetTableMapper, final ApplicationEventPublisher eventPublisher,
			final I18nSource i18nSource, final ExcelCsvFileService excelCsvFileService) {
		this.datasetTableFieldMapper = datasetTableFieldMapper;
		this.databaseService = databaseService;
		this.datasourceService = datasourceService;
		this.buildDatabaseService = buildDatabaseService;
		this.datasetMapper = datasetMapper;
		this.datasetTableMapper = datasetTableMapper;
		this.eventPublisher = eventPublisher;
		this.i18nSource = i18nSource;
		this.excelCsvFileService = excelCsvFileService;
	}
}
