/*
 * Writes query log rows through the inherited MyBatis-Plus batch save. A caller passes all the
 * statements of one run together with that run's outcome.
 */
package com.zensadex.server.va.service.dq;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zensadex.server.va.entity.DqQueryLogEntity;
import com.zensadex.server.va.mapper.DqQueryLogMapper;
import com.zensadex.starter.common.enums.BooleanEnum;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 数据源查询日志服务
 */
@Service
public class DqQueryLogService extends ServiceImpl<DqQueryLogMapper, DqQueryLogEntity> {

    /**
     * Stores one log row per statement, all with the same outcome and execution time.
     */
    public boolean addQueryLog(List<String> sqlStatements, Long datasourceId, Boolean success, String exceptionMsg, Long executeTime) {
        List<DqQueryLogEntity> logs = sqlStatements.stream().map(sql -> {
            DqQueryLogEntity queryLog = new DqQueryLogEntity();
            queryLog.setDatasourceId(datasourceId);
            queryLog.setSqlContent(sql);
            // Only Boolean.TRUE maps to YES; both false and null are logged as NO.
            queryLog.setSuccess(Boolean.TRUE.equals(success) ? BooleanEnum.YES.getValue() : BooleanEnum.NO.getValue());
            queryLog.setExceptionMsg(exceptionMsg);
            queryLog.setExecuteTime(executeTime);
            return queryLog;
        }).toList();
        // All rows go in as one batch, and the boolean result is the one saveBatch returns.
        return saveBatch(logs);
    }
}
