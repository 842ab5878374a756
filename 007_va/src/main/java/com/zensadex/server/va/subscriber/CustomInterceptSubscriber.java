/*
 * Subscribes to the JDBC plugin's interceptor registry and turns each intercepted SQL call into a
 * query log record. The constructor registers the bean with the registry singleton, so events
 * reach onIntercept once Spring has built it. onIntercept first logs the SQL and elapsed time.
 * Under the client profile it stops there. Otherwise it checks the context, timing, first argument
 * and datasource id before handing a one-element SQL list, the success flag, the exception text
 * and the elapsed milliseconds to DqQueryLogService.
 */
package com.zensadex.server.va.subscriber;

import com.zensadex.jdbc.plugin.common.model.interceptor.InterceptEvent;
import com.zensadex.jdbc.plugin.core.interceptor.IInterceptSubscriber;
import com.zensadex.jdbc.plugin.core.registry.InterceptorRegistry;
import com.zensadex.server.va.enums.EnvEnum;
import com.zensadex.server.va.service.dq.DqQueryLogService;

import io.micrometer.common.util.StringUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 实现 IInterceptSubscriber 接口来处理拦截事件。
 */
@Component
public class CustomInterceptSubscriber implements IInterceptSubscriber {
    private static final Logger log = LoggerFactory.getLogger(CustomInterceptSubscriber.class);
    private final DqQueryLogService dqQueryLogService;
    private final Environment environment;

    public CustomInterceptSubscriber(DqQueryLogService dqQueryLogService, Environment environment) {
        this.dqQueryLogService = dqQueryLogService;
        this.environment = environment;
        // Registration comes after both fields are assigned, so an event delivered straight away
        // finds the service and environment in place.
        InterceptorRegistry.getInstance().addSubscriber(this);
    }

    /**
     * 当收到拦截事件时，实现此方法。
     * @param event 拦截事件，包含了所有相关的拦截信息。
     */
    @Override
    public void onIntercept(InterceptEvent event) {
        // Read on every event rather than cached. It is null when no profile is set, and the blank
        // check below handles that.
        String activeProfile = environment.getProperty("spring.profiles.active");
        log.warn("***************************************************我已经监听到数据,监听环境：{}***************************************************", activeProfile);
        if (event.getArgs() != null && event.getArgs().length > 0) {
            log.warn("执行的SQL: {}", event.getArgs()[0]);
        }
        if (event.getContext() != null) {
            // This elapsed figure is only for the log line. The stored value is computed again
            // below from a fresh clock reading, so the two can differ by a few milliseconds.
            log.warn("执行时间: {}ms", System.currentTimeMillis() - event.getContext().getStartTime());
        }
        // The profile string must equal the client type exactly, so a comma-separated list of
        // profiles never matches.
        if (StringUtils.isNotBlank(activeProfile) && EnvEnum.CLIENT.getType().equals(activeProfile)) {
            log.warn("***************************************************客户端不记录执行日志***************************************************");
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug("Received intercept event: {}", event.toString());
        }

        try {
            // 空值检查与有效性验证
            if (event.getContext() == null || event.getArgs() == null || event.getArgs().length == 0) {
                log.warn("Invalid intercept event data, missing context or args.");
                return;
            }

            // 从事件中提取必要的信息。
            long startTime = event.getContext().getStartTime();
            long endTime = System.currentTimeMillis();

            // A start time of zero or less, or one later than now, drops the event. For example,
            // start 1000 and end 1250 give an executeTime of 250.
            if (startTime <= 0 || endTime < startTime) {
                log.warn("Invalid time values in the event.");
                return;
            }
            Long executeTime = (endTime - startTime); // 计算执行时间。
            // 第一个参数期望是一个字符串形式的SQL语句，转换为元素为该字符串的列表。
            Object firstArg = event.getArgs()[0];
            // Only the first argument is examined. A null value or any non-String type drops the
            // event.
            if (!(firstArg instanceof String sqlStatement)) {
                log.warn("First argument is not a string SQL statement.");
                return;
            }

            if (sqlStatement.trim().isEmpty()) {
                log.warn("SQL statement is empty.");
                return;
            }

            List<String> sqlStatements = List.of(sqlStatement);

            Long datasourceId = event.getContext().getDatasourceId();
            if (datasourceId == null || datasourceId <= 0) {
                log.warn("Invalid datasource ID.");
                return;
            }

            // 存储异常信息，如果有的话。
            String exceptionMsg = "";
            // exceptionMsg stays the empty string on success or when no throwable is attached.
            // Otherwise it holds the throwable's class name and message.
            if (!event.isSuccess() && event.getThrowable() != null) {
                exceptionMsg = event.getThrowable().toString();
            }

            // 调用service方法存储日志。
            dqQueryLogService.addQueryLog(sqlStatements, datasourceId, event.isSuccess(), exceptionMsg, executeTime);
        } catch (Exception e) {
            // Failures inside this block, including failures from the service call, are logged and
            // swallowed so they never propagate back into the intercepted JDBC call.
            log.error("Error occurred while handling intercept event.", e);
        }
    }
}
