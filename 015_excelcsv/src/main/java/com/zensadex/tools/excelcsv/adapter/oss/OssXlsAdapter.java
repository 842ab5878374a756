/*
 * Reads an .xls workbook fetched from a URL, returning either one filtered, sorted page of a named
 * sheet or that sheet's column names with inferred types. readFile first calls getFieldList, whose
 * sampled rows go to inferFieldTypes, or whose header names become string columns when no rows
 * were sampled. The name-to-type map then feeds an ExcelCsvDataListener, along with the request's
 * filters, order-bys and page settings, during a second download and read of the same sheet.
 */
package com.zensadex.tools.excelcsv.adapter.oss;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.read.metadata.ReadSheet;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.zensadex.tools.excelcsv.adapter.BaseAdapter;
import com.zensadex.starter.common.enums.DataTypeEnum;
import com.zensadex.tools.excelcsv.exception.FileException;
import com.zensadex.tools.excelcsv.listener.ExcelCsvDataListener;
import com.zensadex.starter.common.listener.SampleDataListener;
import com.zensadex.tools.excelcsv.request.FileReadRequest;
import com.zensadex.tools.excelcsv.result.FieldFieldResult;
import com.zensadex.tools.excelcsv.result.FileReadResult;
import com.zensadex.tools.excelcsv.utils.ExcelCsvDataTypeConvertUtils;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

/**
 * @desc: OSS文件XLS格式适配器
 */
public class OssXlsAdapter extends BaseAdapter {

    private final FileReadRequest request;

    /**
     * Page number and page size are required here, so readFile can unbox both with intValue()
     * without checking them again.
     */
    public OssXlsAdapter(FileReadRequest request) {
        // 检查 pageNum 是否为空
        if (request.getPageNum() == null) {
            throw new FileException("pageNum can't be NULL");
        }
        // 检查 pageSize 是否为空
        if (request.getPageSize() == null) {
            throw new FileException("pageSize can't be NULL");
        }

        this.request = request;
    }

    @Override
    public FileReadResult readFile(String filePath, String sheetName) {

        if (sheetName == null) {
            throw new FileException("sheetName can't be NULL");
        }

        if (filePath == null) {
            throw new FileException("filePath can't be NULL");
        }

        InputStream inputStream = null;
        try {
            // A malformed or relative path fails in URI.create or toURL and is rethrown as
            // FileException by the catch below.
            URI uri = URI.create(filePath);
            URL url = uri.toURL();
            // The page read uses this stream; getFieldList opens the URL again for sampling, and
            // Collectors.toMap throws if two columns share a name or a type is null.
            inputStream = url.openStream();

            // 准备结果列表
            List<Map<String, Object>> result = new ArrayList<>();

            // 获取字段类型列表
            List<FieldFieldResult> fieldList = getFieldList(filePath, sheetName);
            // 构建字段类型映射 key:字段名，value:字段类型
            Map<String, Integer> fieldTypeMap = fieldList.stream().collect(Collectors.toMap(FieldFieldResult::getFieldName, FieldFieldResult::getFieldType));

            // 直接创建数据监听器，在读取过程中进行过滤、排序和分页
            ExcelCsvDataListener listener = new ExcelCsvDataListener(
                    result,// 数据
                    request.getFilters(), // 过滤条件
                    request.getOrderBys(),  // 排序字段列表
                    fieldTypeMap, // 字段类型缓存
                    request.getPageSize().intValue(), // 每页大小
                    request.getPageNum().intValue()  // 当前页码
            );

            ExcelReader excelReader = EasyExcel.read(inputStream)
                    .autoCloseStream(true)// 自动关闭InputStream
                    .mandatoryUseInputStream(true)// 强制使用InputStream
                    .excelType(ExcelTypeEnum.XLS)
                    .charset(StandardCharsets.UTF_8)
                    .registerReadListener(listener)
                    .build();

            // Both reads select the sheet by the same name, so the sampled types and the paged
            // rows describe the same sheet.
            ReadSheet readSheet = EasyExcel.readSheet(sheetName).build();
            try {
                excelReader.read(readSheet);
            } finally {
                // finish() runs even if read throws, releasing the reader before the outer catch
                // wraps the error.
                excelReader.finish();
            }

            FileReadResult fileReadResult = new FileReadResult();
            fileReadResult.setTotalCount(listener.getTotalCount());
            fileReadResult.setData(result);
            fileReadResult.setHeaders(listener.getHeaders());
            return fileReadResult;

        } catch (Exception e) {
            // Any failure, including a FileException from getFieldList, is wrapped once more with
            // the same message prefix.
            throw new FileException("读取文件失败: " + e.getMessage(), e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public List<FieldFieldResult> getFieldList(String filePath, String sheetName) {

        if (sheetName == null) {
            throw new FileException("sheetName can't be NULL");
        }

        if (filePath == null) {
            throw new FileException("filePath can't be NULL");
        }

        InputStream inputStream = null;
        try {
            URI uri = URI.create(filePath);
            URL url = uri.toURL();
            inputStream = url.openStream();

            List<Map<String, Object>> sampleData = new ArrayList<>();
            // The listener receives the sample list and the base class's read limit; sampleData is
            // checked afterwards to pick inference or the header fallback.
            SampleDataListener listener = new SampleDataListener(sampleData, getReaderLimitCount());
            ExcelReader reader = EasyExcel.read(inputStream)
                    .excelType(ExcelTypeEnum.XLS)
                    .charset(StandardCharsets.UTF_8)
                    .registerReadListener(listener)
                    .build();

            ReadSheet readSheet = EasyExcel.readSheet(sheetName).build();
            // Exceptions from reading are swallowed, so the method carries on with whatever rows
            // and headers the listener gathered before the failure, and finish() is then called
            // normally.
            try {
                reader.read(readSheet);
            } catch (Exception ignored) {
            }
            reader.finish();

            // 如果没有数据，直接返回表头
            if (CollectionUtils.isEmpty(sampleData)) {
                List<String> headList = listener.getHeadList();
                // Headers with no data rows each become a STRING-coded VARCHAR column; a null head
                // list gives an empty, unmodifiable list.
                return Optional.ofNullable(headList)
                        .orElse(Collections.emptyList())
                        .stream()
                        .map(head -> new FieldFieldResult(
                                head,
                                DataTypeEnum.STRING.getCode(),
                                "VARCHAR"))
                        .toList();
            }
            // 获取字段信息
            return inferFieldTypes(sampleData);
        } catch (Exception e) {
            // Unlike readFile, failures here surface as a plain RuntimeException, which readFile's
            // catch then wraps into a FileException.
            throw new RuntimeException("读取文件失败: " + e.getMessage(), e);
        } finally {
            // 确保输入流被关闭
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    // 忽略关闭异常
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public List<FieldFieldResult> inferFieldTypes(List<Map<String, Object>> sampleData) {
        // Null or empty samples yield an empty, modifiable list; otherwise each key of the first
        // row is typed by scanning all sample rows.
        List<FieldFieldResult> fieldInfos = new ArrayList<>();
        if (sampleData == null || sampleData.isEmpty()) {
            return fieldInfos;
        }

        // 获取第一行数据的字段列表作为模板
        Map<String, Object> headerRow = sampleData.getFirst();
        // Keys that appear only in later rows are dropped: rows {a:1} and {a:2,b:3} give just
        // field a.
        List<String> fieldNames = new ArrayList<>(headerRow.keySet());

        for (String fieldName : fieldNames) {
            Integer fieldType = ExcelCsvDataTypeConvertUtils.inferFieldType(sampleData, fieldName);
            String dataType = ExcelCsvDataTypeConvertUtils.inferDataType(sampleData, fieldName);
            fieldInfos.add(new FieldFieldResult(fieldName, fieldType, dataType));
        }

        return fieldInfos;
    }

}
