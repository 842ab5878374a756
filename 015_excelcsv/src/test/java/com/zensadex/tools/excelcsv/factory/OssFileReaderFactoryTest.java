/*
 * Writes the same five rows once as CSV, XLSX and XLS files in a temporary folder. Each test then
 * runs against all three formats, opening the file by a file: URL through the adapter that
 * OssFileReaderFactory picks from the extension. The tests cover field type inference, filtering,
 * sorting before paging, total counts and the refusal of missing sheet names or page numbers.
 */
package com.zensadex.tools.excelcsv.factory;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.zensadex.starter.common.enums.FileTypeEnum;
import com.zensadex.tools.excelcsv.adapter.FileAdapter;
import com.zensadex.tools.excelcsv.exception.FileException;
import com.zensadex.tools.excelcsv.request.ExcelCsvFilter;
import com.zensadex.tools.excelcsv.request.ExcelCsvQueryOrderBy;
import com.zensadex.tools.excelcsv.request.FileReadRequest;
import com.zensadex.tools.excelcsv.result.FieldFieldResult;
import com.zensadex.tools.excelcsv.result.FileReadResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Reads files from a folder given as the OSS base URL (a file: URL), the way ExcelCsvFileService does.
 */
class OssFileReaderFactoryTest {

    @TempDir
    static Path ossDir;

    /**
     * The amounts mix whole numbers with 25.5, and the days are written as text, so inference must
     * still find DECIMAL and DATETIME.
     */
    private static final List<List<Object>> ROWS = List.of(
            List.of("ann", 10, "2024-01-05"),
            List.of("bob", 25.5, "2024-02-10"),
            List.of("cat", 7, "2024-03-15"),
            List.of("dan", 40, "2024-04-20"),
            List.of("eve", 18, "2024-05-25"));

    @BeforeAll
    static void writeFiles() throws Exception {
        // The CSV is joined by hand with no quoting, so no value here may contain a comma.
        StringBuilder csv = new StringBuilder("name,amount,day\n");
        ROWS.forEach(row -> csv.append(row.get(0)).append(',').append(row.get(1)).append(',').append(row.get(2)).append('\n'));
        Files.writeString(ossDir.resolve("people.csv"), csv);
        List<List<String>> head = List.of(List.of("name"), List.of("amount"), List.of("day"));
        // Both workbooks get a sheet named S1, the name every read below passes.
        EasyExcel.write(ossDir.resolve("people.xlsx").toFile()).head(head).sheet("S1").doWrite(ROWS);
        EasyExcel.write(ossDir.resolve("people.xls").toFile()).excelType(ExcelTypeEnum.XLS).head(head).sheet("S1").doWrite(ROWS);
    }

    private static String filePath(String fileName) {
        // A directory URI ends in "/", which is stripped so the join does not give a double slash
        // before the file name.
        String ossUrl = ossDir.toUri().toString().replaceAll("/$", "");
        return String.join("/", ossUrl, fileName);
    }

    private static FileAdapter adapter(String fileName, FileReadRequest request) {
        // The file type comes from the text after the last dot. A new factory is built per call,
        // so each adapter holds only its own request.
        return new OssFileReaderFactory(request).getFileAdapter(FileTypeEnum.getFileType(fileName.substring(fileName.lastIndexOf('.') + 1)));
    }

    /**
     * Page numbers are treated as starting from 1: page 2 with size 2 gives the third and fourth
     * rows.
     */
    private static FileReadRequest request(Integer pageNum, Integer pageSize) {
        FileReadRequest request = new FileReadRequest();
        request.setPageNum(pageNum);
        request.setPageSize(pageSize);
        return request;
    }

    private static ExcelCsvFilter filter(String column, String type, Object value) {
        ExcelCsvFilter filter = new ExcelCsvFilter();
        filter.setColumn(column);
        filter.setFilter(type);
        filter.setValue(value);
        return filter;
    }

    @ParameterizedTest
    @ValueSource(strings = {"people.csv", "people.xls", "people.xlsx"})
    void infersFieldsAndReadsFilteredOrderedPages(String fileName) throws Exception {
        // The page settings do not matter for field inference, which is expected to give text,
        // number and time codes 1, 3 and 2 for the three columns.
        List<FieldFieldResult> fields = adapter(fileName, request(1, 100)).getFieldList(filePath(fileName), "S1");
        assertEquals(List.of(new FieldFieldResult("name", 1, "VARCHAR"), new FieldFieldResult("amount", 3, "DECIMAL"),
                new FieldFieldResult("day", 2, "DATETIME")), fields);

        FileReadRequest filtered = request(1, 10);
        // FULL_LIKE "a" keeps ann, cat and dan, the amount above 8 drops cat, and both remaining
        // days fall in the range. That leaves two rows, which DESC by amount orders as dan (40)
        // then ann (10).
        filtered.setFilters(List.of(
                filter("name", "FULL_LIKE", "a"),
                filter("amount", "GREATER_THAN", "8"),
                filter("day", "BETWEEN", List.of("2024-01-01", "2024-04-30"))));
        ExcelCsvQueryOrderBy orderBy = new ExcelCsvQueryOrderBy();
        orderBy.setOrderBySymbol("DESC");
        orderBy.setColumns(List.of("amount"));
        filtered.setOrderBys(List.of(orderBy));
        FileReadResult page = adapter(fileName, filtered).readFile(filePath(fileName), "S1");
        assertEquals(List.of("name", "amount", "day"), page.getHeaders());
        assertEquals(2, page.getTotalCount());
        assertEquals(List.of("dan", "ann"), page.getData().stream().map(row -> row.get("name")).toList());

        // Without filters the total is all 5 rows, and page 2 of size 2 holds cat and dan in file
        // order.
        FileReadResult pageTwo = adapter(fileName, request(2, 2)).readFile(filePath(fileName), "S1");
        assertEquals(5, pageTwo.getTotalCount());
        assertEquals(List.of("cat", "dan"), pageTwo.getData().stream().map(row -> row.get("name")).toList());
    }

    @ParameterizedTest
    @ValueSource(strings = {"people.csv", "people.xls", "people.xlsx"})
    void missingSheetNameOrPageNumberIsRefused(String fileName) {
        // A missing sheet name is refused by field listing and by reading alike, and for CSV too,
        // which has no sheets.
        FileAdapter adapter = adapter(fileName, request(1, 10));
        assertThrows(FileException.class, () -> adapter.getFieldList(filePath(fileName), null));
        assertThrows(FileException.class, () -> adapter.readFile(filePath(fileName), null));
        // A null page number is refused as soon as the factory builds the adapter, before any file
        // is opened.
        assertThrows(FileException.class, () -> adapter(fileName, request(null, 10)));
        // An unsupported extension is expected to end in a null adapter rather than an exception.
        assertNull(new OssFileReaderFactory(request(1, 10)).getFileAdapter(FileTypeEnum.getFileType("txt")));
    }

    @ParameterizedTest
    @ValueSource(strings = {"people.csv", "people.xls", "people.xlsx"})
    void orderedPagesAreTakenFromAllMatchingRows(String fileName) throws Exception {
        // Sorting covers all rows before paging: DESC by amount gives dan 40, bob 25.5, eve 18,
        // ann 10, cat 7. Pages of two are therefore dan and bob, then eve and ann.
        ExcelCsvQueryOrderBy orderBy = new ExcelCsvQueryOrderBy();
        orderBy.setOrderBySymbol("DESC");
        orderBy.setColumns(List.of("amount"));
        FileReadRequest first = request(1, 2);
        first.setOrderBys(List.of(orderBy));
        assertEquals(List.of("dan", "bob"), adapter(fileName, first).readFile(filePath(fileName), "S1").getData().stream().map(row -> row.get("name")).toList());
        FileReadRequest second = request(2, 2);
        second.setOrderBys(List.of(orderBy));
        assertEquals(List.of("eve", "ann"), adapter(fileName, second).readFile(filePath(fileName), "S1").getData().stream().map(row -> row.get("name")).toList());
        // A page past the last row still reports the full total of 5.
        assertEquals(5, adapter(fileName, request(4, 2)).readFile(filePath(fileName), "S1").getTotalCount());
    }

}
