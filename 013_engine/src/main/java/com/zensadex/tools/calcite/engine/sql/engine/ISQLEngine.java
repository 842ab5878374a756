/*
 * Contract for an engine: init receives the select fields, filter fields and query context. In
 * AbstractSqlEngine, init ends by calling createTableName and then buildSQL.
 */
package com.zensadex.tools.calcite.engine.sql.engine;

import com.zensadex.tools.calcite.engine.models.ColField;
import com.zensadex.tools.calcite.engine.sql.SqlQueryContext;
import com.zensadex.tools.calcite.engine.sql.translation.SupportDatabase;

import java.util.List;

/**
 * 引擎接口
 */
public interface ISQLEngine {
	
	/**
	 * 获取数据库类型
	 */
	SupportDatabase getDatabase();
	
	String buildSQL();
	
	String createTableName();
	
	void init(List<ColField> selects,
				 List<ColField> filters,
				 SqlQueryContext sqlQueryContext
	) throws Exception;
	
	
}
