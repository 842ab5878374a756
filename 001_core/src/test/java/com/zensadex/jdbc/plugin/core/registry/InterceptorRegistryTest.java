/*
 * Wraps a small executor with JdbcProxy over an in-memory H2 table and checks what a subscriber
 * added to InterceptorRegistry receives for one successful and one failing call. Each test starts
 * from the same two SALES rows and its own subscriber; tearDown removes the subscriber and resets
 * the data-source ID so neither reaches the next test. The success test also reads column metadata
 * from ColumnMetaDataContextHolder after the call, and output capture checks the logging lines on
 * stdout and stderr.
 */
package com.zensadex.jdbc.plugin.core.registry;

import com.zensadex.jdbc.plugin.common.handler.ColumnMetaDataContextHolder;
import com.zensadex.jdbc.plugin.common.handler.DataSourceContextHolder;
import com.zensadex.jdbc.plugin.common.model.interceptor.InterceptEvent;
import com.zensadex.jdbc.plugin.common.utils.SqlDataHandelUtils;
import com.zensadex.jdbc.plugin.core.annotation.MethodInterceptor;
import com.zensadex.jdbc.plugin.core.annotation.ServiceInterceptor;
import com.zensadex.jdbc.plugin.core.api.IExecutorService;
import com.zensadex.jdbc.plugin.core.interceptor.IInterceptSubscriber;
import com.zensadex.jdbc.plugin.core.proxy.JdbcProxy;

import java.lang.reflect.UndeclaredThrowableException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * A call through JdbcProxy on a real H2 connection reaches the subscribers with its SQL, timing,
 * data source and outcome, and passes the LoggingInterceptor on the way.
 */
@ExtendWith(OutputCaptureExtension.class)
class InterceptorRegistryTest {

    private final List<InterceptEvent> events = new CopyOnWriteArrayList<>();
    /**
     * Each notification is appended to events, so the tests can count and inspect them after the
     * call.
     */
    private final IInterceptSubscriber subscriber = events::add;
    private Connection connection;

    /**
     * Runs the query as the plugin executors do; annotated like them.
     */
    @ServiceInterceptor
    public static class H2Executor {
        private final Connection connection;

        public H2Executor(Connection connection) {
            this.connection = connection;
        }

        @MethodInterceptor
        public Object execute(String sql) throws SQLException {
            // Statement and result set close when the block ends, so the rows must be read into
            // the returned value before that.
            try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
                return SqlDataHandelUtils.handleResData(rs);
            }
        }
    }

    @BeforeEach
    void setUp() throws SQLException {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database open between connections, so the table
        // outlives each test; CREATE IF NOT EXISTS plus DELETE resets it to the same two rows.
        connection = DriverManager.getConnection("jdbc:h2:mem:core001_intercept;DB_CLOSE_DELAY=-1");
        try (Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE IF NOT EXISTS SALES (ID INT, NAME VARCHAR(20), SOLD_ON DATE)");
            statement.execute("DELETE FROM SALES");
            statement.execute("INSERT INTO SALES VALUES (1, 'a', DATE '2024-01-02'), (2, 'b', DATE '2024-01-03')");
        }
        InterceptorRegistry.getInstance().addSubscriber(subscriber);
    }

    @AfterEach
    void tearDown() throws SQLException {
        InterceptorRegistry.getInstance().removeSubscriber(subscriber);
        // Clears the ID 42 set by the success test so it does not reach other tests.
        DataSourceContextHolder.setDataSourceId(null);
        connection.close();
    }

    @Test
    void proxiedCallNotifiesSubscribersWithSqlTimingAndDataSource(CapturedOutput output) throws Exception {
        // H2Executor implements no interface, yet the proxy typed as IExecutorService reaches its
        // execute method, as the returned rows show.
        IExecutorService executor = JdbcProxy.configureProxy(new H2Executor(connection), IExecutorService.class);
        DataSourceContextHolder.setDataSourceId(42L);
        // before bounds the event start time from below; the upper bound is read after the call.
        long before = System.currentTimeMillis();

        Object rows = executor.execute("SELECT ID, NAME, SOLD_ON FROM SALES ORDER BY ID");

        assertThat((List<Map<String, Object>>) rows).hasSize(2);
        Map<String, Object> first = ((List<Map<String, Object>>) rows).getFirst();
        // Keys must come in select-list order, and DATE values arrive as java.sql.Date.
        assertThat(first.keySet()).containsExactly("ID", "NAME", "SOLD_ON");
        assertThat(first.get("SOLD_ON")).isInstanceOf(java.sql.Date.class);
        // H2 names VARCHAR as CHARACTER VARYING; the ID value 1 shows the holder has the first
        // row's values.
        assertThat(ColumnMetaDataContextHolder.getColumnMeta().get("NAME").getColumnType()).isEqualTo("CHARACTER VARYING");
        assertThat(ColumnMetaDataContextHolder.getColumnMeta().get("ID").getColumnValue()).isEqualTo(1);

        assertThat(events).hasSize(1);
        InterceptEvent event = events.getFirst();
        assertThat(event.isSuccess()).isTrue();
        assertThat(event.getMethodName()).isEqualTo("execute");
        assertThat(event.getArgs()).containsExactly("SELECT ID, NAME, SOLD_ON FROM SALES ORDER BY ID");
        // The event must hold the very object returned to the caller, not an equal one.
        assertThat(event.getResult()).isSameAs(rows);
        assertThat(event.getContext().getDatasourceId()).isEqualTo(42L);
        assertThat(event.getContext().getStartTime()).isBetween(before, System.currentTimeMillis());
        assertThat(output.getOut()).contains("[Interceptor] Before execute: execute", "[Interceptor] After success: execute");
    }

    @Test
    void failedCallIsReportedAndRethrownWithTheDriverErrorTwoCausesDeep(CapturedOutput output) {
        IExecutorService executor = JdbcProxy.configureProxy(new H2Executor(connection), IExecutorService.class);

        // UndeclaredThrowableException is the wrapper for a checked exception the proxied
        // interface method does not declare; the driver's SQLException sits two causes below it.
        UndeclaredThrowableException thrown = assertThrows(UndeclaredThrowableException.class,
                () -> executor.execute("SELECT * FROM MISSING_TABLE"));

        // ChartService reads the driver's message from e.getCause().getCause().
        assertThat(thrown.getCause().getCause()).isInstanceOf(SQLException.class);
        // singleElement also requires that the failure produced exactly one event.
        assertThat(events).singleElement().satisfies(event -> {
            assertThat(event.isSuccess()).isFalse();
            assertThat(event.getResult()).isNull();
            assertThat(event.getThrowable().getCause()).isInstanceOf(SQLException.class);
        });
        assertThat(output.getErr()).contains("[Interceptor] After failure: execute");
    }
}
