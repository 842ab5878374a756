/*
 * Turns dataset field metadata and a chart request into the inputs of a SQL generator that targets
 * the H2 dialect. buildSqlQueryContext splits the dataset fields into plain columns and
 * calculation formulas, and buildMemoryTable describes the physical columns together with a sample
 * first row. buildSQLGenerator takes a context built beforehand and combines it with select and
 * filter ColFields converted from the request's columns and filter settings.
 * containsAggregationFunction screens a formula against a fixed set of aggregate and window
 * function names. All members are static, and the only shared state is the constant function-name
 * set and the logger.
 */
package com.zensadex.server.va.service.worksheet.vchart.common;

import com.zensadex.server.va.dto.visactor.ChartColumnDTO;
import com.zensadex.server.va.dto.visactor.ChartRequestDTO;
import com.zensadex.server.va.dto.visactor.FilterSettingDTO;
import com.zensadex.server.va.entity.DatasetTableFieldEntity;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.server.va.enums.DatasetDataTypeEnum;
import com.zensadex.server.va.utils.TimestampConverter;
import com.zensadex.starter.common.enums.BooleanEnum;
import com.zensadex.tools.calcite.engine.memorysql.MemoryColumn;
import com.zensadex.tools.calcite.engine.memorysql.MemoryTable;
import com.zensadex.tools.calcite.engine.models.CalculationField;
import com.zensadex.tools.calcite.engine.models.ColField;
import com.zensadex.tools.calcite.engine.sql.SQLGenerator;
import com.zensadex.tools.calcite.engine.sql.SqlQueryContext;
import com.zensadex.tools.calcite.engine.sql.engine.CommonSqlEngine;
import com.zensadex.tools.calcite.engine.sql.engine.SqlEngineAdapter;
import com.zensadex.tools.calcite.engine.sql.translation.SupportDatabase;

import io.jsonwebtoken.lang.Collections;
import io.micrometer.common.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state, so every method can be called directly on the class from any thread
 * that owns its own arguments.
 */
public class CalculatedFieldService {
    private final static Logger log = LoggerFactory.getLogger(CalculatedFieldService.class);

    // 不支持的聚合函数（表格不支持）
    public static final Set<String> CHAT_TABLE_NOT_SUPPORT_FUNCTIONS = new HashSet<>(Arrays.asList(
            "COUNT", "SUM", "AVG", "MAX", "MIN",
            "RUNNING_COUNT", "RUNNING_SUM", "RUNNING_AVG", "RUNNING_MAX", "RUNNING_MIN",
            "LOOKUP", "RUNNING", "RANK", "RANK_PERCENTILE",
            "SIZE", "TOTAL", "COUNTD",
            "VAR_SAMP", "VAR_POP", "STDDEV_SAMP", "STDDEV_POP", "LAST"
    ));

    /**
     * 数据集字段类型 -> 计算字段类型
     */
    private static String convertDataType2CalculatedType(Integer dataType) {
        // Maps a dataset type code to the calculation engine's type word: DATETIME gives "date",
        // NUMBER gives "number", and null or any other code falls back to "string".
        if (dataType == null) {
            return "string";
        }
        if (dataType.intValue() == DatasetDataTypeEnum.DATETIME.getValue()) {
            return "date";
        }
        if (dataType.intValue() == DatasetDataTypeEnum.NUMBER.getValue()) {
            return "number";
        }
        return "string";
    }

    /**
     * 构造sql上下文信息
     */
    public static SqlQueryContext buildSqlQueryContext(String tableName, List<DatasetTableFieldEntity> fieldEntityList) {
        // Starts with empty field and calculation lists, so an empty field list still yields a
        // usable context naming only the table.
        SqlQueryContext sqlQueryContext = new SqlQueryContext();
        List<ColField> fieldGroup = new ArrayList<>();
        List<CalculationField> calculationFields = new ArrayList<>();
        sqlQueryContext.setCalculationGroup(new ArrayList<>());
        // 设置表名
        sqlQueryContext.setDatasetSQL(tableName);

        for (DatasetTableFieldEntity fieldEntity : fieldEntityList) {
            // Only an explicit YES flag makes a calculation field, so a null flag is treated as a
            // plain column here; buildMemoryTable instead adds only fields flagged NO.
            if (BooleanEnum.YES.getValue().equals(fieldEntity.getCalculationFlag())) {
                CalculationField calculationField = new CalculationField();
                calculationField.setName(fieldEntity.getFieldName());
                calculationField.setOperation(fieldEntity.getCalculationFormula());
                calculationField.setName(fieldEntity.getFieldName());
                calculationFields.add(calculationField);
                continue;
            }
            // Plain columns are registered with the table name as attribute and the field name as
            // hash, which is the key that select and filter ColFields later reuse.
            ColField field = new ColField();
            // 表名
            field.setAttribute(fieldEntity.getTableName()); // 表名
            field.setAlias(fieldEntity.getAlias());
            field.setType(convertDataType2CalculatedType(fieldEntity.getDataType()));
            field.setFieldType(fieldEntity.getFieldType());
            field.setHash(fieldEntity.getFieldName());
            fieldGroup.add(field);
        }
        sqlQueryContext.setFieldGroup(fieldGroup);
        sqlQueryContext.setCalculationGroup(calculationFields);
        return sqlQueryContext;
    }

    /**
     * 构建内存表结构信息
     */
    public static MemoryTable buildMemoryTable(String tableName, List<DatasetTableFieldEntity> fieldEntityList, List<Object> firstRow) {
        // Only fields flagged NO become memory columns, so calculated fields and fields with a
        // null flag are left out of the table structure.
        MemoryTable memoryTable = new MemoryTable();
        memoryTable.setName(tableName);
        List<MemoryColumn> columns = new ArrayList<>();
        for (DatasetTableFieldEntity fieldEntity : fieldEntityList) {
            // 虚拟字段 不添加
            if (BooleanEnum.NO.getValue().equals(fieldEntity.getCalculationFlag())) {
                columns.add(new MemoryColumn(fieldEntity.getFieldName(), fieldEntity.getFieldType()));
            }
        }
        memoryTable.setColumns(columns);
        // The first row is stored as given, with no check that its size matches the column count.
        memoryTable.setFirstRow(firstRow);
        return memoryTable;
    }

    /**
     * 获取 sql generator
     */
    public static SQLGenerator buildSQLGenerator(ChartRequestDTO param, SqlQueryContext sqlQueryContext) throws Exception {
        // The engine and the generator below must both name H2, so the dialect is set in two
        // places.
        CommonSqlEngine commonSqlEngine = new CommonSqlEngine(SupportDatabase.H2);
        if (param.getSettings() != null) {
            // When settings are present their limit is used as is; only a request with no settings
            // at all gets the default of 1000 rows.
            commonSqlEngine.setLimit(param.getSettings().getLimit());
        } else {
            commonSqlEngine.setLimit(1000);
        }
        // 关闭预执行
        commonSqlEngine.setNeedPreEvaluation(false);
        // The same engine instance is passed as both adapter arguments and then given the adapter
        // back, so the engine and adapter refer to each other.
        SqlEngineAdapter engineAdapter = new SqlEngineAdapter(commonSqlEngine, commonSqlEngine);
        commonSqlEngine.setEngineAdapter(engineAdapter);

        List<ColField> selects = convertToSelectsColField(param.getColumns(), param.getChartType());
        List<ColField> filters = convertToFiltersColField(param.getFilterSetting());

        return SQLGenerator.builder()
                .selects(selects)
                .filters(filters)
                .context(sqlQueryContext)
                .database(SupportDatabase.H2)
                .engine(commonSqlEngine)
                .build();
    }

    /**
     * 判断公式中是否包含不支持的聚合函数
     *
     * @param input 输入的字符串
     * @return 是否包含不支持的聚合函数
     */
    public static boolean containsAggregationFunction(String input) {
        // Null or blank input counts as having no unsupported function.
        if (input == null || input.trim().isEmpty()) {
            return false;
        }
        // Upper-casing makes the check case-insensitive, so "sum([x])" matches SUM.
        String upperInput = input.toUpperCase();
        for (String func : CHAT_TABLE_NOT_SUPPORT_FUNCTIONS) {
            // 使用正则表达式匹配函数名（确保是完整的单词）
            String regex = "\\b" + func + "\\b";
            // The \b boundaries require a whole word, so "SUMMARY" does not match SUM, and because
            // the underscore is a word character, "RUNNING_COUNT" does not match COUNT either.
            // (?s) lets the scan cross line breaks in multi-line formulas. HashSet order is
            // unspecified, so which name gets logged when several occur is not fixed.
            if (upperInput.matches("(?s).*" + regex + ".*")) {
                log.error("检测到不支持的函数: {} upperInput: {}", func, upperInput);
                return true;
            }
        }
        return false;
    }

    /**
     * 转换成SelectsColField列
     */
    private static List<ColField> convertToSelectsColField(List<ChartColumnDTO> columns, Integer chartType) {
        // An empty or null column list gives a new mutable list, while the stream branch below
        // returns the unmodifiable list from Stream.toList().
        if (Collections.isEmpty(columns)) {
            return new ArrayList<>();
        }
        return columns.stream().map(column -> {
            ColField field = new ColField();
            field.setAttribute(column.getColumnName()); // columnName
            field.setFieldType(column.getFieldType());
            field.setIsVisible(true);
            field.setHash(column.getColumnName());
            field.setAlias(column.getAlias());
            // The field type is "custom" for calculated columns, with the subtype taken from the
            // data type, "dim" for dimensions and "mea" for measures. A column that matches none
            // of these keeps the type unset.
            if (BooleanEnum.YES.getValue().equals(column.getCalculationFlag())) { // 自定义字段
                field.setType("custom");
                field.setSubType(convertDataType2CalculatedType(column.getDataType()));
            } else if ("dimension".equals(column.getMdType())) { // 分组字段
                field.setType("dim");
            } else if ("measure".equals(column.getMdType())) { // 数值字段
                field.setType("mea");
            }
            // An aggregation rule is attached only to calculated measures, and never on table
            // charts, which show unaggregated rows.
            if (column.getAggregateRule() != null && BooleanEnum.YES.getValue().equals(column.getCalculationFlag()) && "measure".equals(column.getMdType())) {
                if (!BasicChartTypeEnum.TABLE.getType().equals(chartType)) {
                    field.setAggregation(column.getAggregateRule());
                }
            }
            // operation
            if (column.isCalculation()) { // 自定义字段
                field.setOperation(column.getCalculationFormula());
            } else if ("measure".equals(column.getMdType()) && column.getAggregateRule() != null && !"none".equals(column.getAggregateRule())
                    && !BasicChartTypeEnum.TABLE.getType().equals(chartType)) { // 数值字段
                // For a measure on a non-table chart, the rule wraps the bracketed column: rule
                // "sum" on column price gives "sum([price])", and "distinct-count" gives
                // "COUNTD([price])". A rule of "none" falls through to the bare column name.
                if ("distinct-count".equals(column.getAggregateRule())) {
                    field.setOperation("COUNTD([" + column.getColumnName() + "])");
                } else {
                    field.setOperation(column.getAggregateRule() + "([" + column.getColumnName() + "])");
                }
            } else { // 分组字段
                field.setOperation(column.getColumnName());
            }
            // groupBy
            if ("dimension".equals(column.getMdType()) && !BasicChartTypeEnum.TABLE.getType().equals(chartType)) {
                field.setGroupBy("groupby");
            }
            // Sorting is applied for any rule other than null or "none", and the value is passed
            // through unchanged.
            if (column.getOrderByRule() != null && !"none".equals(column.getOrderByRule())) {
                field.setOrderBy(column.getOrderByRule());
            }
            return field;
        }).toList();
    }

    /**
     * 转换成ConvertToFilterColField列
     */
    private static List<ColField> convertToFiltersColField(List<FilterSettingDTO> columns) {
        // Settings with no filter type, and calculated columns, are skipped, so they add no
        // ColField at all.
        if (Collections.isEmpty(columns)) {
            return new ArrayList<>();
        }
        List<ColField> result = new ArrayList<>();
        for (FilterSettingDTO column : columns) {
            ColField field = new ColField();
            if (StringUtils.isEmpty(column.getFilterType())) {
                continue;
            }
            if (column.getCalculationFlag() != null && column.getCalculationFlag().equals(BooleanEnum.YES.getValue())) {
                continue;
            }
            field.setHash(column.getColumnName());
            if (column.getFilterType().equals("normal")) {
                // Each value has its quotes doubled and the values are joined with "','", so the
                // outer quotes close the list. Values a and b'c on alias Region give
                // "IN([Region],'a','b''c')".
                String values = String.join("','", column.getFilterValues().stream().map(v -> escapeStringLiteral(v.toString())).toArray(String[]::new));
                if (column.getFilterNormalType().equals("contain")) {
                    field.setFilter("IN([" + column.getAlias() + "],'" + values + "')");
                } else if (column.getFilterNormalType().equals("exclude")) {
                    field.setFilter("NOT IN([" + column.getAlias() + "],'" + values + "')");
                } else {
                    // A normal filter whose sub-type is neither contain nor exclude is dropped
                    // rather than added without a condition.
                    continue;
                }
            } else if (column.getFilterType().equals("regex")) {
                // Pattern filters are built as LIKE or equality expressions, with % placed before,
                // after or on both sides of the escaped text according to the match type.
                String matchValue = escapeStringLiteral(column.getMatchValue());
                if("contains".equals(column.getRegexType())){
                    field.setFilter("LIKE([" + column.getAlias() + "],'%" + matchValue + "%')");
                }else if("startsWith".equals(column.getRegexType())){
                    field.setFilter("LIKE([" + column.getAlias() + "],'" + matchValue + "%')");
                }else if("endsWith".equals(column.getRegexType())){
                    field.setFilter("LIKE([" + column.getAlias() + "],'%" + matchValue + "')");
                }else if("equals".equals(column.getRegexType())){
                    field.setFilter("([" + column.getAlias() + "] = '" + matchValue + "')");
                }else if("notContains".equals(column.getRegexType())){
                    field.setFilter("NOT LIKE([" + column.getAlias() + "],'%" + matchValue + "%')");
                }else if("notStartsWith".equals(column.getRegexType())){
                    field.setFilter("NOT LIKE([" + column.getAlias() + "],'" + matchValue + "%')");
                }else if("notEndsWith".equals(column.getRegexType())){
                    field.setFilter("NOT LIKE([" + column.getAlias() + "],'%" + matchValue + "')");
                }else if("notEquals".equals(column.getRegexType())){
                    field.setFilter("([" + column.getAlias() + "] != '" + matchValue + "')");
                }
            } else if (column.getFilterType().equals("single")) {
                if (column.getCalculationFlag() != null && BooleanEnum.YES.getValue().equals(column.getCalculationFlag()) ) {
                    // Filter expressions reference the bracketed alias, while attribute and hash
                    // below use the column name.
                    field.setFilter("([" + column.getAlias() + "] = " + column.getFilterValues().getFirst() + ")");
                    field.setOperation(column.getCalculationFormula());
                } else {
                    // A single-value filter is written as IN with one literal, formatted by
                    // filterLiteral according to the column's data type.
                    field.setFilter("IN([" + column.getAlias() + "]," + filterLiteral(column, column.getFilterValues().getFirst()) + ")");
                }
            } else if (column.getFilterType().equals("range")) {
                // A range filter needs at least two values; index 0 is the lower bound and index 1
                // the upper bound of BETWEEN.
                String startParam = filterLiteral(column, column.getFilterValues().get(0));
                String endParam = filterLiteral(column, column.getFilterValues().get(1));
                field.setFilter("BETWEEN([" + column.getAlias() + "]," + startParam + "," + endParam + ")");
            } else if (column.getFilterType().equals("multi")) {
                StringBuilder valuesBuilder = new StringBuilder();
                // The multi filter joins the formatted literals with commas, without the leading
                // and trailing quotes used by normal filters, because filterLiteral adds its own
                // quotes where needed.
                for (int i = 0; i < column.getFilterValues().size(); i++) {
                    if (i > 0) {
                        valuesBuilder.append(",");
                    }
                    valuesBuilder.append(filterLiteral(column, column.getFilterValues().get(i)));
                }
                field.setFilter("IN([" + column.getAlias() + "]," + valuesBuilder.toString() + ")");
            }
            field.setAttribute(column.getColumnName());
            field.setAlias(column.getAlias());
            field.setHash(column.getColumnName());
            result.add(field);
        }
        return result;
    }

    /**
     * 单引号字符串字面量转义
     */
    private static String escapeStringLiteral(String value) {
        // String.valueOf turns a null value into the text "null" before any single quote is
        // doubled, so "it's" becomes "it''s".
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 过滤值字面量：数值字段的值为数字，其余按时间格式化后加单引号
     */
    private static String filterLiteral(FilterSettingDTO column, Object value) {
        // The data type is compared as text against the NUMBER code. Numbers are written without
        // quotes in plain notation, so "1E+3" becomes 1000, and a value BigDecimal cannot parse
        // throws NumberFormatException.
        if (String.valueOf(DatasetDataTypeEnum.NUMBER.getValue()).equals(column.getDataType())) {
            return new BigDecimal(value.toString()).toPlainString();
        }
        // Every other type is formatted as a time where possible, escaped, and wrapped in single
        // quotes.
        return "'" + escapeStringLiteral(formatTimestampToString(value)) + "'";
    }

    /**
     * 时间转字符串 SQL 函数入参
     * @param value 时间值
     * @return 格式化结果
     */
    private static String formatTimestampToString(Object value) {
        // A null value yields an empty string, which filterLiteral then quotes as ''.
        if (value == null) {
            return "";
        }

        try {
            long timestamp;

            // 提前解析
            try {
                // Only String and Long inputs are treated as epoch milliseconds. Any other type,
                // such as Integer, is returned through toString unchanged.
                if (value instanceof String) {
                    timestamp = Long.parseLong((String) value);
                } else if (value instanceof Long) {
                    timestamp = (Long) value;
                } else {
                    return value.toString();
                }

                // Numbers that TimestampConverter rejects are returned as their original text
                // instead of a date.
                if (!TimestampConverter.isValidTimestamp(timestamp)) {
                    return value.toString();
                }
            } catch (NumberFormatException e) {
                // Non-numeric strings such as "abc" land here and come back unchanged, so ordinary
                // text filter values pass through this method.
                log.warn("时间戳解析失败: {}", e.getMessage());
                return value.toString();
            }

            // 格式化时间
            String formattedDate = DateFormatUtils.format(new Date(timestamp), "yyyy-MM-dd HH:mm:ss");
            // The calendar and DateFormatUtils both use the JVM default time zone, so the same
            // timestamp can format differently on servers in different zones.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamp);

             // 如果时分秒都是0，返回日期格式
            if (cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0 && cal.get(Calendar.SECOND) == 0) {
                return DateFormatUtils.format(new Date(timestamp), "yyyy-MM-dd");
            }

          // 如果月份是1月，且日期为1号，且时分秒为0，返回年份格式
            if (cal.get(Calendar.MONTH) == Calendar.JANUARY &&
                    cal.get(Calendar.DAY_OF_MONTH) == 1 &&
                    cal.get(Calendar.HOUR_OF_DAY) == 0 &&
                    cal.get(Calendar.MINUTE) == 0 &&
                    cal.get(Calendar.SECOND) == 0) {
                return DateFormatUtils.format(new Date(timestamp), "yyyy");
            }

            return formattedDate;
        } catch (Exception e) {
            // Any other failure during formatting falls back to the value's own string form
            // instead of being thrown.
            log.warn("时间格式化异常: {}", e.getMessage());
            return String.valueOf(value);
        }
    }
}
