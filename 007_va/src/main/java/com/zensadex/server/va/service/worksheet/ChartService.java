/*
 * Builds chart data for a dataset request along two paths. chartData generates chart SQL and runs
 * it on the dataset's source database. calculatedChartData runs the dataset's own SQL for a
 * limited page of rows, loads them into an in-memory table and evaluates SQL generated from
 * calculated fields there. Both paths then turn request columns and colour mark fields into
 * ChartFields, ask ChartStrategyFactory for a chart type and fill a ChartParam for the chosen
 * ChartAdapter. The service holds only injected dependencies, while per-request state lives in the
 * request object, whose work table name and column aliases are rewritten in place.
 */
package com.zensadex.server.va.service.worksheet;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.TimeTypeEnum;
import com.zensadex.jdbc.plugin.common.handler.ColumnMetaDataContextHolder;
import com.zensadex.jdbc.plugin.common.model.meta.ColumnMetaInfo;
import com.zensadex.jdbc.plugin.common.utils.JdbcResourceUtils;
import com.zensadex.jdbc.plugin.common.utils.SqlPageUtils;
import com.zensadex.jdbc.plugin.core.api.FieldTypeConverterService;
import com.zensadex.jdbc.plugin.core.api.IExecutorService;
import com.zensadex.jdbc.plugin.pool.model.BaseConnectionInfo;
import com.zensadex.server.va.dto.sql.SqlExecuteDTO;
import com.zensadex.server.va.dto.visactor.ChartAnnotationConfigDTO;
import com.zensadex.server.va.dto.visactor.ChartColumnDTO;
import com.zensadex.server.va.dto.visactor.ChartRequestDTO;
import com.zensadex.server.va.dto.visactor.FilterSettingDTO;
import com.zensadex.server.va.dto.worksheet.v1.MarkFieldDTO;
import com.zensadex.server.va.dto.worksheet.v1.MarkItemDTO;
import com.zensadex.server.va.dto.worksheet.v1.MarkSettingDTO;
import com.zensadex.server.va.entity.DatasetEntity;
import com.zensadex.server.va.entity.DatasetTableEntity;
import com.zensadex.server.va.entity.DatasetTableFieldEntity;
import com.zensadex.server.va.mapper.DatasetMapper;
import com.zensadex.server.va.mapper.DatasetTableFieldMapper;
import com.zensadex.server.va.mapper.DatasetTableMapper;
import com.zensadex.server.va.service.ds.DsBuildDatabaseService;
import com.zensadex.server.va.service.sql.SqlExecuteService;
import com.zensadex.server.va.service.worksheet.vchart.common.CalculatedFieldService;
import com.zensadex.server.va.service.worksheet.vchart.common.ChartGenSqlService;
import com.zensadex.tools.charts.utils.DataStatsUtils;
import com.zensadex.server.va.utils.JdbcPluginUtils;
import com.zensadex.server.va.utils.SqlSplitterUtils;
import com.zensadex.server.va.vo.vchart.ChartResVO;
import com.zensadex.starter.common.enums.BooleanEnum;
import com.zensadex.starter.common.exception.BusinessException;
import com.zensadex.starter.common.util.AesUtils;
import com.zensadex.starter.i18n.service.I18nSource;
import com.zensadex.tools.calcite.engine.memorysql.MemoryCalculationSession;
import com.zensadex.tools.calcite.engine.memorysql.MemoryTable;
import com.zensadex.tools.calcite.engine.sql.SQLGenerator;
import com.zensadex.tools.calcite.engine.sql.SqlQueryContext;
import com.zensadex.tools.calcite.enums.ColumnTimeTypeEnum;
import com.zensadex.tools.calcite.handel.ColumnInfoContextHolder;
import com.zensadex.tools.calcite.model.ColumnMetaData;
import com.zensadex.tools.charts.adapter.ChartAdapter;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.exception.ChartException;
import com.zensadex.tools.charts.factory.ChartAdapterFactory;
import com.zensadex.tools.charts.factory.ChartStrategyFactory;
import com.zensadex.tools.charts.model.params.ChartAnnotationConfig;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.params.ChartParam;
import com.zensadex.tools.charts.model.params.FilterSetting;
import com.zensadex.tools.charts.model.params.mark.EncodeSetting;
import com.zensadex.tools.charts.model.params.mark.Mark;
import com.zensadex.tools.charts.model.params.mark.MarkEncode;
import com.zensadex.tools.charts.model.params.mark.MarkField;
import com.zensadex.tools.charts.model.response.ChartRecommend;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

/**
 * 图表数据服务
 *
 */
@Service
@Slf4j
public class ChartService {

    /**
     * The mappers load the dataset row, its table rows and its field rows, and
     * dsBuildDatabaseService turns a datasource id plus schema into connection info.
     * sqlExecuteService is called only from executeGetColumnTypes, and i18nSource supplies the
     * localized messages thrown by calculatedChartData.
     */
    private final DatasetMapper datasetMapper;
    private final DatasetTableMapper datasetTableMapper;
    private final DsBuildDatabaseService dsBuildDatabaseService;
    private final SqlExecuteService sqlExecuteService;
    private final ChartGenSqlService chartGenSqlService;
    private final DatasetTableFieldMapper datasetTableFieldMapper;
    private final I18nSource i18nSource;


    /**
     * Each step is timed by the StopWatch: load the dataset and its tables, build connection info
     * from the first table's schema, publish column metadata, shorten aliases, generate SQL, adapt
     * it for IoTDB and execute it. It then recommends a chart type and converts the rows into the
     * adapter's config. Any failure, including a ChartException raised inside, leaves as a new
     * ChartException carrying only the message.
     */
    public ChartResVO<?> chartData(ChartRequestDTO param) {

        StopWatch sw = new StopWatch();
        try {
            // nextInt(10000) gives 0 to 9999 and %04d pads it, so 42 becomes "0042" and a work
            // table "sales" becomes "sales_0042". The request itself is changed, so every later
            // step, including chartParam, sees the suffixed name.
            var randomSuffix = String.format("%04d", new Random().nextInt(10000));
            param.setWorkTable(param.getWorkTable() + "_" + randomSuffix);
            sw.start("开始执行图表查询");
            // Resolved once here and passed to SQL generation, strategy selection and chartParam
            // alike.
            var checkChartType = BasicChartTypeEnum.getChartType(param.getChartType());
            sw.stop();
            sw.start("查询数据集信息");
            // Only id, datasource id and SQL text are selected, so other properties of the
            // returned entity stay unset.
            var dataset = datasetMapper.selectOne(new LambdaQueryWrapper<DatasetEntity>()
                    .select(DatasetEntity::getId, DatasetEntity::getDatasourceId, DatasetEntity::getSqlContent)
                    .eq(DatasetEntity::getId, param.getDatasetId()));
            if (dataset == null) {
                throw new BusinessException("数据集不存在或已被删除");
            }
            sw.stop();
            sw.start("查询数据集表信息");
            var datasetTables = datasetTableMapper.selectList(new LambdaQueryWrapper<DatasetTableEntity>()
                    .select(DatasetTableEntity::getSchemaName, DatasetTableEntity::getTableName)
                    .eq(DatasetTableEntity::getDatasetId, dataset.getId()));
            // A dataset with no table rows is rejected because the schema used for the connection
            // is taken from the first table.
            if (datasetTables.isEmpty()) {
                throw new BusinessException("数据集没有关联表或关联表已被删除");
            }
            sw.stop();
            sw.start("构建连接信息");
            // With several tables, only the first one's schema decides the connection.
            var schemaName = datasetTables.getFirst().getSchemaName();
            var baseConnectionInfo =
                    dsBuildDatabaseService.buildBaseIConnection(dataset.getDatasourceId(), schemaName);
            sw.stop();
            sw.start("获取数据库连接");
            sw.stop();
            sw.start("获取并设置列元数据");
            // Runs before alias handling and SQL generation, publishing the converted column
            // metadata into ColumnInfoContextHolder for code that reads that holder.
            getAndSetColumnMetaData(baseConnectionInfo, schemaName, dataset.getSqlContent());
            sw.stop();
            sw.start("处理字段别名");
            // Alias truncation for some database types comes first, so DataStatsUtils then works
            // on the already truncated aliases of the same column list.
            handleColumnAlias(param, baseConnectionInfo.getDbType());
            DataStatsUtils.processColumnAliases(param.getColumns());
            sw.stop();
            sw.start("生成基础SQL");

            // 生成图表 sql
            String sql = chartGenSqlService.generateBaseSql(param,
                    baseConnectionInfo.dbType,
                    dataset.getSqlContent(),
                    checkChartType,
                    baseConnectionInfo.version);
            sw.stop();
            sw.start("处理IoTDB SQL");
            // SQL for every database type other than IoTDB passes through unchanged.
            sql = processIotDbSql(baseConnectionInfo, sql);
            sw.stop();
            sw.start("执行SQL查询");
            Object data;
            Connection connection = null;
            try {
                // Opened inside the try so the finally closes it when executor lookup or execution
                // fails; if opening itself throws, closeConnection receives null.
                connection = JdbcPluginUtils.getConnection(baseConnectionInfo);
                Optional<IExecutorService> executor =
                        JdbcPluginUtils.getService(baseConnectionInfo.dbType, IExecutorService.class,
                                connection,
                                baseConnectionInfo.database,
                                baseConnectionInfo.getSchema());
                // No executor for the database type raises a BusinessException, which the catch
                // below turns into a ChartException.
                if (executor.isEmpty()) {
                    throw new BusinessException("获取sql 执行器服务失败！");
                }
                // The raw execution result is handed unchanged to the strategy factory and later
                // to the adapter.
                data = executor.get().execute(sql);
            } catch (Exception e) {
                // 优先使用底层异常信息，缺少时使用当前异常信息
                throw new ChartException(JdbcPluginUtils.serviceCause(e).getMessage());
            } finally {
                JdbcResourceUtils.closeConnection(connection);
            }
            sw.stop();
            sw.start("构建图表推荐字段");
            // Built from the request columns plus colour mark fields; buildChartParam builds the
            // same list again for chartParam.
            List<ChartField> chartColumns = buildChartRecommend(param);
            sw.stop();
            sw.start("图表策略推荐");
            ChartRecommend chartRecommend =
                    ChartStrategyFactory.getStrategy(chartColumns, data,checkChartType);
            // A strategy that yields no chart type is treated as a failed recommendation, not as a
            // fallback to the requested type.
            if (Objects.isNull(chartRecommend.getChartType())) {
                throw new BusinessException("图表推荐失败");
            }
            sw.stop();
            sw.start("获取图表适配器");
            ChartAdapter chartAdapter = ChartAdapterFactory.getAdapter(chartRecommend.getChartType());
            sw.stop();
            sw.start("构建图表参数");
            ChartParam chartParam = buildChartParam(param, dataset.getSqlContent());
            // The suffixed work table name is passed through SqlPageUtils.rename for the source
            // database type before the adapter sees it.
            chartParam.setWorkTable(SqlPageUtils.rename(baseConnectionInfo.dbType, param.getWorkTable()));
            chartParam.setDataSetSqlContent(dataset.getSqlContent());
            chartParam.setChartType(chartRecommend.getChartType());
            chartParam.setMachCharts(chartRecommend.getMachCharts());
            chartParam.setCheckChartType(checkChartType);
            sw.stop();
            sw.start("获取图表配置");
            // Its return value becomes the payload of the response, paired with the recommended
            // type code and mark types.
            Object convertedData = chartAdapter.getChartConfig(chartParam, data);
            sw.stop();
            ChartResVO<?> result =
                    new ChartResVO<>(chartRecommend.getChartType().getCode(), convertedData, chartRecommend.getMarkTypes());
            long totalTimeMs = sw.getTotalTimeMillis();
            log.info("*****图表数据查询获取总时间（毫秒）: {} ", totalTimeMs);
            for (StopWatch.TaskInfo task : sw.getTaskInfo()) {
                log.info("{} 耗时: {} ms", task.getTaskName(), task.getTimeMillis());
            }
            log.info("总耗时: {} ms", sw.getTotalTimeMillis());
            return result;
        } catch (Exception e) {
            throw new ChartException(e.getMessage());
        }

    }


    /**
     * 计算字段图表数据查询
     */
    public ChartResVO<?> calculatedChartData(ChartRequestDTO param) {
        // Handles requests with calculated fields. The dataset's own SQL is run once, limited to
        // the request's row limit, and the rows are loaded into an in-memory table. SQL generated
        // from the request is then run there by MemoryCalculationSession. Recommendation and
        // config building follow the same steps as chartData, and every exception leaves as a
        // ChartException with only the message.
        try {
            // Same four-digit suffix as in chartData. The suffixed name names the memory table, is
            // quoted below for the generated SQL and is also passed on as the chart work table.
            var randomSuffix = String.format("%04d", new Random().nextInt(10000));
            param.setWorkTable(param.getWorkTable() + "_" + randomSuffix);
            StopWatch sw = new StopWatch();
            var checkChartType = BasicChartTypeEnum.getChartType(param.getChartType());
            // Range bar, range column and box plot charts are refused before any query runs;
            // tables are allowed only when no calculated formula aggregates.
            if (checkChartType.equals(BasicChartTypeEnum.RANGE_BAR_CHART)) {
                throw new BusinessException(i18nSource.getMessage("chart_calculated_field_not_supported_range_bar_chart"));
            }
            if (checkChartType.equals(BasicChartTypeEnum.RANGE_COLUMN_CHART)) {
                throw new BusinessException(i18nSource.getMessage("chart_calculated_field_not_supported_range_column_chart"));
            }
            if (checkChartType.equals(BasicChartTypeEnum.BOX_PLOT_CHART)) {
                throw new BusinessException(i18nSource.getMessage("chart_calculated_field_not_supported_box_plot_chart"));
            }
            if (checkChartType.equals(BasicChartTypeEnum.TABLE)) {
                checkChatTableNotSupFunction(param);
            }
            sw.start("查询数据集");
            // 1. 查询数据集主表
            var dataset = datasetMapper.selectOne(new LambdaQueryWrapper<DatasetEntity>()
                    .select(DatasetEntity::getId, DatasetEntity::getDatasourceId, DatasetEntity::getSqlContent)
                    .eq(DatasetEntity::getId, param.getDatasetId()));
            if (dataset == null) {
                throw new BusinessException(i18nSource.getMessage("dataset_not_found"));
            }

            // 2. 查询数据集表列表和第一个表的元数据
            List<DatasetTableEntity> datasetTableList = datasetTableMapper.selectList(
                    new LambdaQueryWrapper<DatasetTableEntity>()
                            .select(DatasetTableEntity::getSchemaName, DatasetTableEntity::getTableName, DatasetTableEntity::getId)
                            .eq(DatasetTableEntity::getDatasetId, dataset.getId())
            );
            if (datasetTableList.isEmpty()) {
                throw new BusinessException(i18nSource.getMessage("dataset_table_not_found"));
            }
            var datasetTable = datasetTableList.getFirst();
            sw.stop();
            // Ids of every dataset table are used to load the field rows for the memory table,
            // while the connection and schema come only from the first table.
            List<Long> tableIds = datasetTableList.stream()
                    .map(DatasetTableEntity::getId)
                    .toList();
            sw.start("获取数据库连接");
            // 3. 构建数据库连接
            var schemaName = datasetTable.getSchemaName();
            var baseConnectionInfo = dsBuildDatabaseService.buildBaseIConnection(dataset.getDatasourceId(), schemaName);
            // Obtained before the try, so a failure here leaves nothing to close.
            var connection = JdbcPluginUtils.getConnection(baseConnectionInfo);
            List<List<Object>> lists;
            try {
            var executor = JdbcPluginUtils.getService(
                    baseConnectionInfo.dbType,
                    IExecutorService.class,
                    connection,
                    baseConnectionInfo.database,
                    baseConnectionInfo.getSchema()
            );
            if (executor.isEmpty()) {
                throw new BusinessException(i18nSource.getMessage("sql_executor_service_not_found"));
            }
            sw.stop();
            sw.start("获取并设置列元数据和处理字段别名");
            DataStatsUtils.processColumnAliases(param.getColumns());
            sw.stop();
            sw.start("查询数据集原始数据");
            // 4. 执行数据集 SQL 查询
            String datasetSqlContent = dataset.getSqlContent().replaceAll("[\\s;]+$", ""); // 去掉尾部空白和分号
            // Empty SQL is left unwrapped. Otherwise, for example, "select a from t ;" becomes
            // "SELECT * FROM (select a from t) " followed by a fresh temp alias passed through
            // rename for the database type.
            if (!datasetSqlContent.isEmpty()) {
                final String uniqueTempTableName = SqlPageUtils.rename(baseConnectionInfo.dbType, generateUniqueTableName());
                datasetSqlContent = "SELECT * FROM (" + datasetSqlContent + ") " + uniqueTempTableName;
            }
            // Always page 1 with the request's limit as page size, so only that many rows reach
            // the in-memory calculation, and aggregates cover just those rows.
            var pageSql = SqlPageUtils.getPageSql(baseConnectionInfo.dbType, datasetSqlContent,
                    1, param.getSettings().getLimit(), null, baseConnectionInfo.version);
            try {
                lists = executor.get().executeQuery(pageSql, null);
            } catch (Exception e) {
                log.error("执行分页查询失败", e);
                throw new ChartException(JdbcPluginUtils.serviceCause(e).getMessage());
            }
            } finally {
                // This outer finally closes the connection on every path out of the query block,
                // including executor lookup failure.
                JdbcResourceUtils.closeConnection(connection);

            }
            sw.stop();
            sw.start("构建内存表 并且生成计算sql");
            // 5. 构建内存表和查询上下文
            List<DatasetTableFieldEntity> dataSetTableFieldList =
                    datasetTableFieldMapper.getByDatasetIdAndTableId(dataset.getId(), tableIds);
            // Plain field names are upper-cased in place before the memory table and the query
            // context are both built from this list, so both see the same spelling. Calculated
            // field names keep theirs, as formulas reference them as [name].
            dataSetTableFieldList.stream().filter(field -> !BooleanEnum.YES.getValue().equals(field.getCalculationFlag()))
                    .forEach(field -> field.setFieldName(field.getFieldName().toUpperCase()));
            // Backticks inside the name are doubled, so a`b_0042 becomes `a``b_0042` and stays one
            // identifier in the memory SQL. The memory table itself is built under the unquoted
            // name.
            String tableName = "`" + param.getWorkTable().replace("`", "``") + "`";
            // buildMemoryTable receives the first element of the query result with the field rows;
            // an empty result makes getFirst throw, which leaves as a ChartException.
            var memoryTable = CalculatedFieldService.buildMemoryTable(param.getWorkTable(),
                    dataSetTableFieldList, lists.getFirst());
            SqlQueryContext sqlQueryContext = CalculatedFieldService.buildSqlQueryContext(tableName, dataSetTableFieldList);
            // The context carries the quoted table name, so the generated SQL addresses the memory
            // table.
            SQLGenerator sqlGenerator = CalculatedFieldService.buildSQLGenerator(param, sqlQueryContext);
            var sql = sqlGenerator.generateSQL();
            sw.stop();
            log.warn("sql: {}", sql);
            // 6. 内存表查询
            Object data;
            // Data must be loaded into this session before the query runs in it, and
            // try-with-resources closes the session after either outcome.
            try (var session = new MemoryCalculationSession()) {
                sw.start("加载数据并且查询内存表");
                session.loadData(memoryTable, lists);
                data = session.executeCalculationMapResult(sql);
            } catch (Exception e) {
                log.error("查询内存数据库失败", e);
                throw new BusinessException(e.getMessage());
            } finally {
                // Ends the timing task on success and on failure alike.
                sw.stop();
            }
            sw.start("构建返回图表");
            // 7. 构建返回结果
            List<ChartField> chartColumns = buildChartRecommend(param);
            ChartRecommend chartRecommend = ChartStrategyFactory.getStrategy(chartColumns, data,checkChartType);
            if (Objects.isNull(chartRecommend.getChartType())) {
                throw new BusinessException(i18nSource.getMessage("chart_recommendation_failed"));
            }

            ChartAdapter chartAdapter = ChartAdapterFactory.getAdapter(chartRecommend.getChartType());
            ChartParam chartParam = buildChartParam(param, dataset.getSqlContent());
            // The adapter gets the work table renamed for the source database, not the backtick
            // form used for the memory SQL.
            chartParam.setWorkTable(SqlPageUtils.rename(baseConnectionInfo.dbType, param.getWorkTable()));
            chartParam.setDataSetSqlContent(dataset.getSqlContent());
            chartParam.setChartType(chartRecommend.getChartType());
            chartParam.setMachCharts(chartRecommend.getMachCharts());
            chartParam.setCheckChartType(checkChartType);
            Object convertedData = chartAdapter.getChartConfig(chartParam, data);
            sw.stop();
            ChartResVO<?> result =
                    new ChartResVO<>(chartRecommend.getChartType().getCode(), convertedData, chartRecommend.getMarkTypes());
            long totalTimeMs = sw.getTotalTimeMillis();
            log.info("*****图表数据查询获取总时间（毫秒）: {} ", totalTimeMs);
            for (StopWatch.TaskInfo task : sw.getTaskInfo()) {
                log.info("{} 耗时: {} ms", task.getTaskName(), task.getTimeMillis());
            }
            return result;

        } catch (Exception e) {
            throw new ChartException(e.getMessage());
        }
    }


    /**
     * Rejects a table chart when any column flagged with the YES value has a formula that
     * CalculatedFieldService reports as aggregating. The message is the localized text, then " :
     * ", then the formula. Columns with a null or other flag are skipped.
     */
    private void checkChatTableNotSupFunction(ChartRequestDTO param) throws BusinessException {
        for (ChartColumnDTO c : param.getColumns()) {
            if (c.getCalculationFlag() != null && c.getCalculationFlag().equals(BooleanEnum.YES.getValue())) {
                if (CalculatedFieldService.containsAggregationFunction(c.getCalculationFormula())) {
                    throw new BusinessException(i18nSource.getMessage("chart_table_not_support_aggregation_function") + " : " + c.getCalculationFormula());
                }
            }
        }

    }

    private String generateUniqueTableName() {
        // Eight hex characters from a random UUID with dashes removed give an alias of the form
        // temp_ plus those characters plus _table.
        String uuidPart = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        return "temp_" + uuidPart + "_table";
    }

    /**
     * 判断是否有计算字段
     *
     * @param param 图表请求参数
     * @return 是否有计算字段
     */
    public boolean hasCalculatedField(ChartRequestDTO param) {
        // Columns are checked first, and filter settings only when no column is a calculation;
        // both lists are streamed directly, so neither may be null.
        boolean hasCalculatedField = param.getColumns().stream().anyMatch(ChartColumnDTO::isCalculation);
        if (!hasCalculatedField) {
            return param.getFilterSetting().stream().anyMatch(FilterSettingDTO::isCalculation);
        }
        return hasCalculatedField;

    }


    /**
     * Only for IoTDB. Timestamp literals are unwrapped when the SQL contains " TIMESTAMP " with
     * spaces on both sides, a case-sensitive check. A FETCH NEXT clause is then replaced by OFFSET
     * and LIMIT, and SQL without FETCH NEXT returns after the timestamp step.
     */
    private String processIotDbSql(BaseConnectionInfo baseConnectionInfo, String sql) {
        if (DbTypeEnum.IOTDB.equals(baseConnectionInfo.getDbType())) {
            if (sql.contains(" TIMESTAMP ")) {
                sql = replaceTimestampFormat(sql);
            }
            int fetchNextIndex = sql.indexOf("FETCH NEXT");
            if (fetchNextIndex == -1)
                return sql;
            // The row count is the third space-separated token of the suffix. "FETCH NEXT 100 ROWS
            // ONLY" splits into FETCH, NEXT, 100, so the SQL becomes the prefix followed by "
            // OFFSET 0 LIMIT 100". Anything after the count is dropped, and a non-numeric third
            // token throws NumberFormatException.
            String previous = sql.substring(0, fetchNextIndex);
            String suffix = sql.substring(fetchNextIndex);
            //提取 suffix 中的数字（limit 数值）
            int rows = Integer.parseInt(suffix.split(" ")[2]);
            sql = String.format("%s OFFSET 0 LIMIT %d", previous, rows);

        }
        return sql;
    }

    /**
     * Removes the TIMESTAMP keyword and the quotes around literals of the form yyyy-MM-dd
     * HH:mm:ss, leaving the bare value. Text that does not match is copied by appendTail
     * unchanged. The pattern is case-insensitive even though the caller's guard checks upper case
     * only, and null or empty input is returned as is.
     */
    private String replaceTimestampFormat(String sql) {
        if (sql == null || sql.isEmpty()) {
            return sql;
        }

        // 正则表达式：匹配 TIMESTAMP 后的单引号字符串（标准 SQL 格式）
        String regex = "TIMESTAMP\\s+'(\\d{4}-\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}:\\d{2})'";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(sql);

        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            // The captured group holds only digits, dashes, colons and whitespace, so
            // appendReplacement never meets the dollar or backslash characters it would interpret.
            String timestampValue = matcher.group(1); // 提取时间字符串
            // 替换为不带 TIMESTAMP 和引号的时间字符串
            matcher.appendReplacement(sb, timestampValue);
        }
        matcher.appendTail(sb);

        return sb.toString();
    }


    /**
     * 获取列元数据并设置到上下文中
     */
    private void getAndSetColumnMetaData(BaseConnectionInfo baseConnectionInfo, String schemaName,
                                         String sql) throws BusinessException {
        // 获取字段类型转换服务
        Optional<FieldTypeConverterService> fieldTypeConverterServiceOpt =
                JdbcPluginUtils.getDatabaseService(baseConnectionInfo.dbType, FieldTypeConverterService.class);
        // Requires a FieldTypeConverterService for the database type. Each entry of the
        // ColumnMetaDataContextHolder map becomes a ColumnMetaData under the same key, with name,
        // type and value copied. Its time type comes from convertTimeType mapped through
        // ColumnTimeTypeEnum by value, and stays unset when the converter returns null. A null
        // holder map gives an empty map.
        if (fieldTypeConverterServiceOpt.isEmpty()) {
            throw new BusinessException("数据源类型不支持该服务");
        }
        FieldTypeConverterService fieldTypeConverterService = fieldTypeConverterServiceOpt.get();
        Map<String, ColumnMetaInfo> columnMeta = ColumnMetaDataContextHolder.getColumnMeta();
        // 获取列元数据
        Map<String, ColumnMetaData> columnInfo =
                Optional.ofNullable(columnMeta).orElse(new HashMap<>())
                        .entrySet()
                        .stream()
                        .collect(Collectors.toMap(Map.Entry::getKey, entry -> {
                            ColumnMetaData cmd = new ColumnMetaData();
                            cmd.setColumnName(entry.getValue().getColumnName());
                            cmd.setColumnType(entry.getValue().getColumnType());
                            cmd.setColumnValue(entry.getValue().getColumnValue());
                            TimeTypeEnum timeTypeEnum =
                                    fieldTypeConverterService.convertTimeType(entry.getValue().getColumnType());
                            if (timeTypeEnum != null) {
                                cmd.setTimeType(ColumnTimeTypeEnum.getByValue(timeTypeEnum.getValue()));
                            }
                            return cmd;
                        }));

        // 设置到上下文中
        ColumnInfoContextHolder.setColumnMeta(columnInfo);
    }

    /**
     * 执行获取列类型的 SQL
     */
    private void executeGetColumnTypes(Long datasourceId, String schemaName, String sqlContent) {
        // 去除 SQL 结尾的分号
        sqlContent = SqlSplitterUtils.removeTrailingSemicolons(sqlContent);

        // 构建查询 SQL，限制返回一行以优化性能
        String wrappedSql = String.format("select tttt.* from (%s) as tttt limit 1", sqlContent);

        // 构建 SqlExecuteParam
        SqlExecuteDTO sqlExecuteParam = new SqlExecuteDTO();
        // The wrapped query "select tttt.* from (...) as tttt limit 1" is AES-encrypted before
        // being set as the statement, then run as page 1 with size 10. The result is not kept, so
        // any effect comes from inside SqlExecuteService, and every exception is swallowed.
        sqlExecuteParam.setDatasourceId(datasourceId);
        sqlExecuteParam.setDatabaseName(schemaName);
        sqlExecuteParam.setSqlStatement(AesUtils.encrypt(wrappedSql));
        sqlExecuteParam.setOrderBys(new ArrayList<>());
        // 执行查询
        try {
            sqlExecuteService.execute(1, 10, sqlExecuteParam, false);
        } catch (Exception e) {
            // 忽略异常，仅用于获取列类型
        }
    }


    /**
     * Only for PostgreSQL, TimescaleDB and Kingbase, an alias longer than 21 characters is cut to
     * its first 21 and the full alias is kept in originalAlias. A 25-character alias loses its
     * last 4 characters; one of exactly 21 stays as is. Aliases must be non-null for these types.
     */
    private void handleColumnAlias(ChartRequestDTO param, DbTypeEnum dbType) {
        final int maxAliasLength = 21;
        if (dbType == DbTypeEnum.POSTGRESQL || dbType == DbTypeEnum.TIMESCALEDB || dbType == DbTypeEnum.KINGBASE) {
            //如果超过21则使用sql别名并且设置原始别名
            param.getColumns().forEach(column -> {
                if (column.getAlias().length() > maxAliasLength) {
                    String sqlAlias = column.getAlias().substring(0, maxAliasLength);
                    column.setOriginalAlias(column.getAlias());
                    column.setAlias(sqlAlias);
                }
            });
        }

    }

    /**
     * Copies the request into chart-tool model types: columns via buildChartRecommend, then
     * annotation configs, filter settings and marks with their encodes and fields. The annotation,
     * filter and mark lists are iterated directly, so they must be non-null. Work table, chart
     * type, match list and requested type are set by the callers afterwards.
     */
    private ChartParam buildChartParam(ChartRequestDTO param, String sqlContent) {

        var chartParam = new ChartParam();
        chartParam.setColumns(buildChartRecommend(param));
        // Set Chart Annotation Configurations
        List<ChartAnnotationConfigDTO> chartAnnotationConfig = param.getChartAnnotationConfig();
        List<ChartAnnotationConfig> chartAnnotationConfigs = new ArrayList<>();
        for (ChartAnnotationConfigDTO dto : chartAnnotationConfig) {
            ChartAnnotationConfig config = new ChartAnnotationConfig(
                    dto.getColumnName(),
                    dto.getAlias(),
                    dto.getValue(),
                    dto.getChartAnnotationType());
            chartAnnotationConfigs.add(config);
        }
        chartParam.setChartAnnotationConfig(chartAnnotationConfigs);

        // Set Data Set SQL Content
        chartParam.setDataSetSqlContent(sqlContent);

        // Set Filter Setting
        List<FilterSettingDTO> filterSetting = param.getFilterSetting();
        List<FilterSetting> convertedFilterSetting = new ArrayList<>();
        for (FilterSettingDTO dto : filterSetting) {
            FilterSetting entity = new FilterSetting(
                    dto.getColumnName(),
                    dto.getColumnType(),
                    dto.getAlias(),
                    dto.getFilterType(),
                    dto.getDataType(),
                    dto.getRegexType(),
                    dto.getRegex(),
                    dto.getFilterNormalType(),
                    dto.getFilterValues(),
                    dto.getMatchValue()
            );
            convertedFilterSetting.add(entity);
        }
        chartParam.setFilterSetting(convertedFilterSetting);

        // Set Marks with nested conversion of Encodes and Settings
        List<Mark> marks = new ArrayList<>();
        for (MarkItemDTO markItem : param.getMarkConfig()) {
            List<MarkEncode> encodes = markItem.getEncodes().stream()
                    .map(item -> {
                        List<MarkField> fields = item.getFields().stream()
                                .map(field -> new MarkField(
                                        field.getAggregateRule(),
                                        field.getAlias(),
                                        field.getColumnName(),
                                        field.getDataStyleType(),
                                        field.getDataType(),
                                        field.getFieldType(),
                                        field.getIndex(),
                                        field.getMdType(),
                                        field.getOrderByRule()))
                                .toList();
                        // A missing settings object still yields an EncodeSetting whose properties
                        // are all null, so each MarkEncode carries one.
                        MarkSettingDTO setting = item.getSettings();
                        return new MarkEncode(
                                item.getEncode(),
                                fields,
                                new EncodeSetting(
                                        setting != null ? setting.getType() : null,
                                        setting != null ? setting.getColor() : null,
                                        setting != null ? setting.getTheme() : null,
                                        setting != null ? setting.getFontSize() : null,
                                        setting != null ? setting.getFontColor() : null,
                                        setting != null ? setting.getFontBold() : null,
                                        setting != null ? setting.getFontItalic() : null,
                                        setting != null ? setting.getTextUnderline() : null,
                                        setting != null ? setting.getMax() : null,
                                        setting != null ? setting.getMin() : null,
                                        setting != null ? setting.getValue() : null
                                )
                        );
                    }).toList();
            marks.add(new Mark(
                    markItem.getField(),
                    markItem.getAlias(),
                    markItem.getMarkType(),
                    encodes
            ));
        }
        chartParam.setMarks(marks);

        return chartParam;
    }


    /**
     * Returns one ChartField per request column in request order, followed by fields taken from
     * colour encodes.
     */
    private List<ChartField> buildChartRecommend(ChartRequestDTO param) {
        List<ChartField> chartColumns = new ArrayList<>();
        long markFieldCount = param.getMarkConfig().size();

        // 处理定性列和定量列
        for (ChartColumnDTO column : param.getColumns()) {
            ChartField chartField = createChartField(column);

            // 处理 Mark Type
            if (markFieldCount == 1) {
                chartField.setMarkType(param.getMarkConfig().getFirst().getMarkType());
            } else {
                param.getMarkConfig().stream()
                        .filter(p -> p.getField().equals(column.getColumnName()) && p.getAlias().equals(column.getAlias()))
                        .findFirst()
                        .ifPresent(markItem -> chartField.setMarkType(markItem.getMarkType()));
            }
            chartColumns.add(chartField);
        }

        // 提取mark字段（避免重复）
        Set<ChartColumnDTO> markColumnSets = new HashSet<>();
        if (param.getMarkConfig() != null && !param.getMarkConfig().isEmpty()) {
            // Only encodes named "color" count, and from each only its first non-null field, so
            // two colour fields in one encode add one column. The set drops entries that
            // ChartColumnDTO's equals treats as the same, and the appended order follows HashSet
            // iteration.
            param.getMarkConfig().stream()
                    .filter(Objects::nonNull)
                    .flatMap(markItem -> Optional.ofNullable(markItem.getEncodes())
                            .orElse(Collections.emptyList()).stream()
                            .filter(Objects::nonNull)
                            .filter(encodes -> "color".equals(encodes.getEncode())))
                    .flatMap(encodes -> Optional.ofNullable(encodes.getFields())
                            .orElse(Collections.emptyList()).stream()
                            .filter(Objects::nonNull)
                            .limit(1))
                    .map(this::buildChartColumnDTO)
                    .forEach(markColumnSets::add);
        }

        // 向 chartColumns 中添加Mark字段
        if (param.getMarkConfig() != null && !param.getMarkConfig().isEmpty()) {
            markColumnSets.stream()
                    .map(item -> new ChartField(
                            item.getIndex(),
                            item.getColumnName(),
                            item.getFieldType(),
                            item.getOrderByRule(),
                            item.getGroupByRule(),
                            item.getAggregateRule(),
                            item.getDataStyleType(),
                            item.getMdType(),
                            item.getOperateType(),
                            item.getDataType(),
                            item.getAlias(),
                            item.getOriginalAlias(),
                            null,
                            null,
                            0))
                    .forEach(chartColumns::add);
        }

        return chartColumns;
    }

    /**
     * Turns a mark field into a series column. The group rule is fixed to "none", the operate type
     * to SERIES_TYPE, and originalAlias equals the alias because no truncation applies here.
     */
    private ChartColumnDTO buildChartColumnDTO(MarkFieldDTO field) {
        ChartColumnDTO chartColumn = new ChartColumnDTO();
        chartColumn.setIndex(field.getIndex());
        chartColumn.setColumnName(field.getColumnName());
        chartColumn.setFieldType(field.getFieldType());
        chartColumn.setOrderByRule(field.getOrderByRule());
        chartColumn.setGroupByRule("none");
        chartColumn.setAggregateRule(field.getAggregateRule());
        chartColumn.setDataStyleType(field.getDataStyleType());
        chartColumn.setMdType(field.getMdType());
        chartColumn.setOperateType(ChartColumnTypeEnum.SERIES_TYPE.getCode());
        chartColumn.setDataType(Integer.valueOf(field.getDataType()));
        chartColumn.setAlias(field.getAlias());
        chartColumn.setOriginalAlias(field.getAlias());
        return chartColumn;
    }

    /**
     * Copies a request column field by field; the last three arguments are fixed as null, null and
     * 0, the same as for the mark-derived fields.
     */
    private ChartField createChartField(ChartColumnDTO column) {
        return new ChartField(
                column.getIndex(),
                column.getColumnName(),
                column.getFieldType(),
                column.getOrderByRule(),
                column.getGroupByRule(),
                column.getAggregateRule(),
                column.getDataStyleType(),
                column.getMdType(),
                column.getOperateType(),
                column.getDataType(),
                column.getAlias(),
                column.getOriginalAlias(),
                null,
                null,
                0);
    }

    /**
     * Spring injects the seven dependencies through this constructor, and they are the service's
     * only state.
     */
    @Autowired
    public ChartService(final DatasetMapper datasetMapper, final DatasetTableMapper datasetTableMapper, final DsBuildDatabaseService dsBuildDatabaseService, final SqlExecuteService sqlExecuteService, final ChartGenSqlService chartGenSqlService, final DatasetTableFieldMapper datasetTableFieldMapper, final I18nSource i18nSource) {
        this.datasetMapper = datasetMapper;
        this.datasetTableMapper = datasetTableMapper;
        this.dsBuildDatabaseService = dsBuildDatabaseService;
        this.sqlExecuteService = sqlExecuteService;
        this.chartGenSqlService = chartGenSqlService;
        this.datasetTableFieldMapper = datasetTableFieldMapper;
        this.i18nSource = i18nSource;
    }
}
