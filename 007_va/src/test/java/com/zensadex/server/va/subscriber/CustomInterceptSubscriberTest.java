/*
 * Integration test of the query log: SQL run through a JDBC plugin executor is written to the
 * query log table under the datasource id set in DataSourceContextHolder. The test sets that id,
 * opens a connection, runs one good and one failing statement, then reads the log rows back by the
 * id and checks content, success flag, exception message and execute time.
 */
package com.zensadex.server.va.subscriber;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.common.handler.DataSourceContextHolder;
import com.zensadex.jdbc.plugin.core.api.IExecutorService;
import com.zensadex.jdbc.plugin.pool.model.BaseConnectionInfo;
import com.zensadex.server.va.entity.DqQueryLogEntity;
import com.zensadex.server.va.mapper.DqQueryLogMapper;
import com.zensadex.server.va.utils.JdbcPluginUtils;

import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * MariaDB on loopback stands in for a Doris datasource, run by the Doris plugin's executor.
 */
@SpringBootTest
@AutoConfigureMockMvc
class CustomInterceptSubscriberTest {

    @Autowired
    private DqQueryLogMapper dqQueryLogMapper;

    /**
     * Resets the holder after each test so the id set here does not carry over to later code on
     * the same thread.
     */
    @AfterEach
    void clearDatasource() {
        DataSourceContextHolder.setDataSourceId(null);
    }

    @Test
    void logsEverySqlThePluginExecutorRuns() throws Exception {
        // A nanosecond timestamp gives a datasource id that no earlier run has used, so the log
        // query sees only this test's rows.
        long datasourceId = System.nanoTime();
        BaseConnectionInfo info = new BaseConnectionInfo();
        info.setDbType(DbTypeEnum.DORIS);
        info.setHost("127.0.0.1");
        info.setPort(3306);
        info.setDatabase("zx_test_007");
        info.setUsername("zensadex");
        info.setPassword("zensadex");
        // the datasource in use, as the service that built the connection info names it
        DataSourceContextHolder.setDataSourceId(datasourceId);
        // try-with-resources closes the connection before the log is read.
        try (Connection connection = JdbcPluginUtils.getConnection(info)) {
            // getService returns an Optional; orElseThrow fails the test if no executor is found
            // for this type.
            IExecutorService executor = JdbcPluginUtils.getService(info.getDbType(), IExecutorService.class,
                    connection, info.getDatabase(), info.getSchema()).orElseThrow();
            executor.execute("SELECT function_name FROM window_function_definitions");
            // The failing statement must throw and still be logged.
            assertThatThrownBy(() -> executor.execute("SELECT * FROM no_such_table")).isNotNull();
        }

        // Ordering by success descending puts the successful row first, which the tuple order
        // below depends on.
        List<DqQueryLogEntity> logs = dqQueryLogMapper.selectList(new LambdaQueryWrapper<DqQueryLogEntity>()
                .eq(DqQueryLogEntity::getDatasourceId, datasourceId).orderByDesc(DqQueryLogEntity::getSuccess));
        assertThat(logs).extracting(DqQueryLogEntity::getSqlContent, DqQueryLogEntity::getSuccess)
                .containsExactly(
                        tuple("SELECT function_name FROM window_function_definitions", 1),
                        tuple("SELECT * FROM no_such_table", 0));
        // A successful run logs an empty exception message, a failed one a non-empty message.
        assertThat(logs.get(0).getExceptionMsg()).isEmpty();
        assertThat(logs.get(1).getExceptionMsg()).isNotEmpty();
        assertThat(logs.get(0).getExecuteTime()).isNotNegative();
    }
}
