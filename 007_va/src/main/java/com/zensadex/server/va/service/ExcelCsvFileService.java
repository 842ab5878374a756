/*
 * Reads column lists and paged rows from Excel or CSV files that are registered as datasources.
 * Both public methods load the datasource, take the excelCsvOptions object from its connect recipe
 * and derive a FileTypeEnum from a file name suffix. uploadToCloud then chooses between an OSS
 * reader factory and a local one, and that factory's adapter does the actual reading.
 * getExcelCsvFields turns adapter fields into FeignTableFieldVO entries, while
 * singleExcelOrCsvTableExecute first checks ownership and that database, schema and sheet match
 * the config, then returns one page of rows. Filters and order-bys are copied into the reader
 * library's request types by two private helpers.
 */
package com.zensadex.server.va.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.zensadex.server.va.dto.sql.QueryFilterDTO;
import com.zensadex.server.va.dto.sql.QueryOrderByDTO;
import com.zensadex.server.va.dto.sql.QuerySqlExecuteDTO;
import com.zensadex.server.va.entity.DsDatasourceEntity;
import com.zensadex.server.va.mapper.DsDatasourceMapper;
import com.zensadex.server.va.props.JdbcPoolProperties;
import com.zensadex.server.va.utils.FileUtils;
import com.zensadex.server.va.vo.ds.DsDatasourceVO;
import com.zensadex.server.va.vo.sql.SqlExecuteResultVO;
import com.zensadex.service.va.vo.FeignTableFieldVO;
import com.zensadex.starter.common.enums.FileTypeEnum;
import com.zensadex.starter.common.exception.BusinessException;
import com.zensadex.starter.common.util.StringUtil;
import com.zensadex.starter.common.web.Result;
import com.zensadex.starter.i18n.service.I18nSource;
import com.zensadex.tools.excelcsv.adapter.FileAdapter;
import com.zensadex.tools.excelcsv.exception.FileException;
import com.zensadex.tools.excelcsv.factory.LocalFileReaderFactory;
import com.zensadex.tools.excelcsv.factory.OssFileReaderFactory;
import com.zensadex.tools.excelcsv.request.ExcelCsvFilter;
import com.zensadex.tools.excelcsv.request.ExcelCsvQueryOrderBy;
import com.zensadex.tools.excelcsv.request.FileReadRequest;
import com.zensadex.tools.excelcsv.result.FieldFieldResult;
import com.zensadex.tools.excelcsv.result.FileReadResult;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.validator.constraints.Range;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExcelCsvFileService {
    /**
     * Supplies the OSS base URL that both methods require, and which is put in front of file names
     * in cloud mode.
     */
    private final JdbcPoolProperties jdbcPoolProperties;
    private final DsDatasourceMapper dsDatasourceMapper;
    private final I18nSource i18nSource;

    /**
     * Field discovery: schema is the file name, used both for its suffix and, in cloud mode, as
     * the path under the OSS base URL, while tableName goes to the adapter unchanged. Every
     * failure here throws FileException, including a missing datasource.
     */
    public List<FeignTableFieldVO> getExcelCsvFields(Long datasourceId, String schema, String tableName) {
        DsDatasourceVO dsDatasourceInfo = dsDatasourceMapper.findByPrimaryKey(datasourceId);
        if (dsDatasourceInfo == null) {
            throw new FileException("数据源不存在");
        }
        JSONObject connectRecipe = dsDatasourceInfo.getConnectRecipe();
        if (null == connectRecipe) {
            throw new FileException("数据库连接配置异常");
        }
        JSONObject excelCsvOptions = connectRecipe.getJSONObject("excelCsvOptions");
        if(null == excelCsvOptions){
            throw new FileException("数据源excelCsvOptions 配置不能为空！");
        }
        Boolean uploadToCloud = excelCsvOptions.getBoolean("uploadToCloud");
        if(null == uploadToCloud){
            throw new FileException("获取uploadToCloud失败！");
        }
        // The suffix comes from schema; a blank result stops here before FileTypeEnum.getFileType
        // is called.
        String suffix = FileUtils.getFileSuffix(schema);
        if (StringUtil.isBlank(suffix)) {
            throw new FileException("获取文件后缀失败！");
        }
        // This is checked before the mode is chosen, so a missing OSS base URL also fails
        // local-file reads.
        if (jdbcPoolProperties.getOssUrl() == null) {
            throw new FileException(i18nSource.getMessage("oss_base_url_exists"));
        }
        FileTypeEnum fileType = FileTypeEnum.getFileType(suffix);
        FileReadRequest request = new FileReadRequest();
        // Field discovery reads page 1 with a page size of 100 and sets no filters or ordering.
        request.setPageNum(1);
        request.setPageSize(100);
        List<FieldFieldResult> excelcsvFieldList;
        // uploadToCloud is unboxed here; the null check above keeps this from throwing.
        if (uploadToCloud) {
            // 创建工厂
            OssFileReaderFactory factory = new OssFileReaderFactory(request);
            // 获取文件适配器
            FileAdapter adapter = factory.getFileAdapter(fileType);
            // A null adapter means the factory has no reader for this file type. Example: ossUrl
            // "base" and schema "sales.xlsx" give the path "base/sales.xlsx".
            if (adapter != null) {
                // 构建完整的OSS文件路径
                String filePath = String.join("/", jdbcPoolProperties.getOssUrl(), schema);
                // 使用适配器处理文件
                excelcsvFieldList = adapter.getFieldList(filePath, tableName);
            } else {
                throw new FileException("不支持的文件类型: " + fileType);
            }
        }else {
            // 创建工厂
            LocalFileReaderFactory factory = new LocalFileReaderFactory(request);
            // 获取文件适配器
            FileAdapter adapter = factory.getFileAdapter(fileType);
            // Local mode ignores schema for the path and reads the configured fileUrl; schema
            // still decided the file type.
            if (adapter != null) {
                // 本地文件路径
                String filePath = excelCsvOptions.getString("fileUrl");
                // 使用适配器处理文件
                excelcsvFieldList = adapter.getFieldList(filePath, tableName);
            } else {
                throw new FileException("不支持的文件类型: " + fileType);
            }

        }


        List<FeignTableFieldVO> fields = new ArrayList<>();

        // Produces one output field per adapter field, in adapter order; an empty list from the
        // adapter gives an empty result.
        for(FieldFieldResult excelCsvField: excelcsvFieldList){
            //定义要显示的excel字段
            FeignTableFieldVO feignColumn = new FeignTableFieldVO();
            //excel字段名称
            feignColumn.setName(excelCsvField.getFieldName());
            //字段类型
            feignColumn.setType(excelCsvField.getDataType());
            // Column size is always reported as "0" and the comment repeats the field name. The
            // type takes the adapter's data type and convertDataType takes its field type.
            feignColumn.setColumnSize("0");
            //转换后字段类型
            feignColumn.setConvertDataType(excelCsvField.getFieldType());
            feignColumn.setComment(excelCsvField.getFieldName());
            fields.add(feignColumn);
        }
        return fields;
    }

    /**
     * Row query: current and size go straight into the reader request as page number and page
     * size. Configuration gaps return Result.failure, while ownership and name mismatches throw
     * BusinessException, so callers must handle both outcomes.
     */
    public Result<SqlExecuteResultVO> singleExcelOrCsvTableExecute(@Min(1) int current,
                                                                   @Range(min = 1, max = 10000) int size,
                                                                   @Valid QuerySqlExecuteDTO data,
                                                                   Long userId) throws BusinessException {
        // 检查数据源权限
        boolean permissionCheck = dsDatasourceMapper.exists(new LambdaQueryWrapper<DsDatasourceEntity>()
                .eq(DsDatasourceEntity::getId, data.getDatasourceId())
                .eq(DsDatasourceEntity::getCreateBy, userId));
        // Ownership gate: this passes only if a datasource row has this id and a createBy equal to
        // userId, so the lookups below never run for another user's datasource.
        if (!permissionCheck) {
            throw new BusinessException("无权限访问");
        }
        Long datasourceId = data.getDatasourceId();
        DsDatasourceVO dsDatasourceInfo = dsDatasourceMapper.findByPrimaryKey(datasourceId);
        if (dsDatasourceInfo == null){
            return Result.failure("数据源不存在");
        }
        JSONObject connectRecipe = dsDatasourceInfo.getConnectRecipe();
        if (null == connectRecipe) {
            return Result.failure("数据库连接配置异常");
        }
        JSONObject excelCsvOptions = connectRecipe.getJSONObject("excelCsvOptions");
        if(null == excelCsvOptions){
            return Result.failure("数据源excelCsvOptions 配置不能为空！");
        }
        String configFileName = excelCsvOptions.getString("fileName");
        // databaseName and schema must both equal the configured fileName exactly. Each is
        // dereferenced here, so a null value throws NullPointerException.
        if (!data.getDatabaseName().equals(configFileName)) {
            throw new BusinessException("The database name does not exist");
        }
        if (!data.getSchema().equals(configFileName)) {
            throw new BusinessException("The schema does not exist");
        }
        // After the two checks, schema equals configFileName, so fileName is the configured file
        // name (for example "sales.csv") and its suffix selects the type.
        String fileName = data.getSchema() == null ? data.getDatabaseName() : data.getSchema();
        String suffix = FileUtils.getFileSuffix(fileName);
        JSONArray  sheetNames= excelCsvOptions.getJSONArray("sheetNames");
        // The requested table must be one of the configured sheet names, matched with
        // JSONArray.contains on the raw value.
        if(!sheetNames.contains(data.getTable())){
            throw new BusinessException("The table does not exist");
        }
        // Unlike the earlier config checks, a missing uploadToCloud throws FileException instead
        // of returning Result.failure.
        Boolean uploadToCloud = excelCsvOptions.getBoolean("uploadToCloud");
        if(null == uploadToCloud){
            throw new FileException("获取uploadToCloud失败！");
        }
        if (StringUtil.isBlank(suffix)) {
            return Result.failure("获取文件后缀失败！");
        }
        if (jdbcPoolProperties.getOssUrl() == null) {
            throw new BusinessException(i18nSource.getMessage("oss_base_url_exists"));
        }
        FileTypeEnum fileType = FileTypeEnum.getFileType(suffix);
        // This is the same value as before, since schema equals the configured file name; it
        // becomes the OSS path segment.
        fileName = data.getSchema();
        String sheetName = data.getTable();
        FileReadRequest request = new FileReadRequest();
        request.setPageNum(current);
        request.setPageSize(size);
        // Null filter or order-by lists become empty lists, so the reader always receives non-null
        // collections.
        request.setFilters(this.buildFilters(data.getFilters()));
        request.setOrderBys(this.buildOrderBys(data.getOrderBys()));
        // Any exception from the factory, the adapter or building the response becomes a
        // Result.failure that carries its message.
        try{
            FileReadResult fileReadResult;
            if (uploadToCloud) {
                // 创建工厂
                OssFileReaderFactory factory = new OssFileReaderFactory(request);
                // 获取文件适配器
                FileAdapter adapter = factory.getFileAdapter(fileType);
                if (adapter != null) {
                    // 构建完整的OSS文件路径
                    String filePath = String.join("/", jdbcPoolProperties.getOssUrl(), fileName);
                    // 使用适配器处理文件
                    fileReadResult = adapter.readFile(filePath, sheetName);
                } else {
                    return Result.failure("不支持的文件类型: " + fileType);
                }
            }else {
                // 创建工厂
                LocalFileReaderFactory factory = new LocalFileReaderFactory(request);
                // 获取文件适配器
                FileAdapter adapter = factory.getFileAdapter(fileType);
                if (adapter != null) {
                    // 本地文件路径
                    String filePath = excelCsvOptions.getString("fileUrl");
                    // 使用适配器处理文件
                    fileReadResult = adapter.readFile(filePath, sheetName);
                } else {
                    return Result.failure("不支持的文件类型: " + fileType);
                }

            }

            SqlExecuteResultVO responseData = new SqlExecuteResultVO();
            // total is the reader's totalCount, while effectRows is the size of the returned page.
            // For example, a totalCount of 250 with 100 rows returned gives total 250 and
            // effectRows 100.
            responseData.setTotal(fileReadResult.getTotalCount().longValue());
            // executeTime holds the current epoch milliseconds at the moment the response is
            // built, not an elapsed duration.
            responseData.setExecuteTime(System.currentTimeMillis());
            responseData.setExecuteMessage("执行成功");
            responseData.setEffectRows((long) fileReadResult.getData().size());
            responseData.setTableHeaders(fileReadResult.getHeaders());
            responseData.setData(fileReadResult.getData());
            return Result.success(responseData);
        }catch (Exception e){
            return Result.failure("文件读取失败: " + e.getMessage());
        }
    }

    /**
     * Copies column, filter and value from each DTO into a new ExcelCsvFilter, keeping their
     * order. Null input gives an immutable empty list, and an empty input gives a new empty
     * ArrayList.
     */
    private List<ExcelCsvFilter> buildFilters(List<QueryFilterDTO> filters) {
        if(filters == null){
            return List.of();
        }

        List<ExcelCsvFilter> copyFilters = new ArrayList<>();
        for(QueryFilterDTO filterDTO : filters){
            ExcelCsvFilter filter = new ExcelCsvFilter();
            filter.setColumn(filterDTO.getColumn());
            filter.setFilter(filterDTO.getFilter());
            filter.setValue(filterDTO.getValue());
            copyFilters.add(filter);
        }
        return copyFilters;
    }

    /**
     * Copies the order symbol and the columns list reference from each DTO into a new
     * ExcelCsvQueryOrderBy; null input gives an immutable empty list.
     */
    private List<ExcelCsvQueryOrderBy> buildOrderBys(List<QueryOrderByDTO> orderBys) {
        if(orderBys == null){
            return List.of();
        }
        List<ExcelCsvQueryOrderBy> copyOrderBys = new ArrayList<>();
        for(QueryOrderByDTO orderByDTO : orderBys){
            ExcelCsvQueryOrderBy orderBy = new ExcelCsvQueryOrderBy();
            orderBy.setOrderBySymbol(orderByDTO.getOrderBySymbol());
            List<String> columns = orderByDTO.getColumns();
            orderBy.setColumns(columns);
            copyOrderBys.add(orderBy);
        }
        return copyOrderBys;
    }

    @Autowired
    public ExcelCsvFileService(JdbcPoolProperties jdbcPoolProperties, DsDatasourceMapper dsDatasourceMapper, I18nSource i18nSource) {
        this.jdbcPoolProperties = jdbcPoolProperties;
        this.dsDatasourceMapper = dsDatasourceMapper;
        this.i18nSource = i18nSource;
    }
}
