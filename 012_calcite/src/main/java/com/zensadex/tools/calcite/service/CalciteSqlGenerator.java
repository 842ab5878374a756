/*
 * Turns a QueryTemplateDTO into SQL text for one target database by building an Apache Calcite
 * relational plan and then unparsing it in that database's dialect. generateSql checks the
 * template, resolves the dialect enum and a SqlDialect, then calls buildFromTemplate. That method
 * registers a one-table schema whose row type comes from the template's columns, then drives a
 * single RelBuilder through scan, projection, where and filter conditions, grouping, sort and
 * limit in that fixed order. Each handler pushes onto the same builder, so later steps resolve
 * field names against the output of earlier ones, such as the projection's aliases. The finished
 * RelNode is converted by a RelToSqlConverter, with an Oracle-specific one for ORACLE, and any
 * failure surfaces as a CalciteException.
 */
package com.zensadex.tools.calcite.service;

import com.zensadex.tools.calcite.CalciteFrameworkConfigManager;
import com.zensadex.tools.calcite.convert.OracleRelToSqlConverter;
import com.zensadex.tools.calcite.dialect.NoEscapedClickHouseSqlDialect;
import com.zensadex.tools.calcite.dialect.NoEscapedDb2SqlDialect;
import com.zensadex.tools.calcite.dialect.NoEscapedMssqlSqlDialect;
import com.zensadex.tools.calcite.dialect.NoEscapedMysqlSqlDialect;
import com.zensadex.tools.calcite.dialect.NoEscapedOracleSqlDialect;
import com.zensadex.tools.calcite.dialect.NoEscapedPostgresqlSqlDialect;
import com.zensadex.tools.calcite.dialect.VersionAwareOracleSqlDialect;
import com.zensadex.tools.calcite.dto.QueryTemplateDTO;
import com.zensadex.tools.calcite.dto.query.ComprehensiveQueryDetailDTO;
import com.zensadex.tools.calcite.dto.query.FilterDTO;
import com.zensadex.tools.calcite.dto.query.GroupDTO;
import com.zensadex.tools.calcite.dto.query.GroupingDTO;
import com.zensadex.tools.calcite.dto.query.MeasureDTO;
import com.zensadex.tools.calcite.dto.query.OrderByDTO;
import com.zensadex.tools.calcite.dto.query.QueryColumnDTO;
import com.zensadex.tools.calcite.dto.query.WhereConditionDTO;
import com.zensadex.tools.calcite.enums.DbDialectEnum;
import com.zensadex.tools.calcite.enums.DbTypeConverterEnum;
import com.zensadex.tools.calcite.enums.FilterDataTypeEnum;
import com.zensadex.tools.calcite.enums.FilterNormalTypeEnum;
import com.zensadex.tools.calcite.enums.FilterTypeEnum;
import com.zensadex.tools.calcite.enums.RegexTypeEnum;
import com.zensadex.tools.calcite.exception.CalciteException;
import com.zensadex.tools.calcite.handel.ColumnInfoContextHolder;
import com.zensadex.tools.calcite.model.ColumnMetaData;

import io.micrometer.common.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.avatica.util.TimeUnit;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.rel2sql.RelToSqlConverter;
import org.apache.calcite.rel.rel2sql.SqlImplementor;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeSystem;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.schema.SchemaPlus;
import org.apache.calcite.schema.impl.AbstractTable;
import org.apache.calcite.sql.SqlDialect;
import org.apache.calcite.sql.SqlIntervalQualifier;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.dialect.ClickHouseSqlDialect;
import org.apache.calcite.sql.dialect.Db2SqlDialect;
import org.apache.calcite.sql.dialect.MssqlSqlDialect;
import org.apache.calcite.sql.dialect.MysqlSqlDialect;
import org.apache.calcite.sql.dialect.OracleSqlDialect;
import org.apache.calcite.sql.dialect.PostgresqlSqlDialect;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.sql.parser.SqlParserPos;
import org.apache.calcite.sql.type.BasicSqlType;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.sql.type.SqlTypeUtil;
import org.apache.calcite.tools.FrameworkConfig;
import org.apache.calcite.tools.Frameworks;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.DateString;
import org.apache.calcite.util.NlsString;
import org.apache.calcite.util.TimeString;
import org.apache.calcite.util.TimestampString;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StopWatch;

/**
 * Calcite SQL生成器
 * 负责构建关系表达式并转换为目标数据库SQL
 */
public class CalciteSqlGenerator {

    /**
     * Receives the per-step StopWatch timing reports that buildFromTemplate, handleProjections and
     * generateSql write at info level.
     */
    private static final Logger log = LoggerFactory.getLogger(CalciteSqlGenerator.class);

    /**
     * 构建关系表达式
     * 该方法是SQL生成的核心，按照以下顺序处理:
     * 1. 初始化schema和framework配置
     * 2. 创建动态表结构
     * 3. 构建基础查询
     * 4. 处理字段投影
     * 5. 处理过滤条件
     * 6. 处理分组聚合
     * 7. 处理排序
     * 8. 处理分页
     * 
     * @param template 查询模板
     * @return 构建好的关系表达式
     * @throws CalciteException 当构建过程发生错误时抛出
     */
    private RelNode buildFromTemplate(QueryTemplateDTO template) {

        // Spring's StopWatch runs one task at a time, so every start below must follow a stop;
        // adding a step without keeping the stop/start pairs balanced makes start throw
        // IllegalStateException.
        StopWatch stopWatch = new StopWatch();
        try {
            stopWatch.start("初始化Schema");
            // Only null is rejected here; generateSql has already rejected an empty table name
            // before this method is reached.
            if (template.getComprehensiveQuery().getTable() == null) {
                throw new CalciteException("Table name cannot be null");
            }

            stopWatch.stop();
            stopWatch.start("创建动态表结构");

            // valueOf needs the dialect string to equal an enum constant name exactly; any other
            // text throws IllegalArgumentException, which the catch below wraps in a
            // CalciteException.
            final DbDialectEnum dialect = DbDialectEnum.valueOf(template.getSqlDialect());
            // 创建动态表，根据表结构模型生成表结构
            AbstractTable abstractTable = createDynamicTable(dialect, template.getComprehensiveQuery()
                    .getColumns());

            stopWatch.stop();
            stopWatch.start("获取关系构建器");
            // 创建schema并初始化
            SchemaPlus rootSchema = Frameworks.createRootSchema(true);

            // 添加动态表到schema
            rootSchema.add(template.getComprehensiveQuery().getTable(), abstractTable);

            // 创建框架配置
            FrameworkConfig config = CalciteFrameworkConfigManager.getConfig(rootSchema);
            // 创建RelBuilder
            RelBuilder builder = CalciteFrameworkConfigManager.getBuilder(config);

            // The scan must come before any handler, because every later step reads and replaces
            // the top of this builder's stack.
            stopWatch.stop();
            stopWatch.start("构建基础查询");
            // 构建基础查询，扫描表
            builder.scan(template.getComprehensiveQuery().getTable());

            stopWatch.stop();
            // Projection runs first, so every later field lookup by name sees the projected
            // aliases rather than the raw table column names.
            stopWatch.start("处理字段投影");
            // 处理列
            handleProjections(builder, template.getComprehensiveQuery().getColumns());


            stopWatch.stop();
            stopWatch.start("处理过滤条件");

            // Because this runs after the projection, column names in where conditions and filters
            // must match projected field names, that is, the aliases.
            handleWhereClause(dialect, builder, template.getComprehensiveQuery());

            stopWatch.stop();
            stopWatch.start("处理分组聚合");
            // Grouping consumes the filtered rows, so filters restrict the input of any aggregate
            // rather than its output.
            handleGrouping(builder, template);

            stopWatch.stop();
            stopWatch.start("处理排序");
            // Sorting follows aggregation, so when grouping applies, order-by columns must name
            // aggregate output fields, meaning group aliases, measure aliases or generated _COUNT
            // fields.
            handleOrderBy(builder, template.getComprehensiveQuery().getOrderBy());

            stopWatch.stop();
            stopWatch.start("处理分页");
            // Limit is applied last, so it cuts the already sorted result.
            handlePagination(builder, template.getComprehensiveQuery());

            stopWatch.stop();
            stopWatch.start("构建关系表达式");
            // 构建最终结果
            RelNode relNode = builder.build();
            stopWatch.stop();
            // prettyPrint lists every step recorded above with its share of the total time.
            log.info("各步骤耗时统计:\n{}", stopWatch.prettyPrint());
            return relNode;
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including a CalciteException thrown by a handler, is wrapped again,
            // so callers see this message prefix in front of the original message.
            throw new CalciteException("构建关系表达式过程中发生错误: " + e.getMessage(), e);
        }

    }

    /**
     * 处理字段投影
     * 将查询中的列名和别名转换为关系表达式中的字段投影
     * 
     * @param builder Calcite关系构建器
     * @param columns 需要投影的列信息列表
     */
    private void handleProjections(RelBuilder builder, List<QueryColumnDTO> columns) {
        // Projects each requested column by its table name and renames it to its alias, which
        // makes the aliases the field names for every later step. With no columns the scanned row
        // passes through unchanged.
        if (columns == null || columns.isEmpty()) {
            System.out.println("No columns to project");
            return;
        }

        // 检查构建器状态，确保scan操作已完成
        if (builder.peek() == null) {
            // builder.field below resolves names against the top of the stack, so a scanned table
            // must already be pushed.
            throw new CalciteException("RelBuilder 栈为空，请确保 scan() 已被调用");
        }

        StopWatch stopWatch = new StopWatch();
        stopWatch.start("加工处理映射字段");
        // 别名计数，用于生成唯一别名
        Map<String, Integer> aliasCounter = new HashMap<>(columns.size());

        // 生成字段表达式列表
        List<RexNode> projectionFields = columns.stream()
                .map(col -> {
                    // Duplicate aliases are made unique with one counter per call, so two columns
                    // both aliased "amount" become "amount" and "amount_1".
                    String originalAlias = col.getAlias();

                    // 处理别名
                    String uniqueAlias = generateUniqueAlias(originalAlias, aliasCounter);

                    // 创建带别名的字段表达式
                    return builder.alias(
                            builder.field(col.getName()),
                            uniqueAlias
                    );
                })
                .collect(Collectors.toList());
        stopWatch.stop();
        stopWatch.start("设置字段别名");
        // 应用投影
        builder.project(projectionFields);
        stopWatch.stop();
        // getLastTaskTimeMillis reports only the second task, the project call itself, not the
        // time spent building the expressions.
        log.info("字段投影耗时: {} ms", stopWatch.getLastTaskTimeMillis());

    }

    /**
     * 生成唯一别名
     * 当存在重复别名时自动添加后缀
     */
    private String generateUniqueAlias(String baseName, Map<String, Integer> aliasCounter) {
        // The map is owned by the caller and decides the scope of uniqueness. For "amount" passed
        // three times the stored counts go 0, 1, 2 and the results are "amount", "amount_1",
        // "amount_2". Only the base name is counted, not the suffixed name that is returned.
        int count = aliasCounter.getOrDefault(baseName, 0);
        aliasCounter.put(baseName, count + 1);
        return count == 0 ? baseName : baseName + "_" + count;
    }

    /**
     * 处理where子句
     * 支持AND/OR条件的组合和函数调用
     * 
     * @param builder 关系构建器
     * @param query 查询信息
     */
    private void handleWhereClause(DbDialectEnum dialect, RelBuilder builder, ComprehensiveQueryDetailDTO query) {
        // When a where object is present, both its and-list and its or-list must be non-null,
        // because each is streamed directly.
        WhereConditionDTO where = query.getWhere();

        if (where != null) {
            // 处理AND条件
            List<RexNode> andConditions = where.getAnd().stream()
                    .map(cond -> buildCondition(builder, cond))
                    .toList();

            // 处理OR条件
            List<RexNode> orConditions = where.getOr().stream()
                    .map(cond -> buildCondition(builder, cond))
                    .toList();

            // With and-conditions a, b and or-conditions c, d, the single filter becomes (a AND b)
            // OR (c OR d). If only one list has entries, that list is reduced with its own
            // operator.
            if (!andConditions.isEmpty() && !orConditions.isEmpty()) {
                // 创建AND条件组
                RexNode andNode = andConditions.stream()
                        .reduce(builder::and)
                        .get();

                // 创建OR条件组
                RexNode orNode = orConditions.stream()
                        .reduce(builder::or)
                        .get();

                // 组合AND和OR条件
                builder.filter(builder.or(andNode, orNode));
            } else if (!andConditions.isEmpty()) {
                // 只有AND条件
                builder.filter(andConditions.stream().reduce(builder::and).get());
            } else if (!orConditions.isEmpty()) {
                // 只有OR条件
                builder.filter(orConditions.stream().reduce(builder::or).get());
            }
        }

        // Filters form a separate filter step on top of any where filter, with every filter
        // condition ANDed together, so a row must pass both.
        List<FilterDTO> filters = query.getFilters();
        if (filters != null && !filters.isEmpty()) {

            // 构建过滤条件
            List<RexNode> filterConditions = filters.stream()
                    .map(filter -> buildFilterCondition(dialect, builder, filter))
                    .toList();

            if (!filterConditions.isEmpty()) {
                // 创建AND条件组
                RexNode combinedFilter = filterConditions.stream()
                        .reduce(builder::and)
                        .get();
                builder.filter(combinedFilter);
            }
        }
    }

    /**
     * 构建过滤条件
     */
    private RexNode buildFilterCondition(DbDialectEnum dialect, RelBuilder builder, FilterDTO filter) {

        // 获取字段表达式
        RexNode fieldExpr = builder.field(filter.getColumn());

        // 获取过滤数据类型
        FilterDataTypeEnum filterDataType = FilterDataTypeEnum
                .getFilterDataByValue(Integer.parseInt(filter.getDataType()));
        // 获取过滤类型
        FilterTypeEnum filterType = FilterTypeEnum.getFilterType(filter.getFilterType());

        // 构建条件
        return switch (filterDataType) {
            // dataType is a numeric string parsed with Integer.parseInt, so non-numeric text
            // throws NumberFormatException. The filterType enum is passed only to the string
            // branch; the number and time branches compare the raw filter type code themselves.
            case STRING -> buildStringFilterCondition(builder, filter, filterType, fieldExpr);
            case NUMBER -> buildNumberFilterCondition(builder, filter, fieldExpr);
            case TIME -> buildTimeFilterCondition(dialect, builder, filter, fieldExpr);
            default -> throw new CalciteException("Unsupported filter data type: " + filterDataType);
        };
    }

    /**
     * 构建时间过滤条件
     */
    private static RexNode buildTimeFilterCondition(DbDialectEnum dialect, RelBuilder builder, FilterDTO filter, RexNode fieldExpr) {
        // No values means no restriction: a TRUE literal keeps every row when ANDed with the other
        // filters.
        if (filter.getFilterValues() == null || filter.getFilterValues().isEmpty()) {
            return builder.literal(true);
        }
        // Values become typed literals matching the column's time type, so the comparison below
        // compares like with like.
        List<RexNode> valueNodes = setUpTimeRexNodes(dialect, builder, filter);

        RexNode[] valueArray = valueNodes.toArray(RexNode[]::new);
        // 多选和单选
        if (FilterTypeEnum.SINGLE.getCode().equals(filter.getFilterType())
                || FilterTypeEnum.MULTI.getCode().equals(filter.getFilterType())) {
            // 单选和多选都使用 IN 操作符
            return builder.in(fieldExpr, valueArray);
        } else if (FilterTypeEnum.RANGE.getCode().equals(filter.getFilterType())) {
            // 范围选择需要两个值
            if (valueArray.length != 2) {
                // RANGE needs exactly two values; with [start, end] this yields field BETWEEN
                // start AND end, which includes both bounds.
                throw new CalciteException("Range filter must have two values");
            }
            // 所有支持的列类型均使用标准SQL BETWEEN操作符
            return builder.between(fieldExpr, valueArray[0], valueArray[1]);
        }else if (StringUtils.isEmpty(filter.getFilterType())) {
            // 只过滤了字段，没有值时不需要过滤
            return builder.literal(true);
        } else {
            // Reached by any non-empty code other than single, multi or range.
            throw new CalciteException("Unsupported range filter type: " + filter.getFilterType());
        }
    }

    /**
     * 设置时间过滤条件的值
     * 每个值都需要转换为RexNode，以便在构建表达式时使用
     */
    private static List<RexNode> setUpTimeRexNodes(DbDialectEnum dialect, RelBuilder builder, FilterDTO filter) {
        // The column's time type comes from ColumnInfoContextHolder, looked up by the filter
        // column. A missing map, a missing entry or a null time type all fall back to TIMESTAMP.
        Map<String, ColumnMetaData> columnMeta = ColumnInfoContextHolder.getColumnMeta();
        ColumnMetaData columnMetaData = Optional.ofNullable(columnMeta).orElse(new HashMap<>()).get(filter.getColumn());
        SqlTypeName  sqlTypeName = columnMetaData != null && columnMetaData.getTimeType() != null ? switch (columnMetaData.getTimeType()) {
            case TIMESTAMP -> SqlTypeName.TIMESTAMP;
            case DATE -> SqlTypeName.DATE;
            case TIME -> SqlTypeName.TIME;
            case YEAR -> SqlTypeName.INTERVAL_YEAR;
        } : SqlTypeName.TIMESTAMP;
        // Each non-null value must be epoch milliseconds as text, for Long.parseLong; anything
        // else throws NumberFormatException. DateFormatUtils formats in the JVM's default time
        // zone, so the same millis can give a different day or hour on another server.
        return filter.getFilterValues().stream().map(value -> {
            if (value == null) {
                // A null value becomes a typed null literal of the column's type, so the IN or
                // BETWEEN operands keep one type.
                return builder.getRexBuilder().makeNullLiteral(sqlTypeName);
            }
            if (sqlTypeName == SqlTypeName.DATE) {
                // DATE columns keep only the yyyy-MM-dd part of the instant, so any time of day is
                // dropped.
                String dateStr = DateFormatUtils.format(new Date(Long.parseLong(value.toString())), "yyyy-MM-dd");
                return builder.getRexBuilder().makeDateLiteral(new DateString(dateStr));
            } else if (sqlTypeName == SqlTypeName.TIME) {
                String timeStr = DateFormatUtils.format(new Date(Long.parseLong(value.toString())), "HH:mm:ss");
                // TIME columns keep only HH:mm:ss, with precision 0.
                return builder.getRexBuilder().makeTimeLiteral(new TimeString(timeStr), 0);
            }
            else if (sqlTypeName == SqlTypeName.INTERVAL_YEAR) {
                String yearStr = DateFormatUtils.format(new Date(Long.parseLong(value.toString())), "yyyy");
                SqlIntervalQualifier intervalQualifier = new SqlIntervalQualifier(TimeUnit.YEAR, null, SqlParserPos.ZERO);
                // YEAR columns compare against the four-digit year as an approximate numeric
                // literal, not as a date or interval literal.
                return builder.getRexBuilder().makeApproxLiteral(new BigDecimal(yearStr));
            } else {
                // 默认处理为 TIMESTAMP 类型
                String dateStr = DateFormatUtils.format(new Date(Long.parseLong(value.toString())), "yyyy-MM-dd HH:mm:ss");
                // For DuckDB the formatted timestamp is emitted as a character literal instead of
                // a typed TIMESTAMP literal.
                if (dialect == DbDialectEnum.DUCKDB) {
                    return builder.literal(dateStr);
                }
                // Precision 0 matches the pattern above, which carries whole seconds only.
                return builder.getRexBuilder().makeTimestampLiteral(new TimestampString(dateStr), 0);
            }
        }).toList();
    }

    /**
     * 构建数字过滤条件
     */
    private static RexNode buildNumberFilterCondition(RelBuilder builder, FilterDTO filter, RexNode fieldExpr) {
        // As with time filters, no values adds a TRUE literal, so nothing is filtered out.
        if (filter.getFilterValues() == null || filter.getFilterValues().isEmpty()) {
            return builder.literal(true);
        }

        List<RexNode> valueNodes = filter.getFilterValues().stream()
                .map(value -> {
                    if (value == null) {
                        return builder.getRexBuilder().makeNullLiteral(SqlTypeName.DECIMAL);
                    }
                    // Each value is parsed from its string form, so "12.5" becomes the approximate
                    // literal 12.5; text that is not a number throws NumberFormatException.
                    return builder.getRexBuilder().makeApproxLiteral(new BigDecimal(value.toString()));
                })
                .toList();

        RexNode[] valueArray = valueNodes.toArray(RexNode[]::new);
        // 多选和单选
        if (FilterTypeEnum.SINGLE.getCode().equals(filter.getFilterType())
                || FilterTypeEnum.MULTI.getCode().equals(filter.getFilterType())) {
            // 单选和多选都使用 IN 操作符
            return builder.in(fieldExpr, valueArray);
        } else if (FilterTypeEnum.RANGE.getCode().equals(filter.getFilterType())) {
            // 范围选择需要两个值
            if (valueArray.length != 2) {
                // Same two-value rule as the time range; [10, 20] gives field BETWEEN 10 AND 20,
                // inclusive.
                throw new CalciteException("Range filter must have two values");
            }
            // 所有支持的列类型均使用标准SQL BETWEEN操作符
            return builder.between(fieldExpr, valueArray[0], valueArray[1]);
        }else if (StringUtils.isEmpty(filter.getFilterType())) {
            // 只过滤了字段，没有值时不需要过滤
            return builder.literal(true);
        } else {
            throw new CalciteException("Unsupported range filter type: " + filter.getFilterType());
        }
    }

    /**
     * 构建字符串过滤条件
     */
    private RexNode buildStringFilterCondition(RelBuilder builder, FilterDTO filter, FilterTypeEnum filterType, RexNode fieldExpr) {
        // An unrecognised or absent filter type resolves to null here and adds no restriction.
        if (filterType == null) {
            return builder.literal(true);
        }

        return switch (filterType) {
            // NORMAL means a choice from a value list, narrowed further by the normal type below.
            case NORMAL -> {
                if (filter.getFilterValues() == null || filter.getFilterValues().isEmpty()) {
                    yield builder.literal(true);
                }
                List<RexNode> valueNodes = filter.getFilterValues().stream()
                        .map(value -> {
                            if (value == null) {
                                return builder.getRexBuilder().makeNullLiteral(SqlTypeName.VARCHAR);
                            }
                            // Values must be Strings; any other type makes this cast throw
                            // ClassCastException. Literals carry the UTF-8 charset.
                            NlsString nlsString = new NlsString((String) value, "UTF-8", null);
                            return builder.getRexBuilder().makeCharLiteral(nlsString);
                        })
                        .toList();
                RexNode[] valueArray = valueNodes.toArray(RexNode[]::new);
                // Without a normal type the values are ignored and the filter adds no restriction.
                if (filter.getFilterNormalType() == null) {
                    yield builder.literal(true);
                }
                // CONTAIN keeps rows whose value is in the list; EXCLUDE wraps the same IN in NOT.
                if (FilterNormalTypeEnum.CONTAIN.getCode().equals(filter.getFilterNormalType())) {
                    yield builder.in(fieldExpr, valueArray);
                } else if (FilterNormalTypeEnum.EXCLUDE.getCode().equals(filter.getFilterNormalType())) {
                    yield builder.not(builder.in(fieldExpr, valueArray));
                } else if (FilterNormalTypeEnum.NULL.getCode().equals(filter.getFilterNormalType())) {
                    // NULL adds no condition; it does not test the field for null.
                    yield builder.literal(true);
                } else {
                    throw new CalciteException("Unsupported normal filter type: " + filter.getFilterNormalType());
                }
            }
            // Each regex type maps to a LIKE pattern or a plain comparison; with matchValue "ab",
            // CONTAINS gives '%ab%', STARTS_WITH gives 'ab%' and ENDS_WITH gives '%ab', and the
            // NOT_ variants negate those.
            case REGEX -> {
                if (StringUtils.isEmpty(filter.getRegexType())) {
                    throw new CalciteException("Regex type cannot be empty for regex filter");
                }
                RegexTypeEnum regexType = RegexTypeEnum.getRegexType(filter.getRegexType());
                // matchValue is placed into the pattern unchanged, so any % or _ it contains also
                // acts as a LIKE wildcard.
                String matchValue = filter.getMatchValue();

                yield switch (regexType) {
                    case CONTAINS -> builder.call(SqlStdOperatorTable.LIKE, 
                            fieldExpr, builder.literal("%" + matchValue + "%"));
                    case STARTS_WITH -> builder.call(SqlStdOperatorTable.LIKE, 
                            fieldExpr, builder.literal(matchValue + "%"));
                    case ENDS_WITH -> builder.call(SqlStdOperatorTable.LIKE, 
                            fieldExpr, builder.literal("%" + matchValue));
                    case EQUALS -> builder.call(SqlStdOperatorTable.EQUALS, 
                            fieldExpr, builder.literal(matchValue));
                    case NOT_EQUALS -> builder.call(SqlStdOperatorTable.NOT_EQUALS, 
                            fieldExpr, builder.literal(matchValue));
                    case NOT_CONTAINS -> builder.not(builder.call(SqlStdOperatorTable.LIKE, 
                            fieldExpr, builder.literal("%" + matchValue + "%")));
                    case NOT_STARTS_WITH -> builder.not(builder.call(SqlStdOperatorTable.LIKE, 
                            fieldExpr, builder.literal(matchValue + "%")));
                    case NOT_ENDS_WITH -> builder.not(builder.call(SqlStdOperatorTable.LIKE, 
                            fieldExpr, builder.literal("%" + matchValue)));
                    default -> throw new CalciteException("Unsupported regex filter type: " + filter.getRegexType());
                };
            }
            // Any other resolved filter type is rejected.
            default -> throw new CalciteException("Unsupported filter type: " + filter.getFilterType());
        };
    }

    /**
     * 构建条件表达式
     * 支持基本的比较操作和函数调用
     * 
     * @param builder Calcite关系构建器
     * @param condition 条件配置
     * @return 条件表达式节点
     */
    @SuppressWarnings("unchecked")
    private RexNode buildCondition(RelBuilder builder, Object condition) {
        // Each condition is a one-entry map from a field to either an operator map, a plain value,
        // or a plain value compared with a function of fields.
        if (!(condition instanceof Map)) {
            throw new CalciteException("Condition must be a Map");
        }

        Map<String, Object> condMap = (Map<String, Object>) condition;
        // Only the first key is read; an empty map makes next() throw NoSuchElementException, and
        // any extra keys are ignored.
        String field = condMap.keySet().iterator().next();
        Object valueWrapper = condMap.get(field);

        if (valueWrapper instanceof Map<?, ?>) {
            Map<String, Object> valueMap = (Map<String, Object>) valueWrapper;
            // The operator defaults to "=" and is matched after upper-casing, so {"age":
            // {"operator": "gt", "value": 18}} becomes age > 18.
            String operator = valueMap.getOrDefault("operator", "=").toString();
            Object value = valueMap.get("value");

            // 获取字段对应的RexNode
            RexNode fieldExpr = builder.field(field);
            // Only this map-valued branch passes the value through convertValueToRexNode; the two
            // branches below use builder.literal directly.
            RexNode valueExpr = convertValueToRexNode(builder, value);

            return switch (operator.toUpperCase()) {
                case "=", "EQ" -> builder.call(SqlStdOperatorTable.EQUALS, fieldExpr, valueExpr);
                case "!=", "NE" -> builder.call(SqlStdOperatorTable.NOT_EQUALS, fieldExpr, valueExpr);
                case ">", "GT" -> builder.call(SqlStdOperatorTable.GREATER_THAN, fieldExpr, valueExpr);
                case ">=", "GE" -> builder.call(SqlStdOperatorTable.GREATER_THAN_OR_EQUAL, fieldExpr, valueExpr);
                case "<", "LT" -> builder.call(SqlStdOperatorTable.LESS_THAN, fieldExpr, valueExpr);
                case "<=", "LE" -> builder.call(SqlStdOperatorTable.LESS_THAN_OR_EQUAL, fieldExpr, valueExpr);
                case "LIKE" -> builder.call(SqlStdOperatorTable.LIKE, fieldExpr, valueExpr);
                // Symbols and two-letter codes are accepted; anything else, such as IN, throws
                // UnsupportedOperationException.
                default -> throw new UnsupportedOperationException("Unsupported operator: " + operator);
            };
        } else if (field.contains("(")) { // 处理函数表达式字段，结果与值做大于比较
            String functionName = extractFunctionName(field);
            List<String> arguments = extractArguments(field);
            RexNode functionCall = buildFunctionCall(builder, functionName, arguments);
            return builder.call(SqlStdOperatorTable.GREATER_THAN, functionCall, builder.literal(valueWrapper));
        } else {
            // 默认等于
            return builder.equals(builder.field(field), builder.literal(valueWrapper));
        }
    }

    /**
     * 将值转换为RexNode
     * 处理特殊类型的值(如日期)
     * 
     * @param builder 关系构建器
     * @param value 要转换的值
     * @return 对应的RexNode节点
     */
    private RexNode convertValueToRexNode(RelBuilder builder, Object value) {
        // java.sql.Date.valueOf accepts only the yyyy-[m]m-[d]d form; such strings become date
        // literals, every other string falls back to a character literal.
        if (value instanceof String) {
            try {
                java.sql.Date dateValue = java.sql.Date.valueOf((String) value);
                return builder.literal(dateValue);
            } catch (IllegalArgumentException e) {
                return builder.literal(value);
            }
        }
        return builder.literal(value);
    }

    /**
     * 从表达式中提取函数名
     */
    private String extractFunctionName(String expression) {
        // The function name is the trimmed text before the first "(", so "ABS (x)" gives "ABS".
        if (expression != null && expression.contains("(")) {
            return expression.split("\\(")[0].trim();
        }
        throw new CalciteException("Invalid function expression: " + expression);
    }

    /**
     * 从表达式中提取参数列表
     */
    private List<String> extractArguments(String expression) {
        if (expression != null && expression.contains("(")) {
            // Splitting at the first "(" only keeps any nested parentheses in the argument text.
            String argsStr = expression.split("\\(", 2)[1];
            // Drops the last character on the assumption that it is the closing ")".
            argsStr = argsStr.substring(0, argsStr.length() - 1);
            // A comma splits arguments only at depth 0. For "CONCAT(a, UPPER(b,c))" this gives "a"
            // and "UPPER(b,c)", with each argument trimmed.
            int bracketLevel = 0;
            StringBuilder currentArg = new StringBuilder();
            StringBuilder processedArgsStr = new StringBuilder();

            for (char c : argsStr.toCharArray()) {
                if (c == '(') {
                    bracketLevel++;
                    currentArg.append(c);
                } else if (c == ')') {
                    bracketLevel--;
                    currentArg.append(c);
                } else if (c == ',' && bracketLevel == 0) {
                    processedArgsStr.append(currentArg.toString().trim());
                    // A NUL character marks argument boundaries in the buffer, so the final split
                    // yields one entry per argument.
                    processedArgsStr.append('\0');
                    currentArg = new StringBuilder();
                } else {
                    currentArg.append(c);
                }
            }
            if (!currentArg.isEmpty()) {
                processedArgsStr.append(currentArg.toString().trim());
            }
            // An empty list such as "F()" yields a single empty string rather than an empty list.
            return List.of(processedArgsStr.toString().split("\0"));
        }
        throw new CalciteException("Invalid function expression: " + expression);
    }

    /**
     * 处理分组和聚合
     * 支持GROUP BY和聚合函数
     * 
     * @param builder 关系构建器
     * @param template 查询模板
     */
    private void handleGrouping(RelBuilder builder, QueryTemplateDTO template) {
        ComprehensiveQueryDetailDTO queryDetailInfo = template.getComprehensiveQuery();
        GroupingDTO grouping = queryDetailInfo.getGrouping();
        // Without grouping settings no aggregate is added and the projected or filtered rows pass
        // through.
        if (grouping == null) {
            return;
        }
        List<GroupDTO> groups = grouping.getGroups();
        List<MeasureDTO> measures = grouping.getMeasures();

        DbDialectEnum dialectType = DbDialectEnum.valueOf(template.getSqlDialect());
        if (groups == null || groups.isEmpty()) {
            // No group keys and no measures means no aggregate at all.
            if (measures == null || measures.isEmpty()) {
                return;
            }
            Map<String, Integer> aliasCounter = new HashMap<>(measures.size());
            List<RelBuilder.AggCall> aggCalls = measures.stream()
                    .filter(measure -> !"none".equalsIgnoreCase(measure.getAggregateRule()))
                    .map(measure -> {
                        String originalAlias = measure.getAlias();

                        // 处理别名
                        String uniqueAlias = generateUniqueAlias(originalAlias, aliasCounter);
                        // The generated alias is written back into the MeasureDTO, so the caller's
                        // template keeps the suffixed name.
                        measure.setAlias(uniqueAlias);
                        // 构建聚合函数
                        return buildAggCall(builder, measure, dialectType);
                    }).toList();
            // An empty group key aggregates the whole input into one row, as in SELECT SUM(x) FROM
            // t.
            RelBuilder.GroupKey groupKey = builder.groupKey(Collections.emptyList());
            // If every measure was "none", no aggregate is added at all.
            if (!CollectionUtils.isEmpty(aggCalls)) {
                builder.aggregate(groupKey, aggCalls);
            }
            return;
        }
        // 别名计数，用于生成唯一别名
        Map<String, Integer> aliasCounter = new HashMap<>(groups.size());

        // 按照index排序
        groups.sort(Comparator.comparingInt(GroupDTO::getIndex));

        // 处理分组字段
        List<RexNode> groupKeys = new ArrayList<>();

        // The sort above reorders the caller's list in place by index, so it must be a mutable
        // list; group keys follow that order.
        for (GroupDTO col : groups) {
            String originalAlias = col.getAlias();

            // 处理别名
            String uniqueAlias = generateUniqueAlias(originalAlias, aliasCounter);

            // 创建分组字段
            RexNode groupKey = builder.alias(
                    builder.field(uniqueAlias),
                    uniqueAlias
            );
            groupKeys.add(groupKey);
        }

        // 处理聚合字段
        List<RelBuilder.AggCall> aggCalls = Collections.emptyList();

        // Measures share the counter used for groups, so a measure aliased like a group, e.g.
        // "region", is renamed "region_1".
        if (measures != null && !measures.isEmpty()) {
            aggCalls = measures.stream().filter(measure -> !"none".equalsIgnoreCase(measure.getAggregateRule()))
                    .map(measure -> {
                String originalAlias = measure.getAlias();

                // 处理别名
                String uniqueAlias = generateUniqueAlias(originalAlias, aliasCounter);
                measure.setAlias(uniqueAlias);
                // 构建聚合函数
                return buildAggCall(builder, measure, dialectType);
            }).toList();
            builder.aggregate(builder.groupKey(groupKeys), aggCalls);
        } else {
            // 为每个分组添加COUNT计数
            aggCalls = groups.stream()
                    .map(group -> builder.count(false,
                            group.getAlias() + "_COUNT",
                            builder.field(group.getAlias())))
                    .toList();
            builder.aggregate(builder.groupKey(groupKeys), aggCalls);
        }
    }

    /**
     * 构建聚合函数调用
     * 支持SUM、COUNT、AVG等聚合函数
     */
    private RelBuilder.AggCall buildAggCall(RelBuilder builder, MeasureDTO measure, DbDialectEnum dialectType) {
        String aggregateRule = measure.getAggregateRule();
        if (aggregateRule == null) {
            throw new IllegalArgumentException("聚合规则不能为空");
        }

        // Rules match case-insensitively, so "sum" and "SUM" both work.
        aggregateRule = aggregateRule.toUpperCase();
        String alias = measure.getAlias();
        String column = measure.getColumn();
        // The measure column is resolved by name against the current input, which after projection
        // means its alias.
        RexNode fieldExpr = builder.field(column);
        // 如果数据库是 PostgreSQL 或 KINGBASE，SUM/AVG 时将非数值字段转换为 DECIMAL
        RexNode castExpr = castExpression(builder, dialectType, fieldExpr);

        return switch (aggregateRule) {
            // Only SUM and AVG use the possibly cast expression; COUNT, MIN and MAX work on the
            // raw field.
            case "SUM" -> builder.sum(false, alias, castExpr);
            case "COUNT" -> builder.count(false, alias, fieldExpr);
            case "AVG" -> builder.avg(false, alias, castExpr);
            case "MIN" -> builder.min(alias, fieldExpr);
            case "MAX" -> builder.max(alias, fieldExpr);
            // "DISTINCT-COUNT" becomes COUNT(DISTINCT column).
            case "DISTINCT-COUNT" -> builder.count(true, alias, fieldExpr);
            default -> throw new UnsupportedOperationException("不支持的聚合函数: " + measure.getAggregateRule());
        };
    }

    /**
     * 构建类型转换表达式
     * 用于处理不同数据库间的类型转换
     */
    private RexNode castExpression(RelBuilder builder, DbDialectEnum dialectType, RexNode fieldExpr) {
        // 如果数据库是 PostgreSQL 或 KINGBASE，聚合时将非数值字段转换为 DECIMAL
        RexNode castExpr;
        // Only for POSTGRESQL and KINGBASE, and only when the field type is not numeric; all other
        // cases return the field unchanged.
        if ((DbDialectEnum.POSTGRESQL.equals(dialectType) || DbDialectEnum.KINGBASE.equals(dialectType))
                && !SqlTypeUtil.isNumeric(fieldExpr.getType())) {
            // The BasicSqlType is built only to read its type name, so the cast target is plain
            // DECIMAL.
            castExpr = builder.cast(fieldExpr, new BasicSqlType(RelDataTypeSystem.DEFAULT, SqlTypeName.DECIMAL)
                    .getSqlTypeName());
        } else {
            castExpr = fieldExpr;
        }
        return castExpr;
    }

    /**
     * 构建函数调用
     * 支持常用的SQL内置函数
     */
    private RexNode buildFunctionCall(RelBuilder builder, String functionName, List<String> arguments) {
        // Every argument is resolved as a field name, never as a literal or nested call, so
        // "ATAN2(x, y)" needs fields x and y. Two-argument functions need two arguments or get
        // throws IndexOutOfBoundsException.
        return switch (functionName.toUpperCase()) {
            case "ABS" -> builder.call(SqlStdOperatorTable.ABS, builder.field(arguments.getFirst()));
            case "ACOS" -> builder.call(SqlStdOperatorTable.ACOS, builder.field(arguments.getFirst()));
            case "ASIN" -> builder.call(SqlStdOperatorTable.ASIN, builder.field(arguments.getFirst()));
            case "ATAN" -> builder.call(SqlStdOperatorTable.ATAN, builder.field(arguments.get(0)));
            case "ATAN2" -> builder.call(SqlStdOperatorTable.ATAN2, builder.field(arguments.get(0)), builder.field(arguments.get(1)));
            case "CEIL" -> builder.call(SqlStdOperatorTable.CEIL, builder.field(arguments.get(0)));
            case "COS" -> builder.call(SqlStdOperatorTable.COS, builder.field(arguments.getFirst()));
            case "COT" -> builder.call(SqlStdOperatorTable.COT, builder.field(arguments.getFirst()));

            case "ASCII" -> builder.call(SqlStdOperatorTable.ASCII, builder.field(arguments.get(0)));
            case "CONCAT" -> builder.call(SqlStdOperatorTable.CONCAT, builder.field(arguments.get(0)), builder.field(arguments.get(1)));
            // Only the functions listed above are supported; any other name throws
            // UnsupportedOperationException.
            default -> throw new UnsupportedOperationException("不支持的函数: " + functionName);
        };
    }

    /**
     * 处理排序
     * 支持多字段排序及升降序
     * 
     * @param builder 关系构建器
     * @param orderByList 排序配置列表
     */
    private void handleOrderBy(RelBuilder builder, List<OrderByDTO> orderByList) {
        if (orderByList == null || orderByList.isEmpty()) {
            return;
        }

        List<RexNode> sortKeys = orderByList.stream()
                .map(order -> {
                    RexNode field = builder.field(order.getColumn());
                    // 根据direction判断升序/降序
                    return "desc".equalsIgnoreCase(order.getDirection()) ? builder.desc(field) : field;
                })
                .collect(Collectors.toList());

        // Sort keys apply in list order, so the first entry is the primary key.
        builder.sort(sortKeys);
    }

    /**
     * 处理分页
     * 支持LIMIT和OFFSET
     * 
     * @param builder 关系构建器
     * @param query 查询信息
     */
    private void handlePagination(RelBuilder builder, ComprehensiveQueryDetailDTO query) {
        // A null or non-positive limit skips pagination entirely, and then any offset is ignored
        // too; a null offset with a positive limit means offset 0.
        if (query.getLimit() != null && query.getLimit() > 0) {
            builder.limit(
                    query.getOffset() != null ? query.getOffset() : 0,
                    query.getLimit()
            );
        }
    }

    /**
     * 根据数据库类型获取对应的SQL方言
     */
    private static SqlDialect getSqlDialect(DbDialectEnum dialect, String databaseVersion) {

        // Maps each supported dialect family to its SqlDialect, which decides quoting and syntax
        // of the printed SQL.
        return switch (dialect) {
            // MySQL家族
            case MYSQL, MARIADB, DORIS, SELECTDB, STARROCKS, TIDB, POLARMYSQL,
                 POLARX, TDSQLMYSQL, TDSQLC, AMAZONMYSQL, TDENGINE -> new NoEscapedMysqlSqlDialect(MysqlSqlDialect.DEFAULT_CONTEXT);
            
            // PostgreSQL家族
            case POSTGRESQL, KINGBASE, TIMESCALEDB, POLARPOSTGRESQL, TDSQLA, TDSQLPOSTGRESQL,
                 AMAZONPOSTGRESQL, DUCKDB, IOTDB-> new NoEscapedPostgresqlSqlDialect(PostgresqlSqlDialect.DEFAULT_CONTEXT);
            
            // Oracle家族
            case ORACLE, DM ->
                    // 优先根据版本号处理
                    (databaseVersion != null && !databaseVersion.isEmpty())
                            ? new VersionAwareOracleSqlDialect(OracleSqlDialect.DEFAULT_CONTEXT, databaseVersion)
                            : new NoEscapedOracleSqlDialect(OracleSqlDialect.DEFAULT_CONTEXT);
            
            // SQL Server
            case SQLSERVER -> new NoEscapedMssqlSqlDialect(MssqlSqlDialect.DEFAULT_CONTEXT);
            
            // DB2
            case IBMDB2 -> new NoEscapedDb2SqlDialect(Db2SqlDialect.DEFAULT_CONTEXT
                .withIdentifierQuoteString("\"")
                .withIdentifierEscapedQuoteString("\"\""));
            
            // ClickHouse
            case CLICKHOUSE -> new NoEscapedClickHouseSqlDialect(ClickHouseSqlDialect.DEFAULT_CONTEXT);
            
            // 其他数据库
            default -> throw new UnsupportedOperationException("未实现的方言: " + dialect);
        };
    }

    /**
     * 创建动态表
     * 根据列表构建表结构
     */
    private AbstractTable createDynamicTable(DbDialectEnum dialect, List<QueryColumnDTO> columns) {
        // 去重
        Set<QueryColumnDTO> setColumns = new HashSet<>(columns);
        // The HashSet removes duplicates by QueryColumnDTO equality, and its iteration order sets
        // the table's field order, which need not match the request order; the projection selects
        // fields by name, so the output order is still the column list's order.
        return new AbstractTable() {
            @Override
            public RelDataType getRowType(RelDataTypeFactory typeFactory) {
                // Calcite calls this when the table is scanned, so type-mapping failures surface
                // inside buildFromTemplate and are wrapped there.
                RelDataTypeFactory.Builder builder = typeFactory.builder();
                // 在这里构建表结构
                for (QueryColumnDTO column : setColumns) {
                    // A DbTypeConverterEnum constant must exist with the same name as the dialect
                    // constant; otherwise valueOf throws IllegalArgumentException.
                    SqlTypeName typeName = DbTypeConverterEnum.valueOf(dialect.name()).convert(column.getDataType());
                    if (typeName != null) {
                        builder.add(column.getName(), typeName);
                    } else {
                        throw new CalciteException("无法将数据库类型 " + column.getDataType() + " 映射到Calcite的SqlTypeName");
                    }
                }
                return builder.build();
            }
        };
    }

    /**
     * 生成SQL语句
     * 根据模板配置生成最终的SQL查询语句
     *
     * @param template 查询模板
     * @return 生成的SQL语句
     * @throws CalciteException 当生成过程发生错误时抛出
     */
    public String generateSql(QueryTemplateDTO template) {

        StopWatch stopWatch = new StopWatch();
        try {
            // 验证参数完整性
            stopWatch.start("参数校验");
            // Validation order matters: each later check dereferences what the earlier ones proved
            // non-null.
            if (template == null) {
                throw new CalciteException("模板不能为空");
            }

            if (template.getSqlDialect() == null) {
                throw new CalciteException("方言不能为空");
            }

            if (template.getComprehensiveQuery() == null) {
                throw new CalciteException("完整查询配置不能为空");
            }

            if (template.getComprehensiveQuery().getColumns() == null ||
                    template.getComprehensiveQuery().getColumns().isEmpty()) {
                throw new CalciteException("完整查询配置中的列信息不能为空");
            }

            if (template.getComprehensiveQuery().getTable() == null ||
                    template.getComprehensiveQuery().getTable().isEmpty()) {
                throw new CalciteException("完整查询配置中的表名不能为空");
            }

            stopWatch.stop();

            // 根据方言枚举获取对应的数据库类型，用于SQL语法生成
            stopWatch.start("获取并验证数据库方言");
            // getByValue returns null for unknown text, which is rejected here with the offending
            // value.
            DbDialectEnum dialect = DbDialectEnum.getByValue(template.getSqlDialect());
            if (dialect == null) {
                throw new CalciteException("不支持的方言: " + template.getSqlDialect());
            }
            stopWatch.stop();

            stopWatch.start("获取SQL方言实例");
            // 获取对应的SQL方言实例，用于SQL语法转换
            SqlDialect sqlDialect = getSqlDialect(dialect, template.getDatabaseVersion());
            stopWatch.stop();

            stopWatch.start("生成关系表达式");
            // 构建关系表达式，用于SQL生成
            RelNode relNode = buildFromTemplate(template);
            if (relNode == null) {
                throw new CalciteException("关系表达式生成失败，结果为空");
            }
            stopWatch.stop();

            stopWatch.start("转换为SQL节点");
            // 使用关系表达式转换为SQL节点
            RelToSqlConverter converter = DbDialectEnum.ORACLE.equals(dialect) ? new OracleRelToSqlConverter(sqlDialect) : new RelToSqlConverter(sqlDialect);
            // visitRoot walks the whole plan bottom-up and yields a SQL tree for its root.
            SqlImplementor.Result result = converter.visitRoot(relNode);

            // 最终转换
            SqlNode sqlNode = result.asStatement();
            if (sqlNode == null) {
                throw new CalciteException("SQL节点生成失败，结果为空");
            }
            stopWatch.stop();

            stopWatch.start("生成最终SQL");
            // 生成最终SQL，用于SQL生成
            String sql = sqlNode.toSqlString(sqlDialect).getSql();
            stopWatch.stop();
            log.info(stopWatch.prettyPrint());
            // 返回生成的SQL语句
            return sql;
        } catch (Exception e) {
            e.printStackTrace();
            // As in buildFromTemplate, every error is rewrapped, so failures from inside may carry
            // two nested message prefixes.
            throw new CalciteException("SQL生成过程中发生错误: " + e.getMessage(), e);
        }
    }
}
