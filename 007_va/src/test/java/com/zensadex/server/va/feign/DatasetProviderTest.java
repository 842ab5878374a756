/*
 * Spring Boot integration tests that drive the dataset and dataset-field provider endpoints
 * through MockMvc, then check both the JSON envelope and the rows the mappers read back. Each test
 * makes its own datasource row through DatasetTestData, saves datasets over HTTP, and asserts on
 * the code, msg and data of the response as well as on stored entities. Write requests go through
 * json, which adds the user header and a JSON body; the GET and DELETE calls send no user header.
 * Tests share one database, so each one scopes its queries to the datasource or dataset id it
 * created.
 */
package com.zensadex.server.va.feign;

import static com.zensadex.server.va.DatasetTestData.USER;
import static com.zensadex.server.va.DatasetTestData.USER_HEADER;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.zensadex.server.va.DatasetTestData;
import com.zensadex.server.va.entity.DatasetEntity;
import com.zensadex.server.va.entity.DatasetTableFieldEntity;
import com.zensadex.server.va.mapper.DatasetMapper;
import com.zensadex.server.va.mapper.DatasetTableFieldMapper;
import com.zensadex.server.va.mapper.DsDatasourceMapper;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
class DatasetProviderTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private DsDatasourceMapper dsDatasourceMapper;

    @Autowired
    private DatasetMapper datasetMapper;

    @Autowired
    private DatasetTableFieldMapper datasetTableFieldMapper;

    /**
     * Saving the functions dataset twice on one datasource leaves only the second dataset, so a
     * batch save replaces that datasource's earlier datasets rather than adding to them.
     */
    @Test
    void batchSaveStoresTablesFieldsAndQueryReplacingTheDatasourcesDatasetsThenListsThem() throws Exception {
        long datasourceId = DatasetTestData.datasource(dsDatasourceMapper, "DORIS", DatasetTestData.MARIADB_AS_DORIS);
        // The id of this first save is not kept: this dataset is the one the second save is
        // expected to remove.
        DatasetTestData.save(mockMvc, DatasetTestData.functionsDataset(datasourceId));
        long datasetId = DatasetTestData.save(mockMvc, DatasetTestData.functionsDataset(datasourceId));

        assertThat(datasetMapper.selectList(new LambdaQueryWrapper<DatasetEntity>().eq(DatasetEntity::getDatasourceId, datasourceId)))
                .extracting(DatasetEntity::getId).containsExactly(datasetId);
        // Three fields are stored below but the generated SELECT has only two columns, matching
        // the two fields whose checked flag is 1; each name is quoted with backticks and qualified
        // by the wfd table alias.
        assertThat(datasetMapper.selectById(datasetId).getSqlContent()).isEqualTo(
                "SELECT `wfd`.`function_name`, `wfd`.`function_type` FROM `zx_test_007`.`window_function_definitions` AS `wfd`");
        // Ordering by id gives a fixed order, so containsExactly can pair each alias with its
        // checked flag.
        assertThat(datasetTableFieldMapper.selectList(new LambdaQueryWrapper<DatasetTableFieldEntity>()
                        .eq(DatasetTableFieldEntity::getDatasetId, datasetId).orderByAsc(DatasetTableFieldEntity::getId)))
                .extracting(DatasetTableFieldEntity::getAlias, DatasetTableFieldEntity::getChecked)
                .containsExactly(tuple("name", 1), tuple("kind", 1), tuple("return_type", 0));

        // The keyword and the id list together narrow the result to the one saved dataset; a
        // length of 1 checks that nothing else comes back.
        mockMvc.perform(get("/provider/dataset/list").param("keyword", "funct").param("datasetIds", String.valueOf(datasetId)))
                .andExpect(jsonPath("$.data[0].id").value(datasetId))
                .andExpect(jsonPath("$.data[0].datasourceId").value(datasourceId))
                .andExpect(jsonPath("$.data.length()").value(1));
    }

    /**
     * The batch's second dataset has no tables, so the call answers 500; afterwards the dataset
     * saved earlier is still the datasource's only one, so a failing batch removes nothing and
     * keeps none of its own entries either.
     */
    @Test
    void aFailedBatchKeepsTheDatasetsItWouldReplace() throws Exception {
        long datasourceId = DatasetTestData.datasource(dsDatasourceMapper, "DORIS", DatasetTestData.MARIADB_AS_DORIS);
        long datasetId = DatasetTestData.save(mockMvc, DatasetTestData.functionsDataset(datasourceId));
        // Carries a %d slot for the datasource id; the empty datatables list is what makes the
        // batch fail.
        String noTables = "{\"name\":\"empty\",\"pid\":0,\"type\":1,\"datasourceId\":%d,\"status\":1,\"canvasSaveDTO\":{\"status\":1,\"datatables\":[]}}";
        mockMvc.perform(json(post("/provider/dataset/batchSaveDataset"),
                        "[" + DatasetTestData.functionsDataset(datasourceId) + "," + noTables.formatted(datasourceId) + "]"))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg").value("数据集没有数据表"));
        assertThat(datasetMapper.selectList(new LambdaQueryWrapper<DatasetEntity>().eq(DatasetEntity::getDatasourceId, datasourceId)))
                .extracting(DatasetEntity::getId).containsExactly(datasetId);
    }

    /**
     * Same connection info as the DORIS tests but typed MYSQL; the batch save answers 500 with the
     * unsupported-type message instead of storing anything.
     */
    @Test
    void refusesADatasetOnADatasourceWithoutPlugin() throws Exception {
        long datasourceId = DatasetTestData.datasource(dsDatasourceMapper, "MYSQL", DatasetTestData.MARIADB_AS_DORIS);
        mockMvc.perform(json(post("/provider/dataset/batchSaveDataset"), "[" + DatasetTestData.functionsDataset(datasourceId) + "]"))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg").value("数据源类型不支持该服务"));
    }

    /**
     * After the quick field config sends only amount, renamed Amount with convertDataType 3, the
     * canvas fields hold just Amount, so the config replaces the stored field list of the sheet
     * rather than merging into it.
     */
    @Test
    void servesAndReconfiguresTheStoredFieldsOfAFileSheet() throws Exception {
        long datasourceId = DatasetTestData.datasource(dsDatasourceMapper, "EXCEL", DatasetTestData.SALES_FILE);
        long datasetId = DatasetTestData.save(mockMvc, DatasetTestData.salesDataset(datasourceId));
        String fields = "/provider/datasetTableField/getCanvasFields/" + datasourceId;
        // For a CSV file both schema and tableName are the file name.
        mockMvc.perform(get(fields).param("schema", "sales.csv").param("tableName", "sales.csv"))
                .andExpect(jsonPath("$.data[*].fieldAlias").value(contains("region", "amount")));

        mockMvc.perform(json(post("/provider/datasetTableField/quickExcelCsvTableFieldConfig"), """
                        {"datasetId":%d,"columns":[{"fieldName":"amount","fieldAlias":"Amount","dataType":"DECIMAL","convertDataType":3}]}
                        """.formatted(datasetId)))
                .andExpect(jsonPath("$.data").value(true));
        mockMvc.perform(get(fields).param("schema", "sales.csv").param("tableName", "sales.csv"))
                .andExpect(jsonPath("$.data[*].fieldAlias").value(contains("Amount")))
                .andExpect(jsonPath("$.data[0].convertDataType").value(3));
    }

    /**
     * Walks one calculated field through check, create, update, read and delete on the provider
     * endpoints.
     */
    @Test
    void keepsACalculatedFieldThroughTheProviderForms() throws Exception {
        long datasourceId = DatasetTestData.datasource(dsDatasourceMapper, "DORIS", DatasetTestData.MARIADB_AS_DORIS);
        long datasetId = DatasetTestData.save(mockMvc, DatasetTestData.functionsDataset(datasourceId));
        String check = "{\"datasetId\":%d,\"calculationFormula\":\"%s\"}";
        // [kind] names a dataset field by its alias; multiplying it gives the type name number.
        mockMvc.perform(json(post("/provider/datasetTableField/checkCalculationFormula"), check.formatted(datasetId, "[kind] * 2")))
                .andExpect(jsonPath("$.data").value("number"));
        // A bracketed name with no matching field fails with 500 and a message that names it.
        mockMvc.perform(json(post("/provider/datasetTableField/checkCalculationFormula"), check.formatted(datasetId, "[nope] + 1")))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg").value("不存在字段 nope 请检查。"));

        mockMvc.perform(json(post("/provider/datasetTableField/createCalculatedField"), """
                        {"datasetId":%d,"fieldName":"double kind","advancedMode":0,"calculationFormula":"[kind] * 2"}
                        """.formatted(datasetId)))
                .andExpect(jsonPath("$.data").value(true));
        // selectOne expects a single row with calculationFlag 1; the test relies on the field just
        // created being the only calculated field of this dataset.
        Long fieldId = datasetTableFieldMapper.selectOne(new LambdaQueryWrapper<DatasetTableFieldEntity>()
                .eq(DatasetTableFieldEntity::getDatasetId, datasetId).eq(DatasetTableFieldEntity::getCalculationFlag, 1)).getId();
        // The update identifies the field through the datasetTableField key, not a dataset id, and
        // switches to advanced mode with a CONCAT formula.
        mockMvc.perform(json(put("/provider/datasetTableField/updateCalculatedField"), """
                        {"datasetTableField":%d,"worksheetId":1,"fieldName":"name text","advancedMode":1,"calculationFormula":"CONCAT([name], '!')"}
                        """.formatted(fieldId)))
                .andExpect(jsonPath("$.data").value(true));
        mockMvc.perform(get("/provider/datasetTableField/calculatedField/" + fieldId))
                .andExpect(jsonPath("$.data.fieldName").value("name text"))
                .andExpect(jsonPath("$.data.advancedMode").value(1));
        // After the update the stored data type of the field is 1.
        assertThat(datasetTableFieldMapper.selectById(fieldId).getDataType()).isEqualTo(1);

        // Delete takes the worksheet id as a query parameter; afterwards the row is gone from the
        // table.
        mockMvc.perform(delete("/provider/datasetTableField/deleteCalculatedField/" + fieldId).param("worksheetId", "1"))
                .andExpect(jsonPath("$.data").value(true));
        assertThat(datasetTableFieldMapper.selectById(fieldId)).isNull();
    }

    /**
     * Adds the test user header, the JSON content type and the body to any builder, so the post
     * and put calls share one setup.
     */
    private static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String body) {
        return request.header(USER_HEADER, USER).contentType(MediaType.APPLICATION_JSON).content(body);
    }
}
