/*
 * Listens to a sheet read as maps from column index to text, and fills the caller's result list
 * with the rows that match. Each row is keyed by header name, its cells are converted by
 * fieldTypes, blank rows are dropped and the filters are applied. Rows that pass are counted and
 * kept in allRecord. Without sort rules, invoke adds only the rows inside the page window to
 * result. With sort rules, doAfterAllAnalysed replaces result with every matched row, sorts it and
 * cuts out the page. The header must be read before any data row.
 */
package com.zensadex.tools.excelcsv.listener;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.zensadex.starter.common.enums.DataTypeEnum;
import com.zensadex.tools.excelcsv.enums.FilterTypeEnum;
import com.zensadex.tools.excelcsv.exception.FileException;
import com.zensadex.tools.excelcsv.request.ExcelCsvFilter;
import com.zensadex.tools.excelcsv.request.ExcelCsvQueryOrderBy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Excel/CSV数据读取监听器，处理分页、过滤和排序
 */
public class ExcelCsvDataListener extends AnalysisEventListener<Map<Integer, String>> {

    private static final Logger log = LoggerFactory.getLogger(ExcelCsvDataListener.class);

    /**
     * 结果集
     */
    private final List<Map<String, Object>> result;

    /**
     * Every matched row in reading order. It is used only when sort rules require the full set.
     */
    private final List<Map<String, Object>> allRecord = new ArrayList<>();

    /**
     * 字段类型
     */
    private final Map<String, Integer> fieldTypes;

    /**
     * 表头映射
     */
    private List<String> headList;
    
    /**
     * 过滤条件
     */
    private final List<ExcelCsvFilter> filters;
    
    /**
     * 排序规则
     */
    private final List<ExcelCsvQueryOrderBy> orderBys;
    
    private final int pageSize;

    private final int pageNum;

    /**
     * Number of rows that passed the filters. It positions the page window and is returned by
     * getTotalCount.
     */
    private int currentRowNum = 0;

    public Integer getTotalCount() {
        // Returns the number of matched rows, even when the page lies past the last match.
        if (this.result == null) {
            return 0;
        }
        return currentRowNum;
    }

    public List<String> getHeaders() {
        return this.headList;
    }
    
    public ExcelCsvDataListener(List<Map<String, Object>> result, List<ExcelCsvFilter> filters, List<ExcelCsvQueryOrderBy> orderBys) {
        this(result, filters, orderBys, new HashMap<>(), 0, 0);
    }

    /**
     * The filter values are converted here, so fieldTypes must not be null.
     */
    public ExcelCsvDataListener(List<Map<String, Object>> result,
                                List<ExcelCsvFilter> filters,
                                List<ExcelCsvQueryOrderBy> orderBys, Map<String, Integer> fieldTypes, int pageSize, int pageNum) {
        this.allRecord.clear();
        this.result = result;
        this.filters = filters != null ? filters : new ArrayList<>();
        this.orderBys = orderBys != null ? orderBys : new ArrayList<>();
        this.fieldTypes = fieldTypes;
        tryConvertFilterValues();
        this.pageSize = pageSize;
        this.pageNum = pageNum;
    }
    
    @Override
    public void invokeHeadMap(Map<Integer, String> headMap, AnalysisContext context) {
        // The header names, in the order of the map's values. invoke looks up a column index as a
        // position in this list.
        headList = new ArrayList<>(headMap.values());
    }
    
    @Override
    public void invoke(Map<Integer, String> data, AnalysisContext context) {
        // 转换类型
        Map<String, Object> rowData = new LinkedHashMap<>();
        boolean notEmptyLine = false;
        for (Map.Entry<Integer, String> entry : data.entrySet()) {
            // headList is read without a null check, so a data row that arrives before the header
            // fails. An index beyond the header is named "column_" followed by the index, for
            // example "column_4".
            String key = headList.size() > entry.getKey() ? headList.get(entry.getKey()) : "column_" + entry.getKey();
            if (entry.getValue() != null && StringUtils.isNotBlank(entry.getValue())) {
                notEmptyLine = true;
            }
            Object convertedData = convertValue(entry.getValue(), fieldTypes.get(key));
            rowData.put(key, convertedData);
        }

        // A row whose cells are all null or whitespace is skipped before filtering and is never
        // counted.
        if (!notEmptyLine) {
            return; //空行直接忽略
        }

        // 应用过滤器
        if (!matchesFilters(rowData)) {
            return;
        }

        // The counter is incremented only for rows that pass the filters.
        currentRowNum++;

        // 分页逻辑
        allRecord.add(rowData);
        if (this.pageSize <= 0 || this.pageNum <= 0) {
            // 不分页直接添加
        } else {
            // For example, pageNum 2 with pageSize 10 keeps matched rows 11 to 20.
            int startRow = (this.pageNum - 1) * pageSize + 1;
            int endRow = this.pageNum * pageSize;

            if (currentRowNum < startRow || currentRowNum > endRow) {
                return; // 不在目标页范围内
            }
        }

        // 添加到结果集
        result.add(rowData);
    }
    
    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
        // 排序
        if (!orderBys.isEmpty()) {
            // Sorts all matched rows, so the page window is taken from the sorted set.
            result.clear();
            result.addAll(allRecord);
            sortResult();
        }

        if (this.pageSize <= 0 || this.pageNum <= 0) {
            // 不分页直接添加
        } else {

            if (!result.isEmpty()) {
                // Without sort rules, result already holds only the window rows, so slicing starts
                // at 0. With sort rules it holds every row, so the start is clamped to the size.
                // For example, 25 rows with pageNum 4 and pageSize 10 gives a start of min(30, 25)
                // = 25.
                int startIdx = orderBys.isEmpty() ? 0 : Math.min((this.pageNum - 1) * pageSize, result.size());
                // The end is the start plus the smaller of a page and the rows left. With 25 rows
                // and a start of 20, endIdx is 25. With a start of 25 the slice is empty and
                // result ends up empty.
                int endIdx = startIdx + Math.min(this.pageSize, result.size() - startIdx);

                // 如果超过pageSize，才执行分页逻辑
                if (result.size() > pageSize || startIdx > 0) {
                    List<Map<String, Object>> pagedResult = new ArrayList<>();
                    for (int i = startIdx; i < endIdx; i++) {
                        pagedResult.add(result.get(i));
                    }
                    // The slice is copied to a separate list before result is cleared, because the
                    // indexes refer to result itself.
                    result.clear();
                    result.addAll(pagedResult);
                }
            }
        }
    }
    
    private boolean matchesFilters(Map<String, Object> rowData) {
        for (ExcelCsvFilter filters : this.filters) {
            String column = filters.getColumn();
            // headList is dereferenced here, so filters also need the header to have been read. A
            // filter on a column the header lacks aborts the read with FileException.
            if (column != null && !headList.contains(column)) {
                throw new FileException("过滤字段列不存在：" + column);
            }
            if (!matchesFilter(rowData, filters)) {
                return false;
            }
        }
        return true;
    }
    
    private boolean matchesFilter(Map<String, Object> rowData, ExcelCsvFilter filter) {
        String column = filter.getColumn();
        Object value = filter.getValue();
        FilterTypeEnum filterTypeEnum = FilterTypeEnum.getOperatorByName(filter.getFilter());
        // A null or blank filter value disables the filter and every row passes, except for IS_NULL and IS_NOT_NULL.
        if ((value == null || value instanceof String && StringUtils.isBlank((String) value))
                && filterTypeEnum != FilterTypeEnum.IS_NULL && filterTypeEnum != FilterTypeEnum.IS_NOT_NULL) {
            return true;
        }
        // An unknown operator name rejects every row, unless the value is blank, in which case the
        // earlier check already passed the row.
        if (filterTypeEnum == null) {
            return false;
        }
        // Also covers a null filter column, which no row key equals.
        if (!rowData.containsKey(column)) {
            return filterTypeEnum == FilterTypeEnum.IS_NULL;
        }
        Object cellValue = rowData.get(column);
        if (cellValue == null) {
            // A null cell satisfies only IS_NULL.
            return filterTypeEnum == FilterTypeEnum.IS_NULL;
        }

        switch (filterTypeEnum) {
            case EQUAL:
                // equals is type-sensitive. Text "5" never equals BigDecimal 5. Two BigDecimals
                // compare by value, so "5.0" equals "5".
                return cellValue instanceof BigDecimal && value instanceof BigDecimal
                        ? ((BigDecimal) cellValue).compareTo((BigDecimal) value) == 0 : cellValue.equals(value);
            case NOT_EQUAL:
                return cellValue instanceof BigDecimal && value instanceof BigDecimal
                        ? ((BigDecimal) cellValue).compareTo((BigDecimal) value) != 0 : !cellValue.equals(value);
            case GREATER_THAN:
                return compare(cellValue, value) > 0;
            case LESS_THAN:
                return compare(cellValue, value) < 0;
            case GREATER_THAN_OR_EQUAL:
                return compare(cellValue, value) >= 0;
            case LESS_THAN_OR_EQUAL:
                return compare(cellValue, value) <= 0;
            case FULL_LIKE:
                return cellValue.toString().contains(value.toString());
            case PREFIX_LIKE:
                return cellValue.toString().startsWith(value.toString());
            case SUFFIX_LIKE:
                return cellValue.toString().endsWith(value.toString());
            case BETWEEN:
                // The bounds are inclusive and must be a List of exactly two items. Otherwise no
                // row matches.
                if (value instanceof List && ((List<?>) value).size() == 2) {
                    @SuppressWarnings("unchecked")
                    List<Object> range = (List<Object>) value;
                    return compare(cellValue, range.get(0)) >= 0 && compare(cellValue, range.get(1)) <= 0;
                }
                return false;
            case IS_NULL:
                return false;
            case IS_NOT_NULL:
                return true;
            case IN:
                // Membership uses equals, so BigDecimal 5.0 is not found in a list holding 5.
                if (value instanceof List) {
                    return ((List<?>) value).contains(cellValue);
                }
                // IN：先按相等判断，再按包含判断
                return value.equals(cellValue) || cellValue.toString().contains(value.toString());
            case NOT_IN:
                if (value instanceof List) {
                    return !((List<?>) value).contains(cellValue);
                }
                // NOT_IN：既不相等也不包含
                return !value.equals(cellValue) && !cellValue.toString().contains(value.toString());
            default:
                return false;
        }
    }

    private void tryConvertFilterValues() {
        try {
            this.filters.forEach(filter -> {
                String column = filter.getColumn();
                Integer columnType = fieldTypes.get(column);
                if (filter.getValue() != null) {
                    // 尝试转换过滤值
                    // A List (BETWEEN, IN, NOT_IN) is converted item by item, so it stays a List.
                    Object convertedValue = filter.getValue() instanceof List<?> values
                            ? values.stream().map(item -> convertValue(String.valueOf(item), columnType)).toList()
                            : convertValue(filter.getValue().toString(), columnType);
                    // Overwrites the value on the caller's filter object with its toString text, a
                    // BigDecimal or a date string, or a List of these.
                    filter.setValue(convertedValue);
                }
            });
        } catch (Exception e) {
            // 忽略转换过滤器值失败
            log.error("Failed to convert filter values", e);
        }
    }

    @SuppressWarnings("unchecked")
    private int compare(Object a, Object b) {
        // Mixed types, such as a BigDecimal and a String, fall back to text order, where "10"
        // sorts before "9".
        if (a instanceof Comparable && b instanceof Comparable) {
            try {
                return ((Comparable<Object>) a).compareTo(b);
            } catch (ClassCastException e) {
                return a.toString().compareTo(b.toString());
            }
        }
        return a.toString().compareTo(b.toString());
    }

    private void sortResult() {
        // Each order rule is tried in turn, and the first non-zero comparison decides the order of
        // the two rows.
        result.sort((o1, o2) -> {
            // 多字段排序，从第一个字段开始比较
            for (ExcelCsvQueryOrderBy order : orderBys) {
                int result = compareByOrder(o1, o2, order);
                if (result != 0) {
                    return result;
                }
            }
            return 0;
        });
    }

    @SuppressWarnings("unchecked")
    private int compareByOrder(Map<String, Object> o1, Map<String, Object> o2, ExcelCsvQueryOrderBy order) {
        List<String> columns = order.getColumns();
        String orderBySymbol = order.getOrderBySymbol();

        // 字段排序，从第一个字段开始比较
        for (String column : columns) {
            Object v1 = o1.get(column);
            Object v2 = o2.get(column);

            // 处理空值
            if (v1 == null && v2 == null) {
                continue;
            }
            if (v1 == null) {
                // With ASC, rows whose cell is null go after rows with a value. With any other
                // symbol, including null, they go first and the order is descending.
                return "ASC".equalsIgnoreCase(orderBySymbol)? 1 : -1;
            }
            if (v2 == null) {
                return "ASC".equalsIgnoreCase(orderBySymbol) ? -1 : 1;
            }

            // 比较值
            int compareResult = compare(v1, v2);
            if (compareResult != 0) {
                // Only "ASC" (ignoring case) keeps the natural order. Anything else negates it.
                return "ASC".equalsIgnoreCase(orderBySymbol) ? compareResult : -compareResult;
            }
            // 如果当前字段相等，继续比较下一个字段
        }
        return 0;
    }

    private Object convertValue(String value, Integer targetType) {
        // Empty text and columns without a registered type are returned unchanged.
        if (value == null || value.isEmpty() || targetType == null) {
            return value;
        }
        if (DataTypeEnum.NUMBER.getCode().equals(targetType)) {
            // 转为大数数字
            try {
                // Text that is not a valid number stays a String, so a NUMBER column may mix
                // BigDecimal and String cells.
                return new BigDecimal(value);
            } catch (NumberFormatException e) {
                return value;
            }
        } else if (DataTypeEnum.TIME.getCode().equals(targetType)) {
            try {
                DateTime parse = DateUtil.parse(value);
                if (parse == null) {
                    return value;
                }
                // Times written with '-' or '/' are kept exactly as written. Only other forms that
                // parse are reformatted by toDateStr.
                if (value.contains("-") || value.contains("/")) {
                    return value;
                }
                return parse.toDateStr();
            } catch (Exception ignore) {
                return value;
            }
        }
        return value;
    }

}
