/*
 * Turns a chart request into one SQL string for the given database type. The request's columns,
 * mark fields, filters, grouping, measures, ordering and row limit go into a QueryTemplateDTO,
 * which CalciteSqlGenerator renders. The caller's dataset SQL is then spliced in as a subquery
 * under the work-table name. generateBaseSql is the main entry point: it validates its inputs,
 * builds and renders the template, and for table, histogram and box-plot charts post-processes the
 * result. For histogram and box-plot charts it first rebuilds the SQL through the public
 * generateHistogramSql or generateBoxPlotSql. Each call makes its own template, column copy,
 * StopWatch and generator, so calls share no state.
 */
package com.zensadex.server.va.service.worksheet.vchart.common;

import com.alibaba.fastjson.JSON;
import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.common.utils.SqlPageUtils;
import com.zensadex.server.va.dto.visactor.ChartColumnDTO;
import com.zensadex.server.va.dto.visactor.ChartRequestDTO;
import com.zensadex.server.va.dto.visactor.FilterSettingDTO;
import com.zensadex.server.va.dto.visactor.SettingsDTO;
import com.zensadex.server.va.dto.worksheet.v1.MarkFieldDTO;
import com.zensadex.server.va.dto.worksheet.v1.MarkItemDTO;
import com.zensadex.server.va.utils.ChartSqlHandelUtils;
import com.zensadex.server.va.utils.SqlSplitterUtils;
import com.zensadex.starter.common.exception.BusinessException;
import com.zensadex.tools.calcite.dto.QueryTemplateDTO;
import com.zensadex.tools.calcite.dto.query.ComprehensiveQueryDetailDTO;
import com.zensadex.tools.calcite.dto.query.FilterDTO;
import com.zensadex.tools.calcite.dto.query.GroupDTO;
import com.zensadex.tools.calcite.dto.query.GroupingDTO;
import com.zensadex.tools.calcite.dto.query.MeasureDTO;
import com.zensadex.tools.calcite.dto.query.OrderByDTO;
import com.zensadex.tools.calcite.dto.query.QueryColumnDTO;
import com.zensadex.tools.calcite.service.CalciteSqlGenerator;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;

import io.micrometer.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

/**
 * 基础SQL生成服务
 */
@Service
public class ChartGenSqlService {
    private static final Logger log = LoggerFactory.getLogger(ChartGenSqlService.class);

    /**
     * 生成基础图表SQL
     */
    public String generateBaseSql(ChartRequestDTO param, DbTypeEnum dbType, String dataSetSqlContent, BasicChartTypeEnum chartType, String databaseVersion) throws BusinessException {
        // Each check or stage runs as a named StopWatch task. Every start must be matched by a
        // stop before the next start, or StopWatch throws IllegalStateException. If a validation
        // exception is thrown, the watch is simply discarded.
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("参数检查");
        //检查参数
        if (param == null) {
            throw new BusinessException("请求参数不能为空！");
        }
        stopWatch.stop();

        stopWatch.start("数据库类型检查");
        //检查数据库
        if (dbType == null) {
            throw new BusinessException("数据库类型不能为空！");
        }
        stopWatch.stop();

        stopWatch.start("数据集查询语句检查");
        //查询语句
        if (StringUtils.isBlank(dataSetSqlContent)) {
            throw new BusinessException("数据集查询语句不能为空！");
        }
        stopWatch.stop();

        stopWatch.start("图表类型检查");
        //检查图表类型
        if (chartType == null) {
            throw new BusinessException("图表类型不能为空！");
        }
        stopWatch.stop();

        stopWatch.start("字段列表检查");
        //检查字段
        if (param.getColumns().isEmpty()) {
            throw new BusinessException("字段列表不能为空！");
        }
        stopWatch.stop();

        // 构建查询模板
        stopWatch.start("构建查询模板");
        // Only this overload checks dbType, the dataset SQL and the column list. The private
        // builder relies on those checks having already passed.
        QueryTemplateDTO template = buildQueryTemplate(param, dbType, databaseVersion, chartType);
        stopWatch.stop();

        stopWatch.start("生成SQL");
        String sql = new CalciteSqlGenerator().generateSql(template);
        log.warn("原始sql=>{}", sql);
        stopWatch.stop();

        stopWatch.start("SQL加工");
        //特殊处理
        if (BasicChartTypeEnum.TABLE.equals(chartType)) {
            sql = ChartSqlHandelUtils.replaceSelectStar(sql, param.getColumns(), dbType);
        } else if (BasicChartTypeEnum.HISTOGRAM_CHART.equals(chartType)) {
            // The SQL rendered above is discarded here and rebuilt with the histogram template,
            // which carries groups but no measures.
            sql = generateHistogramSql(param, dbType, databaseVersion);
            sql = ChartSqlHandelUtils.replaceSelectStar(sql, param.getColumns(), dbType);
        } else if (BasicChartTypeEnum.BOX_PLOT_CHART.equals(chartType)) {
            // As with histograms, the earlier SQL is replaced; the box-plot template carries no
            // grouping, so rows are not aggregated.
            sql = generateBoxPlotSql(param, dbType, databaseVersion);
            sql = ChartSqlHandelUtils.replaceSelectStar(sql, param.getColumns(), dbType);
        }
        log.warn("加工后的sql=>{}", sql);
        stopWatch.stop();

        stopWatch.start("最终SQL处理");
        //将数据集查询语句包装成子查询替换到 sql 中
        //移除末尾所有分号，防止sql出错
        dataSetSqlContent = SqlSplitterUtils.removeTrailingSemicolons(dataSetSqlContent);
        //按数据库类型对表名进行重命名
        String tableName = SqlPageUtils.rename(dbType, param.getWorkTable());
        // ORACLE and DM get the alias without the AS keyword, since Oracle rejects AS before a
        // table alias. Every other type, listed or default, gets the same "AS" form. For example,
        // dataset "select a from t;" with table name W becomes "(select a from t) AS W".
        String wrappedSqlContent = switch (dbType) {
            case ORACLE, DM -> "(" + dataSetSqlContent + ") " + tableName;
            case MYSQL, POSTGRESQL, SQLSERVER, MARIADB, KINGBASE, DORIS, STARROCKS, SELECTDB, TIDB, TIMESCALEDB, POLARMYSQL, POLARPOSTGRESQL,
                    TDSQLMYSQL, TDSQLA, TDSQLC, TDSQLPOSTGRESQL, AMAZONMYSQL, AMAZONPOSTGRESQL, DUCKDB, IBMDB2, CLICKHOUSE, POLARX ->
                    "(" + dataSetSqlContent + ") AS " + tableName;
            default -> "(" + dataSetSqlContent + ") AS " + tableName;
        };

        // String.replace swaps every literal occurrence of the table name, not only the one after
        // FROM. Any other place where the same text appears in the SQL is rewritten as well.
        sql = sql.replace(tableName, wrappedSqlContent);
        log.warn("sql=>{}", sql);
        stopWatch.stop();

        // 获取任务总耗时
        long totalTimeMs = stopWatch.getTotalTimeMillis();
        // The total and per-stage timings are logged at info level after the SQL is complete; they
        // do not affect the result.
        log.info("*****生成sql总耗时（毫秒）: {} ", totalTimeMs);

        // 获取各个任务的详细信息
        for (StopWatch.TaskInfo task : stopWatch.getTaskInfo()) {
            log.info("{} 耗时: {} ms", task.getTaskName(), task.getTimeMillis());
        }

        // 也可以使用 prettyPrint() 获取格式化输出
        log.info("各阶段耗时统计: {}", stopWatch.prettyPrint());
        return sql;
    }

    /**
     * 构建查询模板
     */
    private QueryTemplateDTO buildQueryTemplate(ChartRequestDTO param, DbTypeEnum dbType, String databaseVersion, BasicChartTypeEnum chartType) throws BusinessException {
        //检查
        if (param == null) {
            throw new BusinessException("请求参数不能为空！");
        }
        if (chartType == null) {
            throw new BusinessException("图表类型不能为空！");
        }
        // The JSON round trip yields a separate list of new ChartColumnDTO objects. Mark columns
        // appended to it later by buildQueryColumns therefore never reach param.getColumns().
        List<ChartColumnDTO> chartColumns = JSON.parseArray(JSON.toJSONString(param.getColumns()), ChartColumnDTO.class);
        // dbType is dereferenced here without a null check of its own.
        QueryTemplateDTO template = createBaseTemplate(dbType.getValue(), param.getWorkTable());
        template.setDatabaseVersion(databaseVersion);

        ComprehensiveQueryDetailDTO queryDetail = template.getComprehensiveQuery();
        // 添加字段(一定要获取到别名，而且map中能获取到别名)
        List<QueryColumnDTO> columns = buildQueryColumns(chartColumns, param.getMarkConfig());
        // The list is installed first and filter columns are appended to the same object
        // afterwards, so the query detail sees them. No duplicates are removed, so a filter on an
        // already selected column adds it a second time.
        queryDetail.setColumns(columns);
        if (param.getFilterSetting() != null) {
            for (FilterSettingDTO item : param.getFilterSetting()) {
                // This is the same skip rule as in convertFilters, so a column is added only for a
                // filter that also yields a FilterDTO.
                if (StringUtils.isEmpty(item.getMatchValue()) && item.getFilterValues().isEmpty()) {
                    continue;
                }
                columns.add(new QueryColumnDTO(item.getColumnName(), item.getColumnType(), item.getAlias()));
            }
        }
        // 添加分组
        if (!chartType.equals(BasicChartTypeEnum.TABLE)) {
            GroupingDTO grouping = new GroupingDTO();
            List<GroupDTO> groups = buildGroupByFields(chartColumns);
            if (!groups.isEmpty()) {
                grouping.setGroups(groups);
            }
            List<MeasureDTO> measures = buildMeasures(chartColumns, chartType);
            if (!measures.isEmpty()) {
                grouping.setMeasures(measures);
            }
            queryDetail.setGrouping(grouping);
        }
        // 添加排序
        List<OrderByDTO> orderByList = buildOrderBys(chartColumns);
        if (!orderByList.isEmpty()) {
            queryDetail.setOrderBy(orderByList);
        }
        // 添加过滤条件
        List<FilterDTO> filters = convertFilters(param.getFilterSetting());
        queryDetail.setFilters(filters);

        // 组装查询
        assembleComprehensiveQuery(queryDetail, param.getSettings());
        return template;
    }


    /**
     * 转换过滤条件
     *
     * @param filterSettings filterSettings
     * @return List<FilterDTO>
     */
    private List<FilterDTO> convertFilters(List<FilterSettingDTO> filterSettings) {
        // 转换 filters
        List<FilterDTO> filters = new ArrayList<>();
        // Null or empty input gives an empty list, so callers can set the result without a null
        // check.
        if (filterSettings == null || filterSettings.isEmpty()) {
            return filters;
        }
        for (FilterSettingDTO filterSetting : filterSettings) {
            // A filter with neither a match value nor any filter values is dropped. Its
            // filterValues list must be non-null for this test.
            if (StringUtils.isEmpty(filterSetting.getMatchValue()) && filterSetting.getFilterValues().isEmpty()) {
                continue;
            }
            // The filter targets the setting's alias rather than its column name.
            filters.add(new FilterDTO(filterSetting.getAlias(),
                    filterSetting.getFilterType(),
                    filterSetting.getFilterNormalType(),
                    filterSetting.getRegexType(),
                    filterSetting.getDataType(),
                    filterSetting.getRegex(),
                    filterSetting.getFilterValues(),
                    filterSetting.getMatchValue()));
        }
        return filters;
    }

    /**
     * 组装查询
     */
    private void assembleComprehensiveQuery(ComprehensiveQueryDetailDTO queryDetail, SettingsDTO settings) {
        // With no settings, neither limit nor offset is set. Otherwise the query always starts at
        // offset 0, the first page, with the configured limit.
        if (settings != null) {
            queryDetail.setLimit(settings.getLimit());
            queryDetail.setOffset(0);
        }
    }

    /**
     * 构建图表列DTO对象
     *
     * @param field 标记字段实体对象，包含字段类型、名称、配置等信息
     * @return 图表列DTO对象，包含转换后的字段信息，供图表渲染使用
     */
    private ChartColumnDTO buildChartColumnDTO(MarkFieldDTO field) {
        // groupByRule is forced to "none", so buildGroupByFields never treats a mark column as an
        // explicit group. mdType is copied, though, so a "dimension" mark is still grouped and a
        // "measure" mark still aggregated.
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
        // The original alias starts equal to the alias.
        chartColumn.setOriginalAlias(field.getAlias());
        return chartColumn;
    }

    /**
     * 构建查询列集合
     *
     * @param chartColumns 图表列配置列表，定义X轴、Y轴等字段信息
     * @param markConfig   标记配置列表，定义图表中的标记点、标记线等特殊标记
     * @return 查询列DTO集合，包含转换后的字段信息，供数据查询使用
     */
    private List<QueryColumnDTO> buildQueryColumns(List<ChartColumnDTO> chartColumns, List<MarkItemDTO> markConfig) {
        // A null column list yields an empty list, and mark configuration is ignored in that case.
        if (chartColumns == null) {
            return new ArrayList<>();
        }
        //获取mark字段
        Set<ChartColumnDTO> markColumnSets = new HashSet<>();
        //对象获取
        if (markConfig != null && !markConfig.isEmpty()) {
            // 1. 链式收集 + 过滤null + 无嵌套循环
            markConfig.stream()
                    .filter(Objects::nonNull)
                    .flatMap(markItem ->
                            //取encodes
                            Optional.ofNullable(markItem.getEncodes()).orElse(Collections.emptyList()).stream().
                                    filter(Objects::nonNull))
                    .flatMap(encodes -> Optional.ofNullable(encodes.getFields()).orElse(Collections.emptyList()).stream().
                            filter(Objects::nonNull))
                    .map(this::buildChartColumnDTO)
                    .forEach(markColumnSets::add);
            // This mutates the caller's column list, so the later group, measure and order
            // builders also see mark columns. The list is then sorted by index, with a null index
            // ranked as Integer.MAX_VALUE and so last. Mark columns are excluded from the sorted
            // part by set membership, which depends on ChartColumnDTO equality. For example,
            // indexes 2, 0 and null with one mark field come out as 0, 2, null, then the mark.
            chartColumns.addAll(markColumnSets);
        }

        // 1. 按 index 升序排序
        List<ChartColumnDTO> sortedChartColumns = chartColumns.stream()
                .sorted(Comparator.comparingInt(col -> col.getIndex() != null ? col.getIndex() : Integer.MAX_VALUE))
                .toList();
        // 2. 转换为 QueryColumnDTO
        List<QueryColumnDTO> resultColumns = sortedChartColumns.stream()
                .filter(col -> !markColumnSets.contains(col))
                .map(col -> new QueryColumnDTO(col.getColumnName(), col.getFieldType().toUpperCase(), col.getAlias()))
                .collect(Collectors.toList());

        //3.添加mark配置
        Set<QueryColumnDTO> markQueryColumnSets = new HashSet<>();
        // Mark fields are converted a second time, straight into QueryColumnDTO with an
        // upper-cased field type. A HashSet collapses duplicates only as far as QueryColumnDTO
        // equality allows, and its iteration order decides the order of the marks.
        if (markConfig != null && !markConfig.isEmpty()) {
            markConfig.stream()
                    .filter(Objects::nonNull)
                    .flatMap(markItem -> Optional.ofNullable(markItem.getEncodes()).orElse(Collections.emptyList()).stream())
                    .filter(Objects::nonNull)
                    .flatMap(encodes -> Optional.ofNullable(encodes.getFields()).orElse(Collections.emptyList()).stream())
                    .filter(Objects::nonNull)
                    .map(item -> new QueryColumnDTO(item.getColumnName(), item.getFieldType().toUpperCase(), item.getAlias()))
                    .forEach(markQueryColumnSets::add);
        }
        // Mark columns always come after every sorted chart column, whatever their own index.
        resultColumns.addAll(markQueryColumnSets);
        return resultColumns;
    }


    /**
     * 构建分组字段列表
     *
     * @param chartColumns 图表字段配置列表
     * @return 分组字段列表
     */

    private List<GroupDTO> buildGroupByFields(List<ChartColumnDTO> chartColumns) {
        // Columns with mdType "dimension" come first, then those with groupByRule "group". A
        // column matching both is listed twice; nothing removes the duplicate.
        List<GroupDTO> dimensionGroups = chartColumns.stream()
                .filter(col -> "dimension".equals(col.getMdType()))
                .map(col -> new GroupDTO(col.getColumnName(), col.getIndex(), col.getAlias()))
                .toList();
        // 按配置的分组规则分组
        List<GroupDTO> explicitGroups = chartColumns.stream()
                .filter(col -> "group".equals(col.getGroupByRule()))
                .map(col -> new GroupDTO(col.getColumnName(), col.getIndex(), col.getAlias()))
                .toList();
        // 合并维度字段分组与配置的分组
        List<GroupDTO> result = new ArrayList<>();
        result.addAll(dimensionGroups);
        result.addAll(explicitGroups);
        return result;
    }

    /**
     * 构建度量字段列表
     *
     * @param chartColumns 图表字段配置列表
     * @param chartType    图表类型
     * @return 度量字段列表
     */
    private List<MeasureDTO> buildMeasures(List<ChartColumnDTO> chartColumns, BasicChartTypeEnum chartType) {
        // The alias is used as both the measure's alias and its column, so the measure refers to
        // the column by its alias.
        List<MeasureDTO> measures = chartColumns.stream()
                .filter(col -> StringUtils.isNotEmpty(col.getMdType()) && "measure".equals(col.getMdType()))
                .map(col -> new MeasureDTO(
                        col.getAlias(),
                        col.getAlias(),
                        col.getAggregateRule()
                )).toList();
        //对范围柱形图的处理
        boolean flag1 = chartType.equals(BasicChartTypeEnum.RANGE_COLUMN_CHART);
        boolean flag2 = chartType.equals(BasicChartTypeEnum.RANGE_BAR_CHART);
        // Range charts replace each measure with a pair: MIN under the original alias and MAX
        // under alias plus "_max". The configured aggregate rule is dropped. For example, "sales"
        // with sum becomes sales=min(sales) and sales_max=max(sales), doubling the measure count.
        if (flag1 || flag2) {
            List<MeasureDTO> newMeasures = new ArrayList<>();
            for (MeasureDTO measureField : measures) {
                MeasureDTO minMeasure = new MeasureDTO();
                minMeasure.setAlias(measureField.getAlias());
                minMeasure.setColumn(measureField.getColumn());
                minMeasure.setAggregateRule("min");
                newMeasures.add(minMeasure);
                MeasureDTO maxMeasure = new MeasureDTO();
                maxMeasure.setAlias(measureField.getAlias() + "_max");
                maxMeasure.setColumn(measureField.getColumn());
                maxMeasure.setAggregateRule("max");
                newMeasures.add(maxMeasure);
            }
            return newMeasures;
        }
        if (chartType.equals(BasicChartTypeEnum.HISTOGRAM_CHART)) {
            if (!measures.isEmpty()) {
                // Only the first measure is set to "none"; any others keep their rule. The
                // Stream.toList result is unmodifiable, but its elements can still be mutated.
                measures.getFirst().setAggregateRule("none");
            }
        }
        return measures;
    }

    /**
     * 构建排序字段列表
     */
    private List<OrderByDTO> buildOrderBys(List<ChartColumnDTO> chartColumns) {
        // A column is sorted only when its rule is non-empty and not "none". The order entry is
        // keyed by alias and index.
        return chartColumns.stream()
                .filter(col -> StringUtils.isNotEmpty(col.getOrderByRule()) && !"none".equals(col.getOrderByRule()))
                .map(col -> new OrderByDTO(col.getAlias(), col.getIndex(), col.getOrderByRule()))
                .collect(Collectors.toList());
    }

    /**
     * 创建基础查询模板
     */
    private QueryTemplateDTO createBaseTemplate(String dialect, String table) {
        // The column list starts empty; every caller replaces it with the list from
        // buildQueryColumns.
        QueryTemplateDTO template = new QueryTemplateDTO();
        template.setSqlDialect(dialect);
        ComprehensiveQueryDetailDTO queryDetail = new ComprehensiveQueryDetailDTO();
        queryDetail.setTable(table);
        queryDetail.setColumns(new ArrayList<>());
        template.setComprehensiveQuery(queryDetail);
        return template;
    }

    /**
     * 生成直方图sql
     */
    public String generateHistogramSql(ChartRequestDTO param, DbTypeEnum dbType, String databaseVersion) throws BusinessException {
        // This method can be called on its own; it re-checks only param, not dbType or the
        // columns.
        if (Objects.isNull(param)) {
            throw new BusinessException("请求参数不能为空！");
        }
        List<ChartColumnDTO> chartColumns = JSON.parseArray(JSON.toJSONString(param.getColumns()), ChartColumnDTO.class);
        QueryTemplateDTO template = createBaseTemplate(dbType.getValue(), param.getWorkTable());
        template.setDatabaseVersion(databaseVersion);

        ComprehensiveQueryDetailDTO queryDetail = template.getComprehensiveQuery();
        // 添加字段(一定要获取到别名，而且map中能获取到别名)
        List<QueryColumnDTO> columns = buildQueryColumns(chartColumns, param.getMarkConfig());
        queryDetail.setColumns(columns);
        if (param.getFilterSetting() != null) {
            for (FilterSettingDTO item : param.getFilterSetting()) {
                // Unlike buildQueryTemplate, this adds a column for every filter setting,
                // including ones that convertFilters later drops.
                columns.add(new QueryColumnDTO(item.getColumnName(), item.getColumnType(), item.getAlias()));
            }
        }
        // 添加分组
        GroupingDTO grouping = new GroupingDTO();
        // Groups are attached only when some exist, and no measures are set, so the query groups
        // by dimensions alone.
        List<GroupDTO> groups = buildGroupByFields(chartColumns);
        if (!groups.isEmpty()) {
            grouping.setGroups(groups);
            queryDetail.setGrouping(grouping);
        }
        // 添加排序
        List<OrderByDTO> orderByList = buildOrderBys(chartColumns);
        if (!orderByList.isEmpty()) {
            queryDetail.setOrderBy(orderByList);
        }
        // 添加过滤条件
        List<FilterDTO> filters = convertFilters(param.getFilterSetting());
        queryDetail.setFilters(filters);

        // 组装查询
        assembleComprehensiveQuery(queryDetail, param.getSettings());
        // A fresh generator renders this template independently of any SQL produced in
        // generateBaseSql.
        String sql = new CalciteSqlGenerator().generateSql(template);

        log.warn("sql=>{}", sql);
        return sql;
    }


    /**
     * 生成箱线图sql
     */
    public String generateBoxPlotSql(ChartRequestDTO param, DbTypeEnum dbType, String databaseVersion) throws BusinessException {
        // Only param is checked; dbType must be non-null, because getValue is called on it next.
        if (Objects.isNull(param)) {
            throw new BusinessException("请求参数不能为空！");
        }
        List<ChartColumnDTO> chartColumns = JSON.parseArray(JSON.toJSONString(param.getColumns()), ChartColumnDTO.class);
        QueryTemplateDTO template = createBaseTemplate(dbType.getValue(), param.getWorkTable());
        template.setDatabaseVersion(databaseVersion);

        ComprehensiveQueryDetailDTO queryDetail = template.getComprehensiveQuery();
        // 添加字段(一定要获取到别名，而且map中能获取到别名)
        List<QueryColumnDTO> columns = buildQueryColumns(chartColumns, param.getMarkConfig());
        queryDetail.setColumns(columns);
        if (param.getFilterSetting() != null) {
            for (FilterSettingDTO item : param.getFilterSetting()) {
                // Every filter setting contributes a column here, even one that yields no filter.
                columns.add(new QueryColumnDTO(item.getColumnName(), item.getColumnType(), item.getAlias()));
            }
        }
        // 箱线图不设置分组
        GroupingDTO grouping = new GroupingDTO();
        // 添加排序
        List<OrderByDTO> orderByList = buildOrderBys(chartColumns);
        if (!orderByList.isEmpty()) {
            queryDetail.setOrderBy(orderByList);
        }
        // 添加过滤条件
        List<FilterDTO> filters = convertFilters(param.getFilterSetting());
        // The finished template has columns, ordering, filters and the limit but no grouping, so
        // the rendered query returns raw rows.
        queryDetail.setFilters(filters);

        // 组装查询
        assembleComprehensiveQuery(queryDetail, param.getSettings());
        String sql = new CalciteSqlGenerator().generateSql(template);

        log.warn("sql=>{}", sql);
        return sql;
    }
}
