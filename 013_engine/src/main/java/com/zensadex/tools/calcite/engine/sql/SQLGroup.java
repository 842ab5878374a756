/*
 * Carries the generated SQL string together with the column fields placed in WHERE and in HAVING.
 * Both lists start empty rather than null.
 */
package com.zensadex.tools.calcite.engine.sql;

import com.zensadex.tools.calcite.engine.models.ColField;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SQLGroup {
	private List<ColField> wheres = new ArrayList<>();
	private List<ColField> havings = new ArrayList<>();
	/**
	 * sql语句
	 */
	private String sql;
}
