/*
 * Spring application event that carries a worksheet id, the changed calculated field entity and an
 * update flag, all fixed at construction and only read back through getters;
 * CalculatedFieldChangeListener consumes it.
 */
package com.zensadex.server.va.event;

import com.zensadex.server.va.entity.DatasetTableFieldEntity;

import org.springframework.context.ApplicationEvent;

/**
 * 计算字段变更事件
 */
public class CalculatedFieldChangeEvent extends ApplicationEvent {
    private final Long worksheetId;

    private final DatasetTableFieldEntity datasetTableField;

    /**
     * The listener forwards this flag unchanged as the last argument of
     * updateColumnWhenEditCalculatedField.
     */
    private final boolean isUpdate;

    public CalculatedFieldChangeEvent(Object source, Long worksheetId, DatasetTableFieldEntity datasetTableField, boolean isUpdate) {
        super(source);
        this.worksheetId = worksheetId;
        this.datasetTableField = datasetTableField;
        this.isUpdate = isUpdate;
    }

    public Long getWorksheetId() {
        return worksheetId;
    }

    public DatasetTableFieldEntity getDatasetTableField() {
        return datasetTableField;
    }

    public boolean isUpdate() {
        return isUpdate;
    }
}
