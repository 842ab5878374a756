/*
 * Writes a small sheet as CSV and as XLSX, then reads it back twice: once through
 * ExcelCsvDataListener into header-keyed row maps, and once through SampleDataListener with a row
 * limit.
 */
package com.zensadex.starter.common.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.support.ExcelTypeEnum;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

class ExcelCsvDataListenerTest {

    @TempDir
    Path dir;

    @ParameterizedTest
    @EnumSource(value = ExcelTypeEnum.class, names = {"CSV", "XLSX"})
    void readsRowsByHeaderAndLimitsSample(ExcelTypeEnum type) {
        // type.getValue() supplies the file extension, so each format gets its own file.
        File file = dir.resolve("data" + type.getValue()).toFile();
        // The second data row has a third cell with no header above it.
        EasyExcel.write(file).excelType(type).head(List.of(List.of("name"), List.of("city"))).sheet("s")
                .doWrite(List.of(List.of("张三", "北京"), List.of("李四", "上海", "extra"), List.of("王五", "广州")));

        List<Map<String, Object>> rows = new ArrayList<>();
        EasyExcel.read(file, new ExcelCsvDataListener(rows)).excelType(type).sheet().doRead();
        assertEquals(3, rows.size());
        assertEquals(Map.of("name", "张三", "city", "北京"), rows.get(0));
        // The headerless cell is keyed column_2, after its zero-based column index.
        assertEquals(Map.of("name", "李四", "city", "上海", "column_2", "extra"), rows.get(1));

        List<Map<String, Object>> sample = new ArrayList<>();
        // With a limit of 2 the sample must equal the first two rows of the full read.
        EasyExcel.read(file, new SampleDataListener(sample, 2)).excelType(type).sheet().doRead();
        assertEquals(rows.subList(0, 2), sample);
    }
}
