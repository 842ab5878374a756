/*
 * Reads .xls workbooks with EasyExcel into header lists and into rows keyed by column name, and
 * converts .xls files to .xlsx. There are two ways to convert. The EasyExcel route streams each
 * sheet through DataCollectingListener into one styled writer. The Apache POI route copies cell
 * values and formulas sheet by sheet. Reading depends on SheetDataListener filling in its headers
 * and index-keyed rows during doRead, so those are read only after doRead returns. Reads that
 * cover the whole workbook list the sheet names first and then reopen the file once for each
 * sheet.
 */
package com.zensadex.starter.common.util;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.read.metadata.ReadSheet;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.metadata.style.WriteFont;
import com.alibaba.excel.write.style.HorizontalCellStyleStrategy;
import com.zensadex.starter.common.listener.DataCollectingListener;
import com.zensadex.starter.common.listener.SheetDataListener;
import com.zensadex.starter.common.vo.excel.ExcelSheetDataVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public final class ExcelUtils {

    /**
     * 获取Excel sheet页的第一行数据
     *
     * @param filePath  资源路径
     * @param sheetName sheet名称
     * @return 第一行数据（列名）
     */
    public static List<String> getHeaders(String filePath, String sheetName) {
        // A new listener is made per call because it builds up the header and row state of a
        // single read.
        SheetDataListener listener = new SheetDataListener();
        // The format is fixed to XLS, not detected from the file. headRowNumber(1) treats the
        // first row as the header, and data starts on the second row.
        EasyExcel.read(new File(filePath))
                .excelType(ExcelTypeEnum.XLS)
                .sheet(sheetName)
                .registerReadListener(listener)
                .headRowNumber(1) // 第一行是表头
                .doRead();
        return listener.getHeaders();
    }

    /**
     * 读取Excel sheet页数据，转为JSON格式
     *
     * @param filePath  资源路径
     * @param sheetName sheet名称
     * @return 数据列表
     */
    public static ExcelSheetDataVO convertXlsToJsonBySheet(String filePath, String sheetName) {
        ExcelSheetDataVO sheetDataInfo = new ExcelSheetDataVO();
        SheetDataListener listener = new SheetDataListener();
        EasyExcel.read(new File(filePath))
                .excelType(ExcelTypeEnum.XLS)
                .sheet(sheetName)
                .registerReadListener(listener)
                .headRowNumber(1) // 第一行是表头
                .doRead();

        // 获取列名和数据
        List<String> headers = listener.getHeaders();
        sheetDataInfo.setHeaders(headers);
        // Each row map is keyed by zero-based column index, in the same order as headers.
        List<Map<Integer, Object>> data = listener.getData();

        // 转换为 column -> data 格式
        List<Map<String, Object>> sheetData = convertToColumnBasedFormat(headers, data);
        sheetDataInfo.setData(sheetData);
        return sheetDataInfo;
    }

    /**
     * 读取Excel文件所有sheet数据，转为JSON格式
     *
     * @param filePath 资源路径
     * @return 数据集合，结构：sheet名称 -> ExcelSheetDataVO对象
     */
    public static Map<String, ExcelSheetDataVO> convertXlsToJson(String filePath) {
        Map<String, ExcelSheetDataVO> workbookJson = new LinkedHashMap<>();
        List<String> sheetNames;

        // This first pass only lists sheet names. The reader closes before the per-sheet reads,
        // each of which opens the file again.
        try (ExcelReader reader = EasyExcel.read(new File(filePath)).excelType(ExcelTypeEnum.XLS).build()) {
            sheetNames = reader.excelExecutor().sheetList().stream().map(ReadSheet::getSheetName).toList();
        }

        for (String sheetName : sheetNames) {
            ExcelSheetDataVO sheetDataInfo = convertXlsToJsonBySheet(filePath, sheetName);
            // The LinkedHashMap keeps the sheets in workbook order.
            workbookJson.put(sheetName, sheetDataInfo);
        }

        return workbookJson;
    }

    /**
     * 将多sheet的XLS文件转换为XLSX文件
     *
     * @param xlsFilePath  XLS文件路径
     * @param xlsxFilePath XLSX文件路径
     */
    public static void convertMultiSheetXlsToXlsx(String xlsFilePath, String xlsxFilePath) {
        // Names are listed first so that a single writer stays open across all sheets. Closing it
        // in try-with-resources completes the .xlsx file.
        List<String> sheetNames = getSheetNames(xlsFilePath);
        // 按sheet处理数据
        try (ExcelWriter excelWriter = EasyExcelFactory.write(xlsxFilePath)
                .excelType(ExcelTypeEnum.XLSX)
                .useDefaultStyle(true)
                .registerWriteHandler(createStyleStrategy())
                .build()) {

            // 读取多个sheet
            for (String sheetName : sheetNames) {
                // The target sheet keeps the source sheet's name. headRowNumber(0) gives every
                // row, the first one included, to DataCollectingListener, which holds the shared
                // writer and this sheet.
                WriteSheet writeSheet = EasyExcelFactory.writerSheet(sheetName).build();

                // 读取目标sheet
                EasyExcelFactory.read(xlsFilePath, new DataCollectingListener(excelWriter, writeSheet))
                        .excelType(ExcelTypeEnum.XLS)
                        .headRowNumber(0)
                        .sheet(sheetName)
                        .doRead();
            }
        }
    }

    /**
     * 创建样式策略：表头灰底居中加粗，内容左对齐
     */
    private static HorizontalCellStyleStrategy createStyleStrategy() {
        // Head cells get a 25% grey fill with bold, centred 12-point text. Content cells are only
        // set to left alignment.
        WriteCellStyle headWriteCellStyle = new WriteCellStyle();
        headWriteCellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        WriteFont headWriteFont = new WriteFont();
        headWriteFont.setFontHeightInPoints((short) 12);
        headWriteFont.setBold(true);
        headWriteCellStyle.setWriteFont(headWriteFont);
        headWriteCellStyle.setHorizontalAlignment(HorizontalAlignment.CENTER);

        WriteCellStyle contentWriteCellStyle = new WriteCellStyle();
        contentWriteCellStyle.setHorizontalAlignment(HorizontalAlignment.LEFT);

        return new HorizontalCellStyleStrategy(headWriteCellStyle, contentWriteCellStyle);
    }

    /**
     * 获取Excel文件的所有sheet名称
     */
    private static List<String> getSheetNames(String filePath) {
        List<String> sheetNames = new ArrayList<>();
        try (ExcelReader excelReader = EasyExcelFactory.read(filePath)
                .excelType(ExcelTypeEnum.XLS).build()) {

            // Sheets are listed in workbook order without reading any cell data.
            List<ReadSheet> sheets = excelReader.excelExecutor().sheetList();
            for (ReadSheet sheet : sheets) {
                sheetNames.add(sheet.getSheetName());
            }
        }
        return sheetNames;
    }

    /**
     * 辅助方法：将 row -> data 格式转换为 column -> data 格式
     *
     * @param headers 表头列表
     * @param data    原始数据（row -> data）
     * @return 转换后的数据列表（column -> data）
     */
    private static List<Map<String, Object>> convertToColumnBasedFormat(List<String> headers, List<Map<Integer, Object>> data) {
        List<Map<String, Object>> result = new ArrayList<>();

        // With no headers there are no column names, so an empty list is returned even if data
        // rows exist.
        if (headers == null || headers.isEmpty()) {
            return result;
        }

        for (Map<Integer, Object> row : data) {
            Map<String, Object> columnData = new LinkedHashMap<>();

            // 按列索引将数据转换为列名称到数据的映射
            for (int i = 0; i < headers.size(); i++) {
                Object value = row.get(i);
                columnData.put(headers.get(i), value != null ? value : "");
            }

            result.add(columnData);
        }

        return result;
    }

    /**
     * 将输入流中的 XLS 文件转换为 XLSX 文件并输出到指定路径
     * 使用 Apache POI 实现文件格式转换
     *
     * @param sourceStream HSSF 工作簿输入流
     * @param targetPath XSSF 工作簿输出路径
     * @throws IOException 如果转换过程中出现 I/O 错误
     */
    public static void convertXlsToXlsxPoi(InputStream sourceStream, String targetPath) throws IOException {
        // Resources close in reverse order: the XSSF workbook, then the output stream, then the
        // HSSF workbook. The write happens inside the block, before the output stream is closed.
        try (HSSFWorkbook hssfWorkbook = new HSSFWorkbook(sourceStream);
             FileOutputStream fos = new FileOutputStream(targetPath);
             XSSFWorkbook xssfWorkbook = new XSSFWorkbook()) {

            // 遍历所有工作表
            for (int i = 0; i < hssfWorkbook.getNumberOfSheets(); i++) {
                Sheet srcSheet = hssfWorkbook.getSheetAt(i);
                // Sheets are created in source order under the same names. Only cell values and
                // formulas are copied, not styles or layout.
                Sheet destSheet = xssfWorkbook.createSheet(srcSheet.getSheetName());
                copySheetSimple(srcSheet, destSheet);
            }

            xssfWorkbook.write(fos);
        }
    }

    /**
     * 将 XLS 文件转换为 XLSX 文件并输出到指定路径
     * 使用 Apache POI 实现文件格式转换
     *
     * @param sourcePath HSSF 工作簿路径
     * @param targetPath XSSF 工作簿输出路径
     * @throws IOException 如果转换过程中出现 I/O 错误
     */
    public static void convertXlsToXlsxPoi(String sourcePath, String targetPath) throws IOException {
        // This is the same conversion as the stream overload, except that this method opens the
        // source file itself and closes it.
        try (FileInputStream fis = new FileInputStream(sourcePath);
             HSSFWorkbook hssfWorkbook = new HSSFWorkbook(fis);
             FileOutputStream fos = new FileOutputStream(targetPath);
             XSSFWorkbook xssfWorkbook = new XSSFWorkbook()) {

            // 遍历所有工作表
            for (int i = 0; i < hssfWorkbook.getNumberOfSheets(); i++) {
                Sheet srcSheet = hssfWorkbook.getSheetAt(i);
                Sheet destSheet = xssfWorkbook.createSheet(srcSheet.getSheetName());
                copySheetSimple(srcSheet, destSheet);
            }

            xssfWorkbook.write(fos);
        }
    }

    /**
     * 简单复制工作表内容
     */
    private static void copySheetSimple(Sheet srcSheet, Sheet destSheet) {
        // 遍历所有行
        for (int i = srcSheet.getFirstRowNum(); i <= srcSheet.getLastRowNum(); i++) {
            Row srcRow = srcSheet.getRow(i);
            if (srcRow != null) {
                Row destRow = destSheet.createRow(i);

                // 遍历所有单元格
                for (int j = srcRow.getFirstCellNum(); j < srcRow.getLastCellNum(); j++) {
                    Cell srcCell = srcRow.getCell(j);
                    if (srcCell != null) {
                        Cell destCell = destRow.createCell(j);
                        copyCellSimple(srcCell, destCell);
                    }
                }
            }
        }
    }

    /**
     * 简单复制单元格内容
     */
    private static void copyCellSimple(Cell srcCell, Cell destCell) {
        switch (srcCell.getCellType()) {
            case STRING:
                destCell.setCellValue(srcCell.getStringCellValue());
                break;
            case NUMERIC:
                // Numbers with a date format are read as Date, and all other numbers are read as
                // double.
                if (org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(srcCell)) {
                    destCell.setCellValue(srcCell.getDateCellValue());
                } else {
                    destCell.setCellValue(srcCell.getNumericCellValue());
                }
                break;
            case BOOLEAN:
                destCell.setCellValue(srcCell.getBooleanCellValue());
                break;
            case FORMULA:
                // Only the formula text is copied, not its cached result.
                destCell.setCellFormula(srcCell.getCellFormula());
                break;
            case BLANK:
                destCell.setBlank();
                break;
            case ERROR:
                // The error code is copied as a raw byte.
                destCell.setCellErrorValue(srcCell.getErrorCellValue());
                break;
            default:
                break;
        }
    }

    /**
     * Throwing here stops instantiation even through reflection.
     */
    private ExcelUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
