/*
 * Holds a query result as column names plus row lists, along with the database type and an
 * execution time. Column access is one-based. getColumn by name finds the first matching name and
 * delegates with index + 1. transformDataType replaces a column in place with converted values,
 * and only does so for Boolean.
 */
package com.zensadex.tools.calcite.engine.sql;

import com.zensadex.tools.calcite.engine.parser.CalculationType;
import com.zensadex.tools.calcite.engine.sql.tool.CalculationHelper;
import com.zensadex.tools.calcite.engine.sql.translation.SupportDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode
public class SqlResContext {

	public SqlResContext(List<String> names, List<List<Object>> data, SupportDatabase database) {
		this.names = names;
		this.data = data;
		this.database = database;
	}

	/**
	 * 字段列表
	 */
	private List<String> names;
	/**
	 * 数据部分
	 */
	private List<List<Object>> data;
	/**
	 * 执行耗时
	 */
	private long executionTime;

	/**
	 * 数据库类型
	 */
	private SupportDatabase database;

	/**
	 * 获取列
	 */
	public List<Object> getColumn(int columnNum) {
		List<Object> list = new ArrayList<>();
		// columnNum 1 reads index 0 of every row. With three names, a columnNum of 4 returns an
		// empty list.
		if (columnNum > names.size()) {
			return list;
		}
		for (List<Object> datum : data) {
			list.add(datum.get(columnNum - 1));
		}
		return list;
	}

	public List<Object> getColumn(String name) {
		int index = -1;
		for (int i = 0; i < names.size(); i++) {
			if (Objects.equals(names.get(i), name)) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			return new ArrayList<>();
		}
		return getColumn(index + 1);
	}

	/**
	 * 设置列
	 */
	public void setColumn(int columnNum, Object[] columnData) {
		// columnData is indexed by row, so it needs an entry for each row, and each row list must
		// support set.
		for (int i = 0; i < data.size(); i++) {
			List<Object> innerData = data.get(i);
			innerData.set(columnNum - 1, columnData[i]);
		}
	}

	/**
	 * 设置数据类型
	 */
	public void transformDataType(int columnNum, CalculationType type) {
		// Other types leave the data untouched. For Boolean, the column is read, converted by
		// CalculationHelper.toBoolean and written back at the same position.
		if (type == CalculationType.Boolean) {
			List<Object> list = this.getColumn(columnNum);
			this.setColumn(columnNum, CalculationHelper.toBoolean(list));
		}
	}
}
