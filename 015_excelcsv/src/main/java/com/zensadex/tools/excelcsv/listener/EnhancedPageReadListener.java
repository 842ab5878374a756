/*
 * Turns each row into a map keyed by header name, converts cells to the types in fieldTypes, and
 * drops blank rows and rows that fail any filter. Matched rows are counted and kept in allRecord.
 * Without paging, each matched row also goes through the parent's batching to the consumer. With
 * paging, doAfterAllAnalysed sorts every matched row, slices out the requested page into the
 * parent's cachedDataList and lets the parent hand it over. The filter values are converted once
 * in the constructor, so they compare against cells of the same type.
 */
package com.zensadex.tools.excelcsv.listener;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.alibaba.excel.util.ConverterUtils;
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
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads rows as maps, converts cells by fieldTypes and applies the filters. When paging, it sorts
 * all matched rows at the end and hands the page to the consumer; otherwise it hands rows to the
 * consumer in batches.
 */
public class EnhancedPageReadListener<T> extends CustomPageReadListener<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(EnhancedPageReadListener.class);

    /**
     * Holds the rows that passed the filters. When paging, doAfterAllAnalysed replaces its
     * contents with all matched rows before sorting and slicing.
     */
    private final List<Map<String, Object>> result;

    /**
     * Every matched row in reading order, kept so that the sort and the page slice can see the
     * whole set.
     */
    private final List<Map<String, Object>> allRecord = new ArrayList<>();

    private final Map<String, Integer> fieldTypes;

    private final List<ExcelCsvFilter> filters;
    
    private final List<ExcelCsvQueryOrderBy> orderBys;
    
    private final int pageSize;

    private final int pageNum;

    /**
     * Number of rows that passed the filters so far. It drives the page window and is what
     * getTotalCount returns.
     */
    private int currentRowNum = 0;
    
    private List<String> headList;
    

    public EnhancedPageReadListener(Consumer<List<Map<String, Object>>> consumer, List<ExcelCsvFilter> filters,
        List<ExcelCsvQueryOrderBy> orderBys) {
        this(consumer, filters, orderBys, new HashMap<>(), 0, 0);
    }

    public EnhancedPageReadListener(Consumer<List<Map<String, Object>>> consumer, List<ExcelCsvFilter> filters,
                                    List<ExcelCsvQueryOrderBy> orderBys, Map<String, Integer> fieldTypes, int pageSize, int pageNum) {
        // The page size doubles as the batch size. A pageSize of zero or less falls back to the
        // default.
        super(consumer, pageSize > 0 ? pageSize : CustomPageReadListener.BATCH_COUNT);
        this.result = new ArrayList<>();
        this.filters = filters != null ? filters : new ArrayList<>();
        this.orderBys = orderBys != null ? orderBys : new ArrayList<>();
        // fieldTypes must not be null, because both invoke and the filter conversion call get on
        // it.
        this.fieldTypes = fieldTypes;
        tryConvertFilterValues();
        this.pageSize = pageSize;
        this.pageNum = pageNum;
    }
    
    @Override
    public void invokeHead(Map<Integer, ReadCellData<?>> headMap, AnalysisContext context) {
        // The header names, in the order of the header map's values. invoke uses a column index as
        // a position in this list.
        headList = new ArrayList<>(ConverterUtils.convertToStringMap(headMap, context).values());
    }

    @Override
    public void invoke(Map<String, Object> data, AnalysisContext context) {
        // 转换类型
        Map<String, Object> rowData = new LinkedHashMap<>();
        if (data instanceof Map<?, ?>) {
            Map<?, ?> rawData = data;
            // Because of erasure the reader may pass a map keyed by column index even though the
            // declared key type is String. The type of the first key decides whether the map is
            // used as it is or rebuilt with header names. An empty map is used as it is.
            if (rawData.isEmpty() || !(rawData.keySet().iterator().next() instanceof Integer)) {
                rowData = data;
            } else {
                boolean notEmptyLine = false;
                for (Map.Entry<?, ?> entry : rawData.entrySet()) {
                    Integer keyIndex = (Integer) entry.getKey();
                    String value = (String) entry.getValue();
                    // An index past the end of the header, or a missing header, gets a generated
                    // name. For example, with header [id, name], index 2 becomes "column_2".
                    String key = headList != null && headList.size() > keyIndex ? headList.get(keyIndex) : "column_" + keyIndex;
                    if (value !=null && StringUtils.isNotBlank(value)) {
                        notEmptyLine = true;
                    }
                    // The cell is converted by the type registered for its header name. Columns
                    // without a type stay as text.
                    Object convertedData = convertValue(value, fieldTypes.get(key));
                    rowData.put(key, convertedData);
                }
                // Only rows rebuilt from index keys are checked for blankness. A row whose cells
                // are all null or whitespace is neither counted nor stored.
                if (!notEmptyLine) {
                    return; //空行直接忽略
                }
            }
        }
        // 应用过滤器
        if (!matchesFilters(rowData)) {
            return;
        }

        // The counter is incremented only after filtering, so positions in the page window count
        // matched rows, not sheet rows.
        currentRowNum++;

        // 分页逻辑
        allRecord.add(rowData);
        if (pageSize <= 0 || pageNum <= 0) {
            // 不分页直接添加
        } else {
            // For example, pageNum 3 with pageSize 10 gives the 1-based window 21 to 30.
            int startRow = (pageNum - 1) * pageSize + 1;
            int endRow = pageNum * pageSize;

            // Rows outside the window are still counted and kept in allRecord, but they never
            // reach the consumer.
            if (currentRowNum < startRow || currentRowNum > endRow) {
                return; // 不在目标页范围内
            }
        }

        // 添加到结果集
        result.add(rowData);
        // When paging, the page is handed to the consumer only after the sort in
        // doAfterAllAnalysed.
        if (pageSize <= 0 || pageNum <= 0) {
            super.invoke(rowData, context);
        }
    }
    
    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
        if (pageSize > 0 && pageNum > 0) {
            // Paging sorts and slices over every matched row.
            result.clear();
            result.addAll(allRecord);
        }
        // 排序
        if (!orderBys.isEmpty()) {
            // Sorts the rows held in result, which when paging are all matched rows.
            sortResult();
        }

        if (pageSize <= 0 || pageNum <= 0) {
            // 不分页直接添加
        } else {

            if (!result.isEmpty()) {
                // With 25 matched rows, pageNum 3 and pageSize 10, this gives startIdx 20 and
                // endIdx 25, a short last page of 5 rows. With pageNum 4, startIdx is 30 and the
                // page is empty.
                int startIdx = (pageNum - 1) * pageSize;
                int endIdx = Math.min(pageNum  * pageSize, result.size());

                if (startIdx < result.size()) {
                    List<Map<String, Object>> pagedResult = result.subList(startIdx, endIdx);
                    // In paging mode the parent's invoke is never called, so cachedDataList is
                    // empty until here. The page rows are copied out of the subList view of
                    // result.
                    cachedDataList.clear();
                    cachedDataList.addAll(pagedResult);
                } else {
                    cachedDataList.clear();
                }
            }
        }
        // Hands the remaining batch, or the page when paging, to the consumer. Nothing is handed
        // over when it is empty.
        super.doAfterAllAnalysed(context);
    }
    
    /**
     * The number of matched rows across the whole sheet, not the size of the returned page.
     */
    public Integer getTotalCount() {
        return currentRowNum;
    }
    
    /**
     * Returns null until the reader has delivered the header row.
     */
    public List<String> getHeaders() {
        return headList;
    }
    
    private boolean matchesFilters(Map<String, Object> rowData) {
        for (ExcelCsvFilter filters : this.filters) {
            String column = filters.getColumn();
            // A filter on a column that the header lacks stops reading with FileException. The
            // check runs only once the header is known, and before the filter is evaluated.
            if (column != null && headList != null && !headList.contains(column)) {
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
        // The operator is looked up by name. An unknown name yields null, which is handled after
        // the blank-value check.
        FilterTypeEnum filterTypeEnum = FilterTypeEnum.getOperatorByName(filter.getFilter());
        // A null or blank filter value disables the filter and every row passes, except for
        // IS_NULL and IS_NOT_NULL, which need no value.
        if ((value == null || value instanceof String && StringUtils.isBlank((String) value))
            && filterTypeEnum != FilterTypeEnum.IS_NULL && filterTypeEnum != FilterTypeEnum.IS_NOT_NULL) {
            return true;
        }
        // Because of the check order, an unknown operator with a blank value passes every row,
        // while an unknown operator with a real value rejects every row.
        if (filterTypeEnum == null) {
            return false;
        }

        // 过滤字段在excel中不存在, 如果过滤IS_NULL,走过
        if (headList != null && column != null && !headList.contains(column)) {
            return filterTypeEnum == FilterTypeEnum.IS_NULL;
        }
        // A row without the column, for example a row whose keys come straight from the reader,
        // satisfies only IS_NULL.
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
                // are compared by numeric value, so "5.0" equals "5".
                if (cellValue instanceof BigDecimal && value instanceof BigDecimal) {
                    return ((BigDecimal) cellValue).compareTo((BigDecimal) value) == 0;
                }
                return cellValue.equals(value);
            case NOT_EQUAL:
                if (cellValue instanceof BigDecimal && value instanceof BigDecimal) {
                    return ((BigDecimal) cellValue).compareTo((BigDecimal) value) != 0;
                }
                return !cellValue.equals(value);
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
                // BETWEEN is inclusive at both ends and needs a List of exactly two bounds. Any
                // other value rejects the row.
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
                // List.contains uses equals, so a BigDecimal cell of 5.0 is not found in a list
                // holding 5, because BigDecimal equality includes the scale.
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

    /**
     * Converts each filter value to the column's type so that equals and compareTo meet like
     * types. It runs in the constructor, before any row is read.
     */
    private void tryConvertFilterValues() {
        try {
            this.filters.forEach(filter -> {
                String column = filter.getColumn();
                Integer columnType = fieldTypes.get(column);
                if (filter.getValue() instanceof List) {
                    // A List value keeps its shape and each element is converted.
                    List<Object> convertedList = new ArrayList<>();
                    for (Object item : (List<?>) filter.getValue()) {
                        // Null list items stay null. Other items are converted from their toString
                        // text.
                        convertedList.add(item != null ? convertValue(item.toString(), columnType) : null);
                    }
                    filter.setValue(convertedList);
                } else if (filter.getValue() != null) {
                    // 尝试转换过滤值
                    Object convertedValue = convertValue(filter.getValue().toString(), columnType);
                    // Overwrites the value on the caller's own filter object. The new value is
                    // always the old value's toString text, a BigDecimal or a date string.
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
        // Values of different types, such as a BigDecimal and a String, throw ClassCastException
        // and fall back to comparing text. For example, 10 against "9" compares "10" with "9" and
        // ranks 10 first.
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
        // List.sort uses a comparator built from every order rule in turn. The first rule that
        // tells two rows apart decides their order.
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
                // With ASC, null cells sort after values. With any other symbol, including null,
                // the order is descending and nulls come first.
                return "ASC".equalsIgnoreCase(orderBySymbol) ? 1 : -1;
            }
            if (v2 == null) {
                return "ASC".equalsIgnoreCase(orderBySymbol) ? -1 : 1;
            }

            // 比较值
            int compareResult = compare(v1, v2);
            if (compareResult != 0) {
                // Any symbol other than "ASC" (ignoring case) reverses the comparison.
                return "ASC".equalsIgnoreCase(orderBySymbol) ? compareResult : -compareResult;
            }
            // 如果当前字段相等，继续比较下一个字段
        }
        return 0;
    }

    private Object convertValue(String value, Integer targetType) {
        // Empty text and columns without a type are returned unchanged.
        if (value == null || value.isEmpty() || targetType == null) {
            return value;
        }
        if (DataTypeEnum.NUMBER.getCode().equals(targetType)) {
            // 转为大数数字
            try {
                // Text that is not a number, such as "n/a", stays a String, so a numeric column
                // can hold mixed types.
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
                // Parsed times are reformatted with toDateStr. Unparseable text is kept as
                // written.
                return parse.toDateStr();
            } catch (Exception ignore) {
                return value;
            }
        }
        return value;
    }

}
