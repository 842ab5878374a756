/*
 * Tests template import under the client profile against a market service reached over HTTP.
 * Before the Spring context starts, a separate JVM running a single-file Java server with a JSON
 * data file is started on a free port, and the market base URL property is pointed at it. The
 * tests check that a copy gets new ids and that a missing auth header or a market error writes
 * nothing.
 */
package com.zensadex.server.va.controller.market;

import static com.zensadex.server.va.controller.market.MarketTemplateControllerTest.copyOf;
import static com.zensadex.server.va.controller.market.MarketTemplateControllerTest.importTemplate;
import static com.zensadex.server.va.controller.market.MarketTemplateControllerTest.rowCount;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Import under the client profile, from the stand-in market service of stubs/ with its data file,
 * started on a free port for this class.
 */
@SpringBootTest(properties = "spring.profiles.active=client")
@AutoConfigureMockMvc
class MarketTemplateClientControllerTest {

    private static int port;
    private static Process market;

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeAll
    static void startMarket() throws Exception {
        // Binding port 0 makes the OS pick a free port; the socket is closed at once so the child
        // process can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Runs the java binary of the current JDK in source-file mode. The ../ paths resolve
        // against the working directory, and inheritIO sends the child's output to the test
        // console.
        market = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "../stubs/MarketTemplateServer.java", String.valueOf(port), "../stubs/market-template-data.json").inheritIO().start();
        // Polls every 100 ms until a connection succeeds. It rethrows the last failure after
        // attempt 301 (about 30 seconds) or as soon as the child has exited.
        for (int wait = 0; ; wait++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                if (wait == 300 || !market.isAlive()) {
                    throw notYet;
                }
                Thread.sleep(100);
            }
        }
    }

    @AfterAll
    static void stopMarket() {
        market.destroy();
    }

    @DynamicPropertySource
    static void marketUrl(DynamicPropertyRegistry registry) {
        // The supplier is read when the context resolves the property, after startMarket has set
        // port.
        registry.add("zensadex.market.market-template-base-url", () -> "http://127.0.0.1:" + port + "/zensadex-server-va");
    }

    @Test
    void copiesTheTemplateTheMarketServesForTheUser() throws Exception {
        String response = importTemplate(mockMvc, "token", 1001L, 4001L, 8001L, 9101L)
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data.dashboardName").value("销售分析"))
                .andReturn().getResponse().getContentAsString();
        // None of the ids collected for the new dashboard's copy may equal any of the listed
        // source ids.
        assertThat(copyOf(jdbc, JSONObject.parseObject(response).getJSONObject("data").getLong("dashboardId")).values())
                .doesNotContainAnyElementsOf(List.of(1001L, 2001L, 3001L, 4001L, 5001L, 6001L, 7001L, 8001L, 9001L, 9101L, 9201L));
    }

    @Test
    void refusesWithoutTheAuthHeaderAndWritesNothingWhenTheMarketAnswersAnError() throws Exception {
        long before = rowCount(jdbc);
        importTemplate(mockMvc, null, 1001L, 4001L, 8001L, 9101L).andExpect(jsonPath("$.msg").value("缺少必要的请求头: Zensadex-Auth"));
        // the market answers code 500 for a request without dashboard ids
        importTemplate(mockMvc, "token", 1001L, 4001L, 8001L, null).andExpect(jsonPath("$.msg").value("数据源Ids 不能为空！"));
        // Both refusals leave the row count as it was before.
        assertThat(rowCount(jdbc)).isEqualTo(before);
    }
}
