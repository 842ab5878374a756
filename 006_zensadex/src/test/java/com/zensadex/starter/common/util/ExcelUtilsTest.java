/*
 * Writes a two-sheet .xls file with Apache POI into a temporary directory and checks ExcelUtils
 * against it. convertXlsToJson must return every sheet in workbook order, with headers and rows
 * keyed by header. Both xlsx converters must keep the sheet names and the cell text, which is
 * confirmed by reading each output back through EasyExcel with ExcelCsvDataListener.
 */
package com.zensadex.starter.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.zensadex.starter.common.listener.ExcelCsvDataListener;
import com.zensadex.starter.common.vo.excel.ExcelSheetDataVO;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelUtilsTest {

    /**
     * JUnit injects a temporary directory for each test and deletes it afterwards, so files from
     * different tests never collide.
     */
    @TempDir
    Path dir;

    /**
     * Sheet "orders" has a gap in its header row and a "null" text cell; sheet "users" is plain.
     */
    private String writeXls() throws IOException {
        String path = dir.resolve("book.xls").toString();
        // Try-with-resources closes both the workbook and the stream once write has finished.
        try (HSSFWorkbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(path)) {
            Sheet orders = workbook.createSheet("orders");
            Row head = orders.createRow(0);
            head.createCell(0).setCellValue("id");
            // Header cell 1 is never created, which leaves a blank header between "id" and
            // "amount".
            head.createCell(2).setCellValue("amount");
            Row row = orders.createRow(1);
            row.createCell(0).setCellValue("A1");
            // The literal text "null" sits under the blank header and is expected to be read back
            // as an empty string.
            row.createCell(1).setCellValue("null");
            row.createCell(2).setCellValue("12.5");
            Sheet users = workbook.createSheet("users");
            users.createRow(0).createCell(0).setCellValue("user");
            users.createRow(1).createCell(0).setCellValue("李四");
            workbook.write(out);
        }
        return path;
    }

    @Test
    void readsEverySheetOfXlsByHeaders() throws IOException {
        Map<String, ExcelSheetDataVO> book = ExcelUtils.convertXlsToJson(writeXls());

        // Keys must come back in creation order, so the returned map has to keep insertion order.
        assertEquals(List.of("orders", "users"), new ArrayList<>(book.keySet()));
        // The blank header at index 1 is named from its 1-based position: 1 + 1 gives Column_2.
        assertEquals(List.of("id", "Column_2", "amount"), book.get("orders").getHeaders());
        assertEquals(List.of(Map.of("id", "A1", "Column_2", "", "amount", "12.5")), book.get("orders").getData());
        assertEquals(List.of(Map.of("user", "李四")), book.get("users").getData());
    }

    @Test
    void convertsXlsToXlsxKeepingSheetsAndCells() throws IOException {
        String xls = writeXls();
        String byEasyExcel = dir.resolve("easy.xlsx").toString();
        String byPoi = dir.resolve("poi.xlsx").toString();
        ExcelUtils.convertMultiSheetXlsToXlsx(xls, byEasyExcel);
        ExcelUtils.convertXlsToXlsxPoi(xls, byPoi);

        // Each converted file is read by sheet name. The users row must match exactly, and the
        // orders amount must still be the text 12.5.
        for (String xlsx : List.of(byEasyExcel, byPoi)) {
            List<Map<String, Object>> users = new ArrayList<>();
            EasyExcel.read(xlsx, new ExcelCsvDataListener(users)).excelType(ExcelTypeEnum.XLSX).sheet("users").doRead();
            assertEquals(List.of(Map.of("user", "李四")), users);
            List<Map<String, Object>> orders = new ArrayList<>();
            EasyExcel.read(xlsx, new ExcelCsvDataListener(orders)).excelType(ExcelTypeEnum.XLSX).sheet("orders").doRead();
            assertEquals("12.5", orders.get(0).get("amount"));
        }
    }
}
