/*
 * Consumes each CalculatedFieldChangeEvent published in the Spring context and forwards its
 * worksheet id, field entity and update flag to
 * WorksheetOptService.updateColumnWhenEditCalculatedField. Any Exception from that call is logged
 * and swallowed here, so it does not reach the code that published the event.
 */
package com.zensadex.server.va.event.listener;

import com.zensadex.server.va.event.CalculatedFieldChangeEvent;
import com.zensadex.server.va.service.worksheet.WorksheetOptService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * 计算字段变更事件监听器
 */
@Component
public class CalculatedFieldChangeListener {
    private static final Logger log = LoggerFactory.getLogger(CalculatedFieldChangeListener.class);

    private final WorksheetOptService worksheetOptService;


    @EventListener
    public void handleCalculatedFieldChange(CalculatedFieldChangeEvent event) {
        try {
            log.info("处理计算字段变更事件: worksheetId={}, datasetTableFieldId={}, isUpdate={}",
                    event.getWorksheetId(), event.getDatasetTableField(), event.isUpdate());
            // The boolean outcome is only logged; the event gives no way to report it back, so a
            // false result shows up only in the log.
            boolean res=worksheetOptService.updateColumnWhenEditCalculatedField(event.getWorksheetId(), event.getDatasetTableField(), event.isUpdate());
            log.info("计算字段变更事件处理完成 res:{}",res);
        } catch (Exception e) {
            log.error("处理计算字段变更事件失败", e);
        }
    }

    public CalculatedFieldChangeListener(final WorksheetOptService worksheetOptService) {
        this.worksheetOptService = worksheetOptService;
    }
}
