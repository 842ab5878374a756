/*
 * Drives the worksheet endpoints through MockMvc against the tests' database. Before each test,
 * salesRows() ensures a five-row chart_sales table and registers a new Doris-typed datasource over
 * it. Most tests then save a dataset through DatasetTestData.save and, where needed, a worksheet
 * through /worksheet/save. After that they cover editing, settings, publishing, chart data,
 * sharing, quick creation and calculated fields. Request bodies are JSON text built by
 * salesDatasetJson(), chart() and column(), and json() adds the user header and content type.
 * Chart expectations follow from the rows: grouped by region, amount sums are East 10.5 + 20 =
 * 30.5, West 7 + 5.5 = 12.5 and North 3.
 */
package com.zensadex.server.va.controller.worksheet;

import static com.zensadex.server.va.DatasetTestData.SCHEMA;
import static com.zensadex.server.va.DatasetTestData.USER;
import static com.zensadex.server.va.DatasetTestData.USER_HEADER;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.zensadex.server.va.DatasetTestData;
import com.zensadex.server.va.entity.DatasetTableFieldEntity;
import com.zensadex.server.va.mapper.DatasetTableFieldMapper;
import com.zensadex.server.va.mapper.DsDatasourceMapper;
import com.zensadex.server.va.props.ShareProperties;
import com.zensadex.starter.common.util.AesUtils;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Worksheets and their charts on a dataset over chart_sales of the tests' MariaDB database, read as a Doris datasource.
 */
@SpringBootTest
@AutoConfigureMockMvc
class WorksheetControllerTest {

    /**
     * A dimension with no aggregation at index 0; column() gives it operateType 0 because its
     * mdType is "dimension".
     */
    private static final String REGION = column(0, "region", "VARCHAR", "dimension", "none", "none", 1, "", 0);
    /**
     * A measure summed and ordered descending, which is why grouped charts list East 30.5, West
     * 12.5, North 3.0 in that order.
     */
    private static final String AMOUNT_SUM = column(1, "amount", "DECIMAL", "measure", "sum", "desc", 3, "", 0);

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DsDatasourceMapper dsDatasourceMapper;

    @Autowired
    private DatasetTableFieldMapper datasetTableFieldMapper;

    @Autowired
    private ShareProperties shareProperties;

    /**
     * Reassigned before each test, so every test saves its datasets and worksheets against a
     * datasource of its own.
     */
    private long datasourceId;

    @BeforeEach
    void salesRows() {
        // IF NOT EXISTS and INSERT IGNORE let this run before every test; the duplicate keys 1 to
        // 5 are skipped, so the table keeps exactly these five rows.
        jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS chart_sales (id INT PRIMARY KEY, region VARCHAR(20), amount DECIMAL(10, 2))");
        jdbcTemplate.execute("INSERT IGNORE INTO chart_sales VALUES (1, 'East', 10.5), (2, 'East', 20), (3, 'West', 7), (4, 'North', 3), (5, 'West', 5.5)");
        datasourceId = DatasetTestData.datasource(dsDatasourceMapper, "DORIS", DatasetTestData.MARIADB_AS_DORIS);
    }

    @Test
    void savesModifiesListsAndReadsAWorksheet() throws Exception {
        long datasetId = salesDataset();
        // A nanoTime suffix makes the name unique, so the keyword search below matches only this
        // worksheet.
        String name = "sales " + System.nanoTime();
        long worksheetId = worksheet(name, datasetId);
        mockMvc.perform(json(put("/worksheet/modify/" + worksheetId), "{\"name\":\"%s!\",\"description\":\"by region\"}".formatted(name)))
                .andExpect(jsonPath("$.data").value(true));
        // type 1 and the keyword must return just the renamed worksheet, the only name ending in
        // this suffix plus "!".
        mockMvc.perform(get("/worksheet/list").header(USER_HEADER, USER).param("type", "1").param("keyword", name))
                .andExpect(jsonPath("$.data[*].name").value(contains(name + "!")))
                .andExpect(jsonPath("$.data[0].worksheetId").value(worksheetId));
        mockMvc.perform(get("/worksheet/getOne/" + worksheetId).header(USER_HEADER, USER))
                .andExpect(jsonPath("$.data.name").value(name + "!"))
                .andExpect(jsonPath("$.data.description").value("by region"))
                .andExpect(jsonPath("$.data.status").value(0));
        // Columns come back in the dataset's order with dataType as text, "1" for the VARCHAR
        // region and "3" for the DECIMAL amount, as salesDatasetJson declares them.
        mockMvc.perform(get("/worksheet/getColumns").header(USER_HEADER, USER)
                        .param("worksheetId", String.valueOf(worksheetId)).param("datasetId", String.valueOf(datasetId)))
                .andExpect(jsonPath("$.data[*].columnName").value(contains("region", "amount")))
                .andExpect(jsonPath("$.data[*].dataType").value(contains("1", "3")));
        // No worksheet has id -1, so the modify is answered with a message instead of true.
        mockMvc.perform(json(put("/worksheet/modify/-1"), "{\"name\":\"x\"}"))
                .andExpect(jsonPath("$.msg").value("修改权限不足或修改失败，请刷新后再试"));
    }

    @Test
    void quicklyCreatesAWorksheetWithItsDataset() throws Exception {
        // The dataset is sent inline, so one call saves both the dataset and the worksheet; getOne
        // then shows the worksheet under this test's datasource.
        String response = mockMvc.perform(json(post("/worksheet/quickCreate"), """
                        {"name":"quick","dataset":%s}""".formatted(salesDatasetJson())))
                .andExpect(jsonPath("$.data.name").value("quick"))
                .andReturn().getResponse().getContentAsString();
        long worksheetId = JSONObject.parseObject(response).getJSONObject("data").getLong("id");
        mockMvc.perform(get("/worksheet/getOne/" + worksheetId).header(USER_HEADER, USER))
                .andExpect(jsonPath("$.data.datasourceId").value(datasourceId))
                .andExpect(jsonPath("$.data.status").value(0));
    }

    @Test
    void savesTheSettingsOfOwnWorksheetsOnly() throws Exception {
        long worksheetId = worksheet("settings", salesDataset());
        // Each row gives the endpoint, the property it saves and that property's JSON value; the
        // loop posts them one by one to the same worksheet.
        String[][] settings = {{"saveColumns", "columns", "[{\"columnId\":1,\"pid\":0,\"columnName\":\"region\",\"alias\":\"region\",\"index\":0}]"},
                {"saveFilterSetting", "filterSetting", "[{\"columnName\":\"region\",\"filterType\":\"normal\",\"filterValues\":[\"East\"]}]"},
                {"saveChartAnnotationConfig", "chartAnnotationConfig", "[{\"columnName\":\"amount\",\"value\":10}]"},
                {"saveMarkConfig", "markConfig", "[{\"field\":\"region\",\"alias\":\"region\",\"markType\":\"bar\",\"encodes\":[]}]"},
                {"saveDataLimit", "dataLimit", "[{\"limit\":10}]"}};
        for (String[] setting : settings) {
            mockMvc.perform(json(put("/worksheet/" + setting[0]), "{\"id\":%d,\"%s\":%s}".formatted(worksheetId, setting[1], setting[2])))
                    .andExpect(jsonPath("$.data").value(true));
        }
        mockMvc.perform(get("/worksheet/getOne/" + worksheetId).header(USER_HEADER, USER))
                .andExpect(jsonPath("$.data.columns[0].columnName").value("region"))
                .andExpect(jsonPath("$.data.filterSetting[0].filterValues[0]").value("East"))
                .andExpect(jsonPath("$.data.chartAnnotationConfig[0].value").value(10))
                .andExpect(jsonPath("$.data.markConfig[0].markType").value("bar"))
                .andExpect(jsonPath("$.data.dataLimit[0].limit").value(10));
        // The same worksheet saved under user 14 instead of USER is refused with a message rather
        // than true.
        mockMvc.perform(put("/worksheet/saveDataLimit").header(USER_HEADER, "14").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"id\":%d,\"dataLimit\":[]}".formatted(worksheetId)))
                .andExpect(jsonPath("$.msg").value("保存工作表数据过滤限制设置项失败"));
    }

    @Test
    void publishesAWorkingChartConfigurationOnlyAndKeepsItWhileADashboardUsesIt() throws Exception {
        long datasetId = salesDataset();
        String name = "publish " + System.nanoTime();
        long worksheetId = worksheet(name, datasetId);
        // Filled with the worksheet id, dataset id, status and the measure's column name and
        // alias. templateId 11 is the chart template that getOne later reports by its name.
        String md = """
                {"id":%d,"datasetId":%d,"templateId":11,"status":%d,"styleSetting":[{"title":"sales"}],"mdConfig":[
                 {"index":1,"columns":[{"index":0,"columnName":"region","alias":"region","orderByRule":"none","groupByRule":"none","aggregateRule":"none","dataType":"1","mdType":"dimension","fieldType":"VARCHAR","operateType":0}]},
                 {"index":2,"columns":[{"index":1,"columnName":"%s","alias":"%s","orderByRule":"desc","groupByRule":"none","aggregateRule":"sum","dataType":"3","mdType":"measure","fieldType":"DECIMAL","operateType":1}]}]}
                """;
        // With status 0 a configuration whose measure column is "nope" still saves; the check only
        // runs when publishing.
        mockMvc.perform(json(put("/worksheet/saveAndPublish"), md.formatted(worksheetId, datasetId, 0, "nope", "nope")))
                .andExpect(jsonPath("$.data").value(true));
        // Publishing that stored configuration is refused with a message naming the worksheet.
        mockMvc.perform(json(put("/worksheet/modifyStatus"), "{\"id\":%d,\"status\":1}".formatted(worksheetId)))
                .andExpect(jsonPath("$.msg").value("工作表[" + name + "]配置错误，禁止发布"));
        // The same body with the real amount column and status 1 saves and publishes in one call.
        mockMvc.perform(json(put("/worksheet/saveAndPublish"), md.formatted(worksheetId, datasetId, 1, "amount", "amount")))
                .andExpect(jsonPath("$.data").value(true));
        mockMvc.perform(get("/worksheet/getOne/" + worksheetId).header(USER_HEADER, USER))
                .andExpect(jsonPath("$.data.status").value(1))
                .andExpect(jsonPath("$.data.templateName").value("条图"))
                .andExpect(jsonPath("$.data.measureColumns.columns[0].aggregateRule").value("sum"));

        // One nanoTime value serves as the id of the folder, dashboard and component, which sit in
        // different tables.
        long dashboardId = System.nanoTime();
        jdbcTemplate.update("INSERT INTO dashboard_fold (id, pid, name, type) VALUES (?, 0, 'board', 1)", dashboardId);
        jdbcTemplate.update("INSERT INTO dashboard (id, folder_id, name) VALUES (?, ?, 'board')", dashboardId, dashboardId);
        jdbcTemplate.update("INSERT INTO dashboard_components (id, dashboard_id, component_id, component_type) VALUES (?, ?, ?, 0)",
                dashboardId, dashboardId, worksheetId);
        mockMvc.perform(get("/worksheet/relateDashboard").header(USER_HEADER, USER).param("worksheetId", String.valueOf(worksheetId)))
                .andExpect(jsonPath("$.data[*].name").value(contains("board")));
        // While the component row points at the worksheet, unpublishing is refused with a message
        // naming the worksheet and the dashboard.
        mockMvc.perform(json(put("/worksheet/modifyStatus"), "{\"id\":%d,\"status\":0}".formatted(worksheetId)))
                .andExpect(jsonPath("$.msg").value("工作表[%s]已被仪表盘[board]引用，禁止取消发布".formatted(name)));
    }

    @Test
    void chartsABarAPieAndATableFromTheRows() throws Exception {
        long datasetId = salesDataset();
        // Chart type 11 answers a bar chart grouped by region with amount summed and ordered
        // descending.
        mockMvc.perform(json(post("/worksheet/chartData"), chart(11, datasetId, REGION, AMOUNT_SUM)))
                .andExpect(jsonPath("$.data.chartType").value("bar"))
                .andExpect(jsonPath("$.data.data.xField").value("region"))
                .andExpect(jsonPath("$.data.data.data.values[*].region").value(contains("East", "West", "North")))
                .andExpect(jsonPath("$.data.data.data.values[*].amount").value(contains(30.5, 12.5, 3.0)));
        // Type 10 gives a pie with the same sums, keyed by categoryField instead of xField.
        mockMvc.perform(json(post("/worksheet/chartData"), chart(10, datasetId, REGION, AMOUNT_SUM)))
                .andExpect(jsonPath("$.data.chartType").value("pie"))
                .andExpect(jsonPath("$.data.data.categoryField").value("region"))
                .andExpect(jsonPath("$.data.data.data.values[*].amount").value(contains(30.5, 12.5, 3.0)));
        // Type 1 gives a table of all five rows ungrouped: amounts are single rows, 20.0 first,
        // ordered descending, not regional sums.
        mockMvc.perform(json(post("/worksheet/chartData"), chart(1, datasetId, REGION, AMOUNT_SUM)))
                .andExpect(jsonPath("$.data.chartType").value("table"))
                .andExpect(jsonPath("$.data.data.total").value(5))
                .andExpect(jsonPath("$.data.data.columns[*].field").value(contains("region", "amount")))
                .andExpect(jsonPath("$.data.data.records[*].amount").value(contains(20.0, 10.5, 7.0, 5.5, 3.0)));
    }

    @Test
    void chartsACalculatedFieldInMemory() throws Exception {
        long datasetId = salesDataset();
        // A calculated measure [amount] * 2 that is summed per region: East (10.5 + 20) × 2 = 61,
        // West 25, North 6.
        String doubled = column(1, "double amount", "DECIMAL", "measure", "sum", "desc", 3, "[amount] * 2", 1);
        mockMvc.perform(json(post("/worksheet/chartData"), chart(11, datasetId, REGION, doubled)))
                .andExpect(jsonPath("$.data.chartType").value("bar"))
                .andExpect(jsonPath("$.data.data.data.values[*].region").value(contains("East", "West", "North")))
                .andExpect(jsonPath("$.data.data.data.values[*]['double amount']").value(contains(61.0, 25.0, 6.0)));
        // A range filter keeps amounts from 5 to 1000, so North's only row of 3 drops out while
        // every East and West row stays.
        String range = "[{\"columnName\":\"amount\",\"alias\":\"amount\",\"columnType\":\"DECIMAL\",\"filterType\":\"range\",\"dataType\":\"3\",\"filterValues\":[5,1000],\"calculationFlag\":0}]";
        // The filter goes in by replacing chart()'s empty filterSetting text, so that text in
        // chart() must stay exactly as written.
        mockMvc.perform(json(post("/worksheet/chartData"), chart(11, datasetId, REGION, doubled).replace("\"filterSetting\":[]", "\"filterSetting\":" + range)))
                .andExpect(jsonPath("$.data.data.data.values[*]['double amount']").value(contains(61.0, 25.0)));
    }

    @Test
    void chartsAMarkWithAField() throws Exception {
        // A bar mark encoding color by region at index 2; the response carries that field a second
        // time under the key region_1.
        String mark = """
                [{"field":"region","alias":"region","markType":"bar","encodes":[{"encode":"color","fields":[{"index":2,"columnName":"region",
                 "alias":"region","fieldType":"VARCHAR","dataType":"1","orderByRule":"none","aggregateRule":"none","dataStyleType":"discrete","mdType":"dimension"}]}]}]""";
        mockMvc.perform(json(post("/worksheet/chartData"), chart(11, salesDataset(), REGION, AMOUNT_SUM).replace("\"markConfig\":[]", "\"markConfig\":" + mark)))
                .andExpect(jsonPath("$.data.chartType").value("bar"))
                .andExpect(jsonPath("$.data.data.data.values[*].region_1").value(contains("East", "West", "North")))
                .andExpect(jsonPath("$.data.data.data.values[*].amount").value(contains(30.5, 12.5, 3.0)));
    }

    @Test
    void chartsCalculatedFieldsOverARenamedFieldAndOverACalculatedField() throws Exception {
        // region is renamed to area in the saved dataset, so charts must address it by its alias.
        long datasetId = DatasetTestData.save(mockMvc, salesDatasetJson().replace("\"columnAlias\":\"region\"", "\"columnAlias\":\"area\""));
        // Each string closes fieldName's quotes early, so "fieldName":"%s" becomes for example
        // "fieldName":"doubled","calculationFormula":"[amount] * 2"; the second field builds on
        // the first.
        for (String field : new String[] {"doubled\",\"calculationFormula\":\"[amount] * 2", "plus1\",\"calculationFormula\":\"[doubled] + 1"}) {
            mockMvc.perform(json(post("/datasetTableField/createCalculatedField"), "{\"datasetId\":%d,\"advancedMode\":0,\"fieldName\":\"%s\"}".formatted(datasetId, field)))
                    .andExpect(jsonPath("$.data").value(true));
        }
        String area = REGION.replace("\"alias\":\"region\"", "\"alias\":\"area\"");
        String plus1 = column(1, "plus1", "DECIMAL", "measure", "sum", "desc", 3, "[doubled] + 1", 1);
        // plus1 is applied per row before summing: East (21 + 1) + (41 + 1) = 63, West (14 + 1) +
        // (11 + 1) = 27, North 7.
        mockMvc.perform(json(post("/worksheet/chartData"), chart(11, datasetId, area, plus1)))
                .andExpect(jsonPath("$.data.data.data.values[*].area").value(contains("East", "West", "North")))
                .andExpect(jsonPath("$.data.data.data.values[*].plus1").value(contains(63.0, 27.0, 7.0)));
    }

    @Test
    void answersTheChartErrorsTheCodeChecks() throws Exception {
        long datasetId = salesDataset();
        // A calculated field whose formula itself aggregates with SUM.
        String summed = column(1, "total", "DECIMAL", "measure", "sum", "none", 3, "SUM([amount])", 1);
        // Dataset -1 does not exist; with only plain columns the answer is this message.
        mockMvc.perform(json(post("/worksheet/chartData"), chart(11, -1, REGION, AMOUNT_SUM)))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg").value("数据集不存在或已被删除"));
        // The same missing dataset with a calculated column is answered by a different, English
        // message.
        mockMvc.perform(json(post("/worksheet/chartData"), chart(11, -1, REGION, summed)))
                .andExpect(jsonPath("$.msg").value("The dataset does not exist"));
        // Chart type 21 rejects any calculated field, and table charts reject aggregate functions
        // inside one.
        mockMvc.perform(json(post("/worksheet/chartData"), chart(21, datasetId, REGION, summed)))
                .andExpect(jsonPath("$.msg").value("Range bar charts do not support calculated fields"));
        mockMvc.perform(json(post("/worksheet/chartData"), chart(1, datasetId, REGION, summed)))
                .andExpect(jsonPath("$.msg").value("Table charts do not support aggregate functions in calculated fields : SUM([amount])"));
        // Removing REGION's alias, and the comma after it, leaves an empty alias, which the chart
        // request rejects.
        mockMvc.perform(json(post("/worksheet/chartData"), chart(11, datasetId, REGION.replace("\"alias\":\"region\",", ""), AMOUNT_SUM)))
                .andExpect(jsonPath("$.msg").value("字段别名不能为空"));
    }

    @Test
    void servesASharedWorksheetByShareIdAndPasswordOrByItsIdAndItsChart() throws Exception {
        long datasetId = salesDataset();
        long worksheetId = worksheet("shared", datasetId);
        // Two shares of one worksheet: shareId has type 1 and the AES-encrypted password, shareId
        // + 1 has type 2 and no password.
        long shareId = System.nanoTime();
        jdbcTemplate.update("INSERT INTO worksheet_share (id, worksheet_id, share_type, share_password) VALUES (?, ?, 1, ?), (?, ?, 2, NULL)",
                shareId, worksheetId, AesUtils.encrypt("secret"), shareId + 1, worksheetId);
        // With type 1, the share id and its password return the worksheet.
        mockMvc.perform(get("/worksheet/getSharedInfo/" + shareId).param("type", "1").param("password", "secret"))
                .andExpect(jsonPath("$.data.id").value(worksheetId))
                .andExpect(jsonPath("$.data.name").value("shared"));
        // Without type, the worksheet's own id is accepted and returns its datasetId.
        mockMvc.perform(get("/worksheet/getSharedInfo/" + worksheetId))
                .andExpect(jsonPath("$.data.datasetId").value(datasetId));
        // The type 2 share asked for as type 1 without a password is answered with code 4011.
        mockMvc.perform(get("/worksheet/getSharedInfo/" + (shareId + 1)).param("type", "1"))
                .andExpect(jsonPath("$.code").value(4011));
        mockMvc.perform(get("/worksheet/getSharedInfo/-1").param("type", "1"))
                .andExpect(jsonPath("$.msg").value("工作表分享链接不存在"));
        // The shared chart endpoint needs no user header and returns the same pie sums as the
        // signed-in call.
        mockMvc.perform(post("/worksheet/sharedChartData").contentType(MediaType.APPLICATION_JSON).content(chart(10, datasetId, REGION, AMOUNT_SUM)))
                .andExpect(jsonPath("$.data.data.data.values[*].amount").value(contains(30.5, 12.5, 3.0)));

        // wrong passwords up to the limit lock the share for this address, even for the right one
        for (int i = 0; i < shareProperties.getPasswordMaxAttempts(); i++) {
            mockMvc.perform(get("/worksheet/getSharedInfo/" + shareId).param("type", "1").param("password", "wrong"))
                    .andExpect(jsonPath("$.code").value(4031))
                    .andExpect(jsonPath("$.msg").value("工作表分享密码错误"));
        }
        mockMvc.perform(get("/worksheet/getSharedInfo/" + shareId).param("type", "1").param("password", "secret"))
                .andExpect(jsonPath("$.code").value(4031));
    }

    @Test
    void quicklyCreatesWorksheetsFromTheDatasetsOfACsvAndAnXlsxFile() throws Exception {
        // The CSV datasource comes from DatasetTestData.SALES_FILE; the XLSX one is given inline
        // with two sheets.
        long csvSource = DatasetTestData.datasource(dsDatasourceMapper, "EXCEL", DatasetTestData.SALES_FILE);
        long csvDataset = DatasetTestData.save(mockMvc, DatasetTestData.salesDataset(csvSource));
        long xlsxSource = DatasetTestData.datasource(dsDatasourceMapper, "EXCEL",
                "{\"excelCsvOptions\":{\"uploadToCloud\":true,\"fileName\":\"sales.xlsx\",\"sheetNames\":[\"Sheet1\",\"Sheet2\"]}}");
        // The XLSX dataset reads Sheet2 of sales.xlsx in place of the CSV table.
        long xlsxDataset = DatasetTestData.save(mockMvc, DatasetTestData.salesDataset(xlsxSource)
                .replace("\"name\":\"sales.csv\",\"schemaName\":\"sales.csv\"", "\"name\":\"Sheet2\",\"schemaName\":\"sales.xlsx\""));
        // Filled with the worksheet name, datasource, file and sheet; each column sets a new alias
        // and data type for a dataset field.
        String create = """
                {"name":"%s","datasourceId":%d,"fileName":"%s","sheetName":"%s","columns":[
                 {"fieldName":"region","fieldAlias":"Region","dataType":"VARCHAR","convertDataType":1},
                 {"fieldName":"sold_at","fieldAlias":"Sold at","dataType":"DATETIME","convertDataType":2}]}""";
        // A CSV has no sheets, so the sheet name sent here is not used.
        mockMvc.perform(json(post("/worksheet/quickCreateFromExcelOrCsv"), create.formatted("from csv", csvSource, "sales.csv", "ignored")))
                .andExpect(jsonPath("$.data.name").value("from csv"));
        mockMvc.perform(json(post("/worksheet/quickCreateFromExcelOrCsv"), create.formatted("from xlsx", xlsxSource, "sales.xlsx", "Sheet2")))
                .andExpect(jsonPath("$.data.name").value("from xlsx"));
        // Both existing datasets now list the aliases sent above, so quick creation rewrote the
        // fields of the dataset it matched.
        for (long datasetId : new long[] {csvDataset, xlsxDataset}) {
            mockMvc.perform(get("/datasetTableField/getDatasetFieldsByPage").param("current", "1").param("size", "10")
                            .param("datasetId", String.valueOf(datasetId)))
                    .andExpect(jsonPath("$.data[*].alias").value(contains("Region", "Sold at")));
        }
        // No dataset reads Sheet1, so this quick creation fails.
        mockMvc.perform(json(post("/worksheet/quickCreateFromExcelOrCsv"), create.formatted("none", xlsxSource, "sales.xlsx", "Sheet1")))
                .andExpect(jsonPath("$.msg").value("数据集不存在"));
    }

    @Test
    void followsTheChangesOfACalculatedFieldItUses() throws Exception {
        long datasetId = salesDataset();
        long worksheetId = worksheet("calculated", datasetId);
        mockMvc.perform(json(post("/datasetTableField/createCalculatedField"),
                "{\"datasetId\":%d,\"fieldName\":\"double\",\"advancedMode\":0,\"calculationFormula\":\"[amount] * 2\"}".formatted(datasetId)));
        // The calculated field just created is the only one on this new dataset, so filtering on
        // calculationFlag 1 finds exactly it.
        long fieldId = datasetTableFieldMapper.selectOne(new LambdaQueryWrapper<DatasetTableFieldEntity>()
                .eq(DatasetTableFieldEntity::getDatasetId, datasetId).eq(DatasetTableFieldEntity::getCalculationFlag, 1)).getId();
        // The worksheet's first column refers to the calculated field by its id, which is what the
        // update and delete below follow.
        mockMvc.perform(json(put("/worksheet/saveColumns"), """
                {"id":%d,"columns":[{"columnId":%d,"pid":0,"columnName":"double","alias":"double","calculationFlag":1,"calculationFormula":"[amount] * 2","index":0},
                 {"columnId":1,"pid":0,"columnName":"region","alias":"region","index":1}]}""".formatted(worksheetId, fieldId)));

        // Renaming the field and changing its formula, with the worksheet id passed along, must
        // show up in the worksheet's saved column.
        mockMvc.perform(json(put("/datasetTableField/updateCalculatedField"), """
                {"datasetTableField":%d,"worksheetId":%d,"fieldName":"triple","advancedMode":0,"calculationFormula":"[amount] * 3"}
                """.formatted(fieldId, worksheetId)));
        mockMvc.perform(get("/worksheet/getOne/" + worksheetId).header(USER_HEADER, USER))
                .andExpect(jsonPath("$.data.columns[*].columnName").value(contains("triple", "region")))
                .andExpect(jsonPath("$.data.columns[0].calculationFormula").value("[amount] * 3"));
        // Deleting the field removes its column, leaving only region.
        mockMvc.perform(delete("/datasetTableField/deleteCalculatedField/" + fieldId).header(USER_HEADER, USER)
                .param("worksheetId", String.valueOf(worksheetId)));
        mockMvc.perform(get("/worksheet/getOne/" + worksheetId).header(USER_HEADER, USER))
                .andExpect(jsonPath("$.data.columns", hasSize(1)));
    }

    private long salesDataset() throws Exception {
        return DatasetTestData.save(mockMvc, salesDatasetJson());
    }

    private String salesDatasetJson() {
        // A dataset over chart_sales in SCHEMA with table key t1 and two columns: region VARCHAR
        // with dataType 1, and amount DECIMAL with dataType 3.
        return """
                {"name":"chart sales","datasourceId":%d,"status":1,"canvasSaveDTO":{
                 "datatables":[{"name":"chart_sales","alias":"s","schemaName":"%s","tableId":"t1","selectFields":[{"name":"region"},{"name":"amount"}]}],
                 "columns":[{"tableId":"t1","columnName":"region","columnAlias":"region","columnDataType":"VARCHAR","dataType":1},
                            {"tableId":"t1","columnName":"amount","columnAlias":"amount","columnDataType":"DECIMAL","dataType":3}]}}
                """.formatted(datasourceId, SCHEMA);
    }

    private long worksheet(String name, long datasetId) throws Exception {
        // Saves under this test's datasource and returns the new id read from data.id.
        String response = mockMvc.perform(json(post("/worksheet/save"),
                        "{\"name\":\"%s\",\"datasetId\":%d,\"datasourceId\":%d}".formatted(name, datasetId, datasourceId)))
                .andExpect(jsonPath("$.data.name").value(name))
                .andReturn().getResponse().getContentAsString();
        return JSONObject.parseObject(response).getJSONObject("data").getLong("id");
    }

    private static String chart(int chartType, long datasetId, String... columns) {
        // datasetId is sent as a JSON string; the empty annotation, mark and filter arrays are the
        // exact texts tests replace to inject settings.
        return """
                {"chartType":%d,"datasetId":"%d","workTable":"sales chart","columns":[%s],
                 "chartAnnotationConfig":[],"markConfig":[],"settings":{"limit":100},"filterSetting":[]}
                """.formatted(chartType, datasetId, String.join(",", columns));
    }

    private static String column(int index, String name, String fieldType, String mdType, String aggregate, String order,
                                 int dataType, String formula, int calculated) {
        // %2$s reuses name as the alias without moving the ordinary argument index, so column(0,
        // "region", ...) gives "columnName":"region","alias":"region". operateType is 0 for a
        // dimension and 1 for anything else.
        return """
                {"index":%d,"columnName":"%s","alias":"%2$s","fieldType":"%s","mdType":"%s","aggregateRule":"%s","orderByRule":"%s",
                 "groupByRule":"none","dataStyleType":"discrete","operateType":%d,"dataType":%d,"calculationFormula":"%s","calculationFlag":%d}
                """.formatted(index, name, fieldType, mdType, aggregate, order, "dimension".equals(mdType) ? 0 : 1, dataType, formula, calculated);
    }

    private static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String body) {
        // Every request built here carries USER's header and a JSON content type.
        return request.header(USER_HEADER, USER).contentType(MediaType.APPLICATION_JSON).content(body);
    }
}
