/*
 * Tests that importing a market template copies a linked chain of template rows for the requesting
 * user, from datasource and folders through dataset, table, field and worksheet up to a dashboard
 * and its component. template() inserts one such chain under fresh ids. importTemplate() posts the
 * chosen ids to /market/importTemplateResource. copyOf() then walks the copies by joins that match
 * only if each reference was rewritten, and rowCount() sums the rows of every touched table so
 * that a partial write shows up. Every test adds its own rows to a shared database, so assertions
 * compare against counts or ids taken inside the test.
 */
package com.zensadex.server.va.controller.market;

import static com.zensadex.server.va.DatasetTestData.MARIADB_AS_DORIS;
import static com.zensadex.server.va.DatasetTestData.USER;
import static com.zensadex.server.va.DatasetTestData.USER_HEADER;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Import on the local path: the template is a set of rows in the service's own tables.
 */
@SpringBootTest
@AutoConfigureMockMvc
class MarketTemplateControllerTest {

    /**
     * Exactly the eleven tables template() writes to, so rowCount() sees a row left behind in any
     * of them.
     */
    static final List<String> TABLES = List.of("ds_datasource", "ds_fold", "dataset_fold", "dataset", "dataset_table",
            "dataset_table_field", "worksheet_fold", "worksheet", "dashboard_fold", "dashboard", "dashboard_components");

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void copiesTheTemplateRowsForTheUserWithNewIdsAndRewrittenReferences() throws Exception {
        // The import picks datasource t + 1, dataset t + 4, worksheet t + 8 and dashboard t + 10;
        // the folders, table, field and component come along through their references.
        long t = template();
        String response = importTemplate(mockMvc, null, t + 1, t + 4, t + 8, t + 10)
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data.dashboardName").value("销售分析"))
                .andReturn().getResponse().getContentAsString();
        // queryForMap throws unless exactly one row matches, so this lookup already fails the test
        // when any copied reference still points at an original row or at a row of another user.
        Map<String, Object> copy = copyOf(jdbc, JSONObject.parseObject(response).getJSONObject("data").getLong("dashboardId"));
        // With t = 100,000 the originals are 100,001 to 100,011, and none of these may appear
        // among the copy's ids, so every row was inserted anew rather than reused.
        assertThat(copy.values()).doesNotContainAnyElementsOf(LongStream.rangeClosed(t + 1, t + 11).boxed().toList());
        // The folder the response reports must be the one the copied dashboard actually sits in.
        assertThat(copy.get("dashboard_fold")).hasToString(JSONObject.parseObject(response).getJSONObject("data").getString("folderId"));
    }

    @Test
    void writesNothingWhenALaterStepFails() throws Exception {
        long t = template();
        // Counted after template() so that only rows written by the import itself could change the
        // total.
        long before = rowCount(jdbc);
        // the dashboard's component is a worksheet that is not imported, found only after all else is saved
        importTemplate(mockMvc, null, t + 1, t + 4, null, t + 10).andExpect(jsonPath("$.msg").value("获取工作表Id 失败！"));
        // An equal count means the datasource, dataset and folder rows saved before the failure
        // were rolled back together with it.
        assertThat(rowCount(jdbc)).isEqualTo(before);
    }

    @Test
    void givesEachWorksheetCopyTheCopyOfItsOwnDatasetsDatasource() throws Exception {
        long t = template();
        // Makes the second template's millisecond, and so its base id, differ from the first,
        // which keeps the two ranges of eleven ids apart.
        Thread.sleep(2);
        long u = template();
        // Only worksheets above this id are the copies made by this import, which the query below
        // relies on.
        long before = jdbc.queryForObject("SELECT MAX(id) FROM worksheet", Long.class);
        mockMvc.perform(post("/market/importTemplateResource").header(USER_HEADER, USER).contentType(MediaType.APPLICATION_JSON)
                        .content(new JSONObject().fluentPut("name", "two").fluentPut("datasourceIds", List.of(t + 1, u + 1))
                                .fluentPut("datasetIds", List.of(t + 4, u + 4)).fluentPut("worksheetIds", List.of(t + 8, u + 8))
                                .fluentPut("dashboardIds", List.of(t + 10)).toJSONString()))
                .andExpect(jsonPath("$.code").value(200));
        // Two templates go in side by side with one dashboard; each of the two new worksheets must
        // take the datasource copy of its own dataset, not the other template's, and exactly two
        // rows must come back.
        assertThat(jdbc.queryForList("SELECT w.datasource_id = s.datasource_id FROM worksheet w JOIN dataset s ON s.id = w.dataset_id "
                + "WHERE w.id > ?", Boolean.class, before)).containsExactly(true, true);
    }

    /** Inserts one template of each resource, referring to each other, with ids t + 1 to t + 11. */
    private long template() {
        // Multiplying by 100 leaves each millisecond room for the eleven offsets, for example
        // 1,000 ms gives ids 100,001 to 100,011, so templates made in different milliseconds never
        // share ids.
        long t = System.currentTimeMillis() * 100;
        jdbc.update("INSERT INTO ds_datasource (id, name, type, connect_recipe) VALUES (?, 'demo', 'DORIS', ?)", t + 1, MARIADB_AS_DORIS);
        jdbc.update("INSERT INTO ds_fold (id, name, type, sort, ds_id) VALUES (?, 'demo', 1, 0, ?)", t + 2, t + 1);
        jdbc.update("INSERT INTO dataset_fold (id, name, type, sort) VALUES (?, 'sales', 1, 0)", t + 3);
        jdbc.update("INSERT INTO dataset (id, name, type, catalog_id, datasource_id, status) VALUES (?, 'orders', 1, ?, ?, 1)", t + 4, t + 3, t + 1);
        jdbc.update("INSERT INTO dataset_table (id, dataset_id, datasource_id, schema_name, table_name) VALUES (?, ?, ?, 'zx_demo', 'orders')",
                t + 5, t + 4, t + 1);
        jdbc.update("INSERT INTO dataset_table_field (id, dataset_id, table_id, table_name, field_name, data_type, alias) "
                + "VALUES (?, ?, ?, 'orders', 'city', 1, 'city')", t + 6, t + 4, t + 5);
        jdbc.update("INSERT INTO worksheet_fold (id, name, type, sort) VALUES (?, 'charts', 1, 0)", t + 7);
        // The worksheet's columns JSON embeds the field id t + 6, so the import has to rewrite ids
        // inside JSON text as well as in plain columns.
        jdbc.update("INSERT INTO worksheet (id, folder_id, datasource_id, dataset_id, title, columns) VALUES (?, ?, ?, ?, 'by city', ?)",
                t + 8, t + 7, t + 1, t + 4, "[{\"columnId\":%d,\"alias\":\"city\"}]".formatted(t + 6));
        jdbc.update("INSERT INTO dashboard_fold (id, name, type, sort) VALUES (?, 'boards', 1, 0)", t + 9);
        jdbc.update("INSERT INTO dashboard (id, folder_id, name, settings) VALUES (?, ?, 'sales', '{}')", t + 10, t + 9);
        // The component points at worksheet t + 8; an import that leaves that worksheet out cannot
        // resolve it.
        jdbc.update("INSERT INTO dashboard_components (id, dashboard_id, component_id, component_type, component_config) "
                + "VALUES (?, ?, ?, 0, '{\"w\":12}')", t + 11, t + 10, t + 8);
        return t;
    }

    static ResultActions importTemplate(MockMvc mockMvc, String auth, Long datasourceId, Long datasetId, Long worksheetId, Long dashboardId)
            throws Exception {
        // A null worksheetId becomes an empty list, while a null dashboardId sets dashboardIds
        // itself to null.
        JSONObject body = new JSONObject().fluentPut("name", "销售分析").fluentPut("description", "demo")
                .fluentPut("datasourceIds", List.of(datasourceId)).fluentPut("datasetIds", List.of(datasetId))
                .fluentPut("worksheetIds", worksheetId == null ? List.of() : List.of(worksheetId))
                .fluentPut("dashboardIds", dashboardId == null ? null : List.of(dashboardId));
        var request = post("/market/importTemplateResource").header(USER_HEADER, USER)
                .contentType(MediaType.APPLICATION_JSON).content(body.toJSONString());
        // The Zensadex-Auth header is sent only when a value is given; every test here passes
        // null.
        return mockMvc.perform(auth == null ? request : request.header("Zensadex-Auth", auth));
    }

    /**
     * The ids of the copies the new dashboard leads to, found only if every reference between them
     * points at a copy of the user's: the component at the worksheet, the worksheet's first column at
     * a field, the field at its table and dataset, and so on down to the datasource and its folder.
     */
    static Map<String, Object> copyOf(JdbcTemplate jdbc, long dashboardId) {
        // The worksheet's first column is read with JSON_VALUE and cast to UNSIGNED to meet the
        // field's numeric id. The final conditions require the dashboard and the datasource to
        // belong to USER and the datasource to carry template_resource_flag = 1.
        return jdbc.queryForMap("""
                SELECT d.id dashboard, df.id dashboard_fold, c.id component, w.id worksheet, wf.id worksheet_fold, f.id field,
                       t.id dataset_table, s.id dataset, sf.id dataset_fold, ds.id datasource, dsf.id ds_fold
                FROM dashboard d JOIN dashboard_fold df ON df.id = d.folder_id
                JOIN dashboard_components c ON c.dashboard_id = d.id
                JOIN worksheet w ON w.id = c.component_id JOIN worksheet_fold wf ON wf.id = w.folder_id
                JOIN dataset_table_field f ON f.id = CAST(JSON_VALUE(w.columns, '$[0].columnId') AS UNSIGNED)
                JOIN dataset s ON s.id = w.dataset_id AND s.id = f.dataset_id JOIN dataset_fold sf ON sf.id = s.catalog_id
                JOIN dataset_table t ON t.id = f.table_id AND t.dataset_id = s.id
                JOIN ds_datasource ds ON ds.id = s.datasource_id AND ds.id = t.datasource_id AND ds.id = w.datasource_id
                JOIN ds_fold dsf ON dsf.ds_id = ds.id
                WHERE d.id = ? AND d.create_by = ? AND ds.create_by = ? AND ds.template_resource_flag = 1""",
                dashboardId, USER, USER);
    }

    static long rowCount(JdbcTemplate jdbc) {
        // Table names come only from the constant TABLES list, and the per-table counts are summed
        // into one total.
        return TABLES.stream().mapToLong(table -> jdbc.queryForObject("SELECT COUNT(*) FROM " + table, Long.class)).sum();
    }
}
