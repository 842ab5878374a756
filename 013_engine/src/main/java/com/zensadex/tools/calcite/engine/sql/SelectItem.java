/*
 * Represents one select-list column as an expression and an optional alias. It renders as "exp AS
 * as", or as just exp when the alias is null or empty. Equality and the hash use only exp and the
 * alias, so the node field does not affect them.
 */
package com.zensadex.tools.calcite.engine.sql;

import com.zensadex.tools.calcite.engine.ast.node.Node;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

/**
 * 查询列
 */
@Getter
@Setter
public class SelectItem {
	public SelectItem(String exp, String as) {
		this.exp = exp;
		this.as = as;
	}

	@Override
	public String toString() {
		if (StringUtils.isEmpty(as)) {
			return exp;
		}
		return exp + " AS " + as;
	}

	/**
	 * 表达式
	 */
	private String exp;

	/**
	 * select 别名
	 */
	private String as;

	private Node node;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SelectItem that)) return false;
		return Objects.equals(exp, that.exp) && Objects.equals(as, that.as);
	}

	@Override
	public int hashCode() {
		return Objects.hash(exp, as);
	}
}
