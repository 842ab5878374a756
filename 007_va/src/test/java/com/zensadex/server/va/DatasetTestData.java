package com.zensadex.server.va;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zensadex.server.va.entity.DsDatasourceEntity;
import com.zensadex.server.va.mapper.DsDatasourceMapper;

import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Datasource rows as the platform part that creates datasources stores them, and datasets saved
 * through the provider: one on window_function_definitions of the tests' MariaDB database read as
 * a Doris datasource, one on the sheet of src/test/resources/files/sales.csv.
 */
public final class DatasetTestData {

    public static final String USER_HEADER = "zensadex-user-id";
    public static final String USER = "13";
    public static final String SCHEMA = "zx_test_007";
    public static final String MARIADB_AS_DORIS = "{\"host\":\"127.0.0.1\",\"port\":3306,\"username\":\"zensadex\",\"password\":\"zensadex\"}";
    public static final String SALES_FILE = "{\"excelCsvOptions\":{\"uploadToCloud\":true,\"fileName\":\"sales.csv\",\"sheetNames\":[\"sales.csv\"]}}";

    private DatasetTestData() {
    }

    public static long datasource(DsDatasourceMapper mapper, String type, String connectRecipe) {
        DsDatasourceEntity datasource = new DsDatasourceEntity();
        datasource.setName(type);
        datasource.setType(type);
        datasource.setConnectRecipe(JSON.parseObject(connectRecipe));
        datasource.setCreateBy(Long.valueOf(USER));
        mapper.insert(datasource);
        return datasource.getId();
    }

    /** A dataset of function_name (alias name) and function_type (alias kind); return_type is not selected. */
    public static String functionsDataset(long datasourceId) {
        return """
                {"name":"functions","pid":0,"type":1,"datasourceId":%d,"status":1,"canvasSaveDTO":{"status":1,
                 "datatables":[{"name":"window_function_definitions","alias":"wfd","schemaName":"%s","tableId":"t1",
                   "selectFields":[{"name":"function_name","alias":"name"},{"name":"function_type","alias":"kind"}]}],
                 "columns":[{"tableId":"t1","columnName":"function_name","columnAlias":"name","columnDataType":"VARCHAR","dataType":1},
                            {"tableId":"t1","columnName":"function_type","columnAlias":"kind","columnDataType":"INT","dataType":3},
                            {"tableId":"t1","columnName":"return_type","columnAlias":"return_type","columnDataType":"VARCHAR","dataType":1}]}}
                """.formatted(datasourceId, SCHEMA);
    }

    /** A dataset on the CSV file; its table is named after the file, as a CSV has no sheets. */
    public static String salesDataset(long datasourceId) {
        return """
                {"name":"sales","datasourceId":%d,"status":1,"canvasSaveDTO":{
                 "datatables":[{"name":"sales.csv","schemaName":"sales.csv","tableId":"f1","selectFields":[{"name":"region"},{"name":"amount"}]}],
                 "columns":[{"tableId":"f1","columnName":"region","columnAlias":"region","columnDataType":"VARCHAR","dataType":1},
                            {"tableId":"f1","columnName":"amount","columnAlias":"amount","columnDataType":"DECIMAL","dataType":3}]}}
                """.formatted(datasourceId);
    }

    /** Saves the datasets through the provider and answers the id of the first. */
    public static long save(MockMvc mockMvc, String... datasets) throws Exception {
        String response = mockMvc.perform(post("/provider/dataset/batchSaveDataset").header(USER_HEADER, USER)
                        .contentType(MediaType.APPLICATION_JSON).content("[" + String.join(",", datasets) + "]"))
                .andExpect(jsonPath("$.code").value(200))
                .andReturn().getResponse().getContentAsString();
        return JSONObject.parseObject(response).getJSONArray("data").getJSONObject(0).getLong("id");
    }
}
