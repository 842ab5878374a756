/*
 * Serves SelectDB metadata by inheriting the Doris metadata service unchanged; it adds only a
 * constructor and the @ServiceInterceptor marker.
 */
package com.zensadex.jdbc.plugin.selectdb.meta;

import com.zensadex.jdbc.plugin.core.annotation.ServiceInterceptor;
import com.zensadex.jdbc.plugin.doris.meta.DorisMetaDataServiceImpl;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * SelectDB 元数据服务
 * SelectDB 基于 Doris 内核，元数据的读取方式与 Doris 相同
 **/
@ServiceInterceptor
public class SelectDbMetaDataServiceImpl extends DorisMetaDataServiceImpl {

    /**
     * Passes the connection straight to the Doris constructor, so any SQLException it raises
     * reaches the caller unchanged.
     */
    public SelectDbMetaDataServiceImpl(Connection connection) throws SQLException {
        super(connection);
    }
}
