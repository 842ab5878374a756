/*
 * Collects the parts of a single SELECT statement, as strings and SelectItem objects, and renders
 * them in toString. Callers fill the lists and set the table, limit and top values. Rendering
 * joins WHERE and HAVING conditions with AND, joins the other lists with commas, and quotes each
 * select alias with the quote character returned for EngineConfig.CACHE_DATABASE.
 */
package com.zensadex.tools.calcite.engine.sql;

import cn.hutool.core.collection.CollUtil;

import com.zensadex.tools.calcite.engine.ast.visitor.StringVisitor;
import com.zensadex.tools.calcite.engine.sql.engine.EngineConfig;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

@Getter
@Setter
public class SQLSplicer {


	/**
	 * selects
	 */
	private List<SelectItem> selects = new ArrayList<>();

	/**
	 * wheres
	 */
	private List<String> wheres = new ArrayList<>();

	/**
	 * havings
	 */
	private List<String> havings = new ArrayList<>();

	/**
	 * 分组
	 */
	private List<String> groupBys = new ArrayList<>();

	/**
	 * 排序
	 */
	private List<String> orderBys = new ArrayList<>();

	/**
	 * 表名
	 */
	private String table = null;

	/**
	 * 分页
	 */
	private String limit = null;

	/**
	 * top
	 */
	private String top = null;


	/**
	 * Clauses follow SQL order; an empty list or blank value drops its clause. The select aliases
	 * are rewritten only while the select list is printed, then restored.
	 */
	public String toString() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		// TOP goes right after SELECT and LIMIT goes at the end. Each is appended whenever its
		// value is non-empty.
		if (StringUtils.isNotEmpty(top)) {
			sql.append(" TOP ");
			sql.append(top).append(" ");
		}
		List<String> originalAs = new ArrayList<>();
		selects.forEach(o -> {
			originalAs.add(o.getAs());
			if (o.getAs() == null) {
				return;
			}
			// If the quote is a double quote, an alias "my"col" is unwrapped to my"col, its inner
			// quote is doubled to my""col, and it is rewrapped as "my""col". An alias that is not
			// wrapped is only escaped and wrapped.
			String quote = StringVisitor.getQuote(EngineConfig.CACHE_DATABASE);
			String v = StringUtils.unwrap(o.getAs(), quote);
			v = handleEscape(v, quote);
			o.setAs(StringUtils.wrap(v, quote));
		});
		sql.append(StringUtils.join(selects, ","));
		// Puts back the aliases saved in originalAs, so the SelectItem objects are unchanged after
		// rendering and a second toString call does not escape them twice.
		for (int i = 0; i < selects.size(); i++) {
			selects.get(i).setAs(originalAs.get(i));
		}
		sql.append(" FROM ");
		sql.append(table);
		if (CollUtil.isNotEmpty(wheres)) {
			sql.append(" WHERE ");
			sql.append(StringUtils.join(wheres, " AND "));
		}
		if (CollUtil.isNotEmpty(groupBys)) {
			sql.append(" GROUP BY ");
			sql.append(StringUtils.join(groupBys, ","));
		}
		if (CollUtil.isNotEmpty(havings)) {
			sql.append(" HAVING ");
			sql.append(StringUtils.join(havings, " AND "));
		}
		if (CollUtil.isNotEmpty(orderBys)) {
			sql.append(" ORDER BY ");
			sql.append(StringUtils.join(orderBys, ","));
		}
		if (StringUtils.isNotEmpty(limit)) {
			sql.append(" LIMIT ");

			sql.append(limit);
		}
		return sql.toString();
	}

	/**
	 * 处理字段转义
	 */
	public static String handleEscape(String as, String quote) {
		return as.replace(quote, quote + quote);
	}


}
