/*
 * Runs one paged, filtered and sorted query over a CSV sheet through the HTTP endpoint, checks the
 * result, then repeats the query as another user. The datasource row is created directly through
 * the mapper as user 13, which is why user 14 is refused.
 */
package com.zensadex.server.va.controller;

import static com.zensadex.server.va.DatasetTestData.USER;
import static com.zensadex.server.va.DatasetTestData.USER_HEADER;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.zensadex.server.va.DatasetTestData;
import com.zensadex.server.va.mapper.DsDatasourceMapper;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * One page of the sheet of src/test/resources/files/sales.csv, read from the OSS store.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ExcelCsvFileControllerTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private DsDatasourceMapper dsDatasourceMapper;

    @Test
    void readsAFilteredAndOrderedPageOfASheet() throws Exception {
        long datasourceId = DatasetTestData.datasource(dsDatasourceMapper, "EXCEL", DatasetTestData.SALES_FILE);
        // A CSV has one sheet named after the file, so the database, schema and table all carry
        // sales.csv.
        String query = """
                {"datasourceId":%d,"databaseName":"sales.csv","schema":"sales.csv","table":"sales.csv",
                 "filters":[{"column":"amount","filter":"GREATER_THAN","value":50}],"orderBys":[{"orderBySymbol":"ASC","columns":["amount"]}]}
                """.formatted(datasourceId);
        // Page 1 of size 10 holds both rows with amount above 50, so total is 2. The headers list
        // all three sheet columns, sold_at included, since the query selects none. Ascending
        // amount puts West before East.
        mockMvc.perform(post("/excelCsvFile/singleExcelOrCsvTableExecute").header(USER_HEADER, USER).param("current", "1").param("size", "10")
                        .contentType(MediaType.APPLICATION_JSON).content(query))
                .andExpect(jsonPath("$.data.total").value(2))
                .andExpect(jsonPath("$.data.tableHeaders").value(contains("region", "amount", "sold_at")))
                .andExpect(jsonPath("$.data.data[*].region").value(contains("West", "East")));
        // Same body and page; only the user header changes.
        mockMvc.perform(post("/excelCsvFile/singleExcelOrCsvTableExecute").header(USER_HEADER, "14").param("current", "1").param("size", "10")
                        .contentType(MediaType.APPLICATION_JSON).content(query))
                .andExpect(jsonPath("$.msg").value("无权限访问"));
    }
}
