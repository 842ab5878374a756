/*
 * Renders the translator lists prepared by AbstractSqlEngine.init into one SELECT over the dataset
 * SQL, which is wrapped as a subquery aliased t. Select values come first: they are deduplicated
 * by alias and drive GROUP BY and ORDER BY. Where values become WHERE terms, and having values
 * split into extra select items, HAVING terms or GROUP BY entries. Having-select values are added
 * last. The row cap follows the dialect, and an empty select list falls back to a constant column
 * grouped by 1.
 */
package com.zensadex.tools.calcite.engine.sql.engine;

import com.zensadex.tools.calcite.engine.ast.visitor.IsAggregationExpVisitor;
import com.zensadex.tools.calcite.engine.ast.visitor.IsBooleanExpressionVisitor;
import com.zensadex.tools.calcite.engine.ast.visitor.StringVisitor;
import com.zensadex.tools.calcite.engine.sql.SQLSplicer;
import com.zensadex.tools.calcite.engine.sql.SelectItem;
import com.zensadex.tools.calcite.engine.sql.tool.CalculationHelper;
import com.zensadex.tools.calcite.engine.sql.translation.SupportDatabase;
import com.zensadex.tools.calcite.engine.sql.translation.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 引擎输出
 */
public class CommonSqlEngine extends AbstractSqlEngine{
	
	public CommonSqlEngine(SupportDatabase dataSource) {
		super(dataSource);
	}
	
	
	@Override
	public String buildSQL() {
		SupportDatabase database = getDatabase();
		
		SQLSplicer sqlSplicer = new SQLSplicer();
		sqlSplicer.setTable("(" + getTableName() + ") t");
		
		/**
		 * selects
		 */
		List<String> selectParam = new ArrayList<>();
		// selectParam holds every alias added so far. A value whose alias is already present is
		// skipped entirely, including its GROUP BY and ORDER BY, so the first field with a given
		// alias wins.
		selectTranslators.forEach(o -> {
			o.getCollector().getValues().forEach(u -> {
				String as = u.getAs();
				/**
				 * 去重操作
				 */
				boolean isInSelects = selectParam
						.stream()
						.anyMatch(z -> Objects.equals(z, as));
				
				if (isInSelects) {
					return;
				} else {
					SelectItem selectItem = new SelectItem(StringVisitor.toString(u.getNode(), database), as);
					selectItem.setNode(u.getNode());
					sqlSplicer.getSelects().add(selectItem);
					selectParam.add(as);
				}
				
				boolean hasAgg = IsAggregationExpVisitor.isAggregationExpression(u.getNode());
				/**
				 * 处理函数不是维度字段，一个高级运算字段可能返回多个字段
				 */
				if ((o.getCollector().getValues().size()) > 1 && hasAgg) {
					return;
				}
				
				// A grouped field groups by its rendered non-aggregate expression only, since
				// aggregates cannot appear in GROUP BY.
				if (o.getField().getGroupBy() != null) {
					if (!hasAgg) {
						sqlSplicer.getGroupBys().add(StringVisitor.toString(u.getNode(), database));
					}
				}
				
				if (o.getField().getOrderBy() != null) {
					addOrderByClause(sqlSplicer, StringVisitor.toString(u.getNode(), database),
							o.getField().getOrderBy());
				}
			});
		});
		
		/**
		 * where
		 */
		List<String> whereParams = new ArrayList<>();
		whereTranslators.forEach(o -> {
			o.getCollector().getValues().forEach(u -> {
				whereParams.add(StringVisitor.toString(u.getNode(), database));
			});
		});
		sqlSplicer.setWheres(whereParams);
		
		/**
		 * having
		 */
		List<String> havingParams = new ArrayList<>();
		havingTranslators.forEach(o -> {
			o.getCollector().getValues().forEach(u -> {
				/**
				 * 非布尔表达式
				 */
				String exp = StringVisitor.toString(u.getNode(), database);
				// A having value that is not boolean becomes a select item and its alias is
				// recorded, so a having-select value with the same alias is skipped later.
				if (!IsBooleanExpressionVisitor.isBooleanExpression(u.getNode())) {
					String as = u.getAs();
					SelectItem item = new SelectItem(exp, as);
					item.setNode(u.getNode());
					selectParam.add(as);
					sqlSplicer.getSelects().add(item);
				} else {
					// A literal boolean goes to GROUP BY instead of HAVING.
					if (!CalculationHelper.isLiteral(u.getNode())) {
						havingParams.add(exp);
					} else {
						/**
						 * having 1 == 0;
						 */
						sqlSplicer.getGroupBys().add(exp);
					}
				}
			});
		});
		
		/// having 转换为 select
		havingSelectTranslators.forEach(o -> {
			o.getCollector().getValues().forEach(u -> {
				/**
				 * 去重操作
				 */
				boolean isInSelects = selectParam
						.stream()
						.anyMatch(z -> Objects.equals(z, u.getAs()));
				
				// Aliases added in this loop are not recorded in selectParam, so only aliases from
				// the select and having loops cause a skip.
				if (isInSelects) {
					return;
				} else {
					SelectItem selectItem = new SelectItem(StringVisitor.toString(u.getNode(), database), u.getAs());
					selectItem.setNode(u.getNode());
					sqlSplicer.getSelects().add(selectItem);
				}
				
				
				boolean hasAgg = IsAggregationExpVisitor.isAggregationExpression(u.getNode());
				// This is recomputed after each addition. Once any select item aggregates, every
				// later non-aggregate having-select value is also grouped; for example, with an
				// aggregate already selected, a plain column value is added to GROUP BY.
				boolean hasAggOfAll = hasAgg(sqlSplicer.getSelects());
				
				/**
				 * 有分组或 select 中已有聚合字段时
				 * 需要把非聚合字段加上 group by
				 */
				if (o.getField().getGroupBy() != null || hasAggOfAll) {
					if (!hasAgg) {
						sqlSplicer.getGroupBys().add(StringVisitor.toString(u.getNode(), database));
					}
				}
				
				if (o.getField().getOrderBy() != null) {
					addOrderByClause(sqlSplicer, StringVisitor.toString(u.getNode(), database),
							o.getField().getOrderBy());
				}
				
			});
		});
		
		sqlSplicer.setHavings(havingParams);
		
		/**
		 * limit
 		 */
		buildLimitClause(sqlSplicer, getLimit());
		
		/**
		 * distinct select
		 */
		sqlSplicer.setSelects(sqlSplicer.getSelects().stream().distinct().collect(Collectors.toList()));
		// distinct keeps the first of any items that compare equal under SelectItem.equals. If
		// nothing is left to select, a constant 1 aliased calc_1_ok, grouped by 1, still gives the
		// statement a column.
		if (sqlSplicer.getSelects().isEmpty()) {
			sqlSplicer.getSelects().add(new SelectItem("1", "calc_1_ok"));
			sqlSplicer.getGroupBys().add("1");
		}
		return sqlSplicer.toString();
	}
	/**
	 * Returns true as soon as one item's node is an aggregate. An item whose check throws is
	 * skipped, and an empty list gives false.
	 */
	public Boolean hasAgg(List<SelectItem> selects) {
		boolean hasAgg = false;
		for (SelectItem select : selects) {
			try {
				/**
				 * 转换不了时跳过该字段
				 */
				hasAgg = IsAggregationExpVisitor.isAggregationExpression(select.getNode());
				if (hasAgg) {
					break;
				}
			} catch (Exception e) {
				// ignore
			}
		}
		return hasAgg;
	}
	
	/**
	 * asc is compared case-insensitively: desc or DESC gives DESC, and any other non-null text
	 * gives ASC. Callers pass only non-null orderBy values.
	 */
	public void addOrderByClause(SQLSplicer sqlSplicer, String element, String asc) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(element);
		if (Objects.equals(asc.toLowerCase(), "desc")) {
			stringBuilder.append(" DESC");
		} else {
			stringBuilder.append(" ASC");
		}
		sqlSplicer.getOrderBys().add(stringBuilder.toString());
	}
	
	@Override
	public String createTableName() {
		// The dataset SQL becomes the source table; buildSQL wraps it as (dataset SQL) t.
		return getSqlQueryContext().getDatasetSQL();
	}
	
	
}
