/*
 * Exercises the dataset field endpoints over HTTP against a live database. The tests read columns
 * of a database table, a file sheet or a SQL statement, page a dataset's fields, configure the
 * fields of a quickly loaded sheet and run the life cycle of a calculated field. Each test creates
 * its own datasource row through DatasetTestData, mostly a DORIS-typed one that connects to the
 * test MariaDB, and saves a dataset through the provider endpoint first where one is needed. The
 * json helper adds the user header to the requests it wraps, and application events are recorded
 * so calculated-field changes can be checked.
 */
package com.zensadex.server.va.controller.dataset;

import static com.zensadex.server.va.DatasetTestData.SCHEMA;
import static com.zensadex.server.va.DatasetTestData.USER;
import static com.zensadex.server.va.DatasetTestData.USER_HEADER;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.zensadex.server.va.DatasetTestData;
import com.zensadex.server.va.entity.DatasetTableFieldEntity;
import com.zensadex.server.va.event.CalculatedFieldChangeEvent;
import com.zensadex.server.va.mapper.DatasetTableFieldMapper;
import com.zensadex.server.va.mapper.DsDatasourceMapper;
import com.zensadex.starter.common.util.AesUtils;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.event.ApplicationEvents;
import org.springframework.test.context.event.RecordApplicationEvents;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
@RecordApplicationEvents
class DatasetTableFieldControllerTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private DsDatasourceMapper dsDatasourceMapper;

    @Autowired
    private DatasetTableFieldMapper datasetTableFieldMapper;

    @Autowired
    private ApplicationEvents events;

    @Test
    void readsTheColumnsOfADatasourceTableThroughItsPlugin() throws Exception {
        long datasourceId = DatasetTestData.datasource(dsDatasourceMapper, "DORIS", DatasetTestData.MARIADB_AS_DORIS);
        // data[1] and data[2] are function_name and function_type; convertDataType maps VARCHAR to
        // 1 and INT to 3, and the column's database comment comes back as fieldComment.
        mockMvc.perform(get("/datasetTableField/getCanvasFields/" + datasourceId)
                        .param("schema", SCHEMA).param("tableName", "window_function_definitions"))
                .andExpect(jsonPath("$.data[1].fieldName").value("function_name"))
                .andExpect(jsonPath("$.data[1].convertDataType").value(1))
                .andExpect(jsonPath("$.data[2].convertDataType").value(3))
                .andExpect(jsonPath("$.data[2].fieldComment").value("0-数学函数 1-字符串函数 2-聚合函数 3-条件函数 4-日期函数"));
    }

    @Test
    void readsTheColumnsOfAFileSheetFromTheOssStore() throws Exception {
        long datasourceId = DatasetTestData.datasource(dsDatasourceMapper, "EXCEL", DatasetTestData.SALES_FILE);
        // The three sheet columns come back in this order with types 1, 3 and 2, the last for the
        // sold_at date-time.
        mockMvc.perform(get("/datasetTableField/getCanvasFields/" + datasourceId)
                        .param("schema", "sales.csv").param("tableName", "sales.csv"))
                .andExpect(jsonPath("$.data[*].fieldName").value(contains("region", "amount", "sold_at")))
                .andExpect(jsonPath("$.data[*].convertDataType").value(contains(1, 3, 2)));
    }

    @Test
    void answersTheCodesErrorsForADatasourceWithoutPluginOrNoDatasource() throws Exception {
        // A MYSQL-typed row with the same connection: both the table and the SQL field endpoints
        // answer only the generic field-reading error message.
        long datasourceId = DatasetTestData.datasource(dsDatasourceMapper, "MYSQL", DatasetTestData.MARIADB_AS_DORIS);
        mockMvc.perform(get("/datasetTableField/getCanvasFields/" + datasourceId)
                        .param("schema", SCHEMA).param("tableName", "window_function_definitions"))
                .andExpect(jsonPath("$.msg").value("获取字段信息异常"));
        mockMvc.perform(json(post("/datasetTableField/dslFields"), dsl(datasourceId, "SELECT 1")))
                .andExpect(jsonPath("$.msg").value("获取字段信息异常"));
        // Id -1 matches no row, which is a separate error with code 500.
        mockMvc.perform(get("/datasetTableField/getCanvasFields/-1").param("schema", SCHEMA).param("tableName", "x"))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg").value("数据源不存在或已被删除"));
    }

    @Test
    void readsTheFieldsOfASqlWithTheirTypesOrTheDatabasesError() throws Exception {
        long datasourceId = DatasetTestData.datasource(dsDatasourceMapper, "DORIS", DatasetTestData.MARIADB_AS_DORIS);
        // The trailing line comment must not break field reading; fieldAlias follows the AS alias,
        // and dataType holds the database's own type names rather than numeric codes.
        mockMvc.perform(json(post("/datasetTableField/dslFields"), dsl(datasourceId,
                        "SELECT function_name, function_type AS kind FROM window_function_definitions -- every function")))
                .andExpect(jsonPath("$.data[*].fieldAlias").value(contains("function_name", "kind")))
                .andExpect(jsonPath("$.data[*].dataType").value(contains("VARCHAR", "INT")));
        // A failing statement returns the database's own error text as msg.
        mockMvc.perform(json(post("/datasetTableField/dslFields"), dsl(datasourceId, "SELECT nope FROM window_function_definitions")))
                .andExpect(jsonPath("$.msg").value("Unknown column 'nope' in 'SELECT'"));
    }

    @Test
    void pagesTheCheckedFieldsOfADataset() throws Exception {
        long datasourceId = DatasetTestData.datasource(dsDatasourceMapper, "DORIS", DatasetTestData.MARIADB_AS_DORIS);
        // The functions dataset lists three columns but selects only name and kind.
        long datasetId = DatasetTestData.save(mockMvc, DatasetTestData.functionsDataset(datasourceId));
        // Page 2 of size 1 holds the second selected field, kind; total is 2 because return_type
        // is not selected and so is not counted. Here total sits at the top level of the response,
        // and datasourceName is DORIS because DatasetTestData names a datasource after its type.
        mockMvc.perform(get("/datasetTableField/getDatasetFieldsByPage").param("current", "2").param("size", "1")
                        .param("datasetId", String.valueOf(datasetId)))
                .andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.data[0].alias").value("kind"))
                .andExpect(jsonPath("$.data[0].datasourceName").value("DORIS"));
    }

    @Test
    void configuresAndServesTheFieldsOfAQuicklyLoadedSheet() throws Exception {
        long datasourceId = DatasetTestData.datasource(dsDatasourceMapper, "EXCEL", DatasetTestData.SALES_FILE);
        DatasetTestData.save(mockMvc, DatasetTestData.salesDataset(datasourceId));
        // Only region and sold_at are configured, each with a new alias; amount is left out.
        mockMvc.perform(json(put("/datasetTableField/quickExcelCsvTableFieldConfig"), """
                        {"datasourceId":%d,"sheetName":"sales.csv","columns":[
                         {"fieldName":"region","fieldAlias":"Region","dataType":"VARCHAR","convertDataType":1},
                         {"fieldName":"sold_at","fieldAlias":"Sold at","dataType":"DATETIME","convertDataType":2}]}
                        """.formatted(datasourceId)))
                .andExpect(jsonPath("$.data").value(true));
        // Only the two configured fields come back, with their aliases and in the order given; the
        // arbitrary tableName any still finds them.
        mockMvc.perform(get("/datasetTableField/getDatasetTableFieldsById/" + datasourceId)
                        .param("schema", "sales.csv").param("tableName", "any"))
                .andExpect(jsonPath("$.data[*].fieldAlias").value(contains("Region", "Sold at")))
                .andExpect(jsonPath("$.data[*].convertDataType").value(contains(1, 2)));
        // An empty columns list is rejected with a validation message.
        mockMvc.perform(json(put("/datasetTableField/quickExcelCsvTableFieldConfig"),
                        "{\"datasourceId\":%d,\"sheetName\":\"sales.csv\",\"columns\":[]}".formatted(datasourceId)))
                .andExpect(jsonPath("$.msg").value("字段信息不能为空"));
    }

    @Test
    void createsChecksUpdatesAndDeletesACalculatedFieldPublishingItsChanges() throws Exception {
        long datasourceId = DatasetTestData.datasource(dsDatasourceMapper, "DORIS", DatasetTestData.MARIADB_AS_DORIS);
        long datasetId = DatasetTestData.save(mockMvc, DatasetTestData.functionsDataset(datasourceId));
        // The formula names the column by its alias kind in brackets; the same body is posted
        // twice.
        String field = "{\"datasetId\":%d,\"fieldName\":\"double kind\",\"advancedMode\":0,\"calculationFormula\":\"[kind] * 2\"}";
        mockMvc.perform(json(post("/datasetTableField/createCalculatedField"), field.formatted(datasetId)))
                .andExpect(jsonPath("$.data").value(true));
        // A second field with the same name in the dataset is refused, and the message names the
        // column.
        mockMvc.perform(json(post("/datasetTableField/createCalculatedField"), field.formatted(datasetId)))
                .andExpect(jsonPath("$.msg").value("已经存在列：double kind"));
        // selectOne needs exactly one calculated row for the dataset, which also shows that the
        // refused duplicate was not stored.
        DatasetTableFieldEntity created = datasetTableFieldMapper.selectOne(new LambdaQueryWrapper<DatasetTableFieldEntity>()
                .eq(DatasetTableFieldEntity::getDatasetId, datasetId).eq(DatasetTableFieldEntity::getCalculationFlag, 1));
        // The stored type is 3, the numeric code that INT columns such as kind also get.
        assertThat(created.getDataType()).isEqualTo(3);

        // The update refers to the row by its id in datasetTableField and passes worksheet 7,
        // which the event below carries; name and formula change to a text concatenation.
        mockMvc.perform(json(put("/datasetTableField/updateCalculatedField"), """
                        {"datasetTableField":%d,"worksheetId":7,"fieldName":"kind text","advancedMode":0,"calculationFormula":"CONCAT([name], [kind])"}
                        """.formatted(created.getId())))
                .andExpect(jsonPath("$.data").value(true));
        mockMvc.perform(get("/datasetTableField/calculatedField/" + created.getId()))
                .andExpect(jsonPath("$.data.fieldName").value("kind text"))
                .andExpect(jsonPath("$.data.calculationFormula").value("CONCAT([name], [kind])"));
        // Delete also takes the worksheet id, as a request parameter.
        mockMvc.perform(delete("/datasetTableField/deleteCalculatedField/" + created.getId()).param("worksheetId", "7"))
                .andExpect(jsonPath("$.data").value(true));
        assertThat(datasetTableFieldMapper.selectById(created.getId())).isNull();
        // Exactly two events arrive, in order: the update with isUpdate true and the delete with
        // false. Creating the field publishes none.
        assertThat(events.stream(CalculatedFieldChangeEvent.class))
                .extracting(CalculatedFieldChangeEvent::getWorksheetId, event -> event.getDatasetTableField().getId(),
                        CalculatedFieldChangeEvent::isUpdate)
                .containsExactly(tuple(7L, created.getId(), true), tuple(7L, created.getId(), false));
    }

    @Test
    void checksAFormulaAndPointsAtItsError() throws Exception {
        long datasourceId = DatasetTestData.datasource(dsDatasourceMapper, "DORIS", DatasetTestData.MARIADB_AS_DORIS);
        long datasetId = DatasetTestData.save(mockMvc, DatasetTestData.functionsDataset(datasourceId));
        String check = "{\"datasetId\":%d,\"calculationFormula\":\"%s\"}";
        // A valid formula answers with its result type as a word: string for CONCAT.
        mockMvc.perform(json(post("/datasetTableField/checkcalCulationFormula"), check.formatted(datasetId, "CONCAT([name], 'x')")))
                .andExpect(jsonPath("$.data").value("string"));
        // The formula [kind] * is 8 characters long, so the parser meets end of input at position
        // 8; the failure uses code 4001 and carries that position in data.pos.
        mockMvc.perform(json(post("/datasetTableField/checkcalCulationFormula"), check.formatted(datasetId, "[kind] *")))
                .andExpect(jsonPath("$.code").value(4001))
                .andExpect(jsonPath("$.msg").value(startsWith("mismatched input '<EOF>'")))
                .andExpect(jsonPath("$.data.pos").value(8));
        // On create, an unknown field reference gives only a generic formula error, with no
        // position.
        mockMvc.perform(json(post("/datasetTableField/createCalculatedField"),
                        "{\"datasetId\":%d,\"fieldName\":\"bad\",\"advancedMode\":0,\"calculationFormula\":\"[nope] + 1\"}".formatted(datasetId)))
                .andExpect(jsonPath("$.msg").value("计算字段公式错误"));
    }

    /**
     * Encrypts the SQL with AesUtils before placing it in the body, so the endpoint receives
     * ciphertext; the schema is always the test schema.
     */
    private static String dsl(long datasourceId, String sql) {
        return "{\"dsl\":\"%s\",\"datasourceId\":%d,\"schema\":\"%s\"}".formatted(AesUtils.encrypt(sql), datasourceId, SCHEMA);
    }

    /**
     * Adds the user header and the JSON content type to a request and sets its body.
     */
    private static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String body) {
        return request.header(USER_HEADER, USER).contentType(MediaType.APPLICATION_JSON).content(body);
    }
}
