/*
 * Turns a list of select fields and filter fields into SQL for one database dialect. init runs a
 * fixed pipeline: it stores the inputs, sets empty field types to Default, groups fields by type,
 * and splits filters into WHERE and HAVING groups. It then asks the subclass for the source table,
 * builds Translator lists for selects, where filters and having filters, and finally calls the
 * subclass's buildSQL, which reads those lists. Translators are built for the dialect of the
 * adapter's original engine, while the row-cap syntax follows this engine's own dialect.
 */
package com.zensadex.tools.calcite.engine.sql.engine;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.visitor.HasFCVisitor;
import com.zensadex.tools.calcite.engine.ast.visitor.IsAggregationExpVisitor;
import com.zensadex.tools.calcite.engine.ast.visitor.TypeChecker;
import com.zensadex.tools.calcite.engine.models.ColField;
import com.zensadex.tools.calcite.engine.models.SplitTimeType;
import com.zensadex.tools.calcite.engine.parser.CalculationType;
import com.zensadex.tools.calcite.engine.sql.SQLGroup;
import com.zensadex.tools.calcite.engine.sql.SQLSplicer;
import com.zensadex.tools.calcite.engine.sql.SqlQueryContext;
import com.zensadex.tools.calcite.engine.sql.tool.AntlrUtil;
import com.zensadex.tools.calcite.engine.sql.tool.CalculationHelper;
import com.zensadex.tools.calcite.engine.sql.tool.FieldHelper;
import com.zensadex.tools.calcite.engine.sql.translation.SupportDatabase;
import com.zensadex.tools.calcite.engine.sql.translation.Translator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractSqlEngine implements ISQLEngine {

	/**
	 * Dialect of this engine: buildLimitClause and subclasses render SQL for it, while every
	 * translator built in init uses the original engine's dialect instead.
	 */
	private SupportDatabase database;

	/**
	 * 原始表
	 */
	private String tableName;

	/**
	 * 是否需要使用本地函数
	 */
	private boolean needPreEvaluation = true;

	/**
	 * 查询字段
	 */
	private List<ColField> selects;

	/**
	 * 过滤字段
	 */
	private List<ColField> filters;

	/**
	 * 查询上下文
	 */
	private SqlQueryContext sqlQueryContext;

	/**
	 * 预览数据的行数
	 */
	private int limit = 200000;

	/**
	 * 是否是直接从物理库走
	 */
	private boolean isDirect = false;

	/**
	 * 引擎适配器
	 */
	SqlEngineAdapter engineAdapter;

	/**
	 * 查询字段按类型分类
	 */
	private Map<String, List<ColField>> selectsDivideByFieldType = new HashMap<>();

	/**
	 * 过滤字段按类型分类
	 */
	private Map<String, List<ColField>> filtersDivideByFieldType = new HashMap<>();

	/**
	 * select 中每个字段的翻译对象
	 */
	public List<Translator> selectTranslators;

	/**
	 * where 过滤最终分类结果的翻译对象
	 */
	public List<Translator> whereTranslators;

	/**
	 * having 过滤条件的翻译对象
	 */
	public List<Translator> havingTranslators;

	/**
	 * having 过滤字段作为 select 字段的翻译对象
	 */
	public List<Translator> havingSelectTranslators;

	/**
	 * sql group
	 */
	public SQLGroup sqlGroup = new SQLGroup();

	@Override
	public SupportDatabase getDatabase() {
		return database;
	}

	public AbstractSqlEngine(SupportDatabase database) {
		this.database = database;
	}

	/**
	 * The order matters: sqlQueryContext must be set before divisionFilter and the parse calls,
	 * and tableName and all four translator lists must exist before buildSQL reads them.
	 * engineAdapter must already be set, since its original engine supplies the dialect for every
	 * translator.
	 */
	@Override
	public void init(List<ColField> selects, List<ColField> filters, SqlQueryContext sqlQueryContext) throws Exception {
		/**
		 * 设置原始数据
		 */
		setSelects(selects);
		setFilters(filters);

		/**
		 * 若 fieldType 为空设置为 Default
		 */
		addFieldType();

		/**
		 * 设置查询上下文
		 */
		setSqlQueryContext(sqlQueryContext);

		/**
		 * 根据类型分类字段表达式
		 */
		divideByFieldType();

		/**
		 * 分割 where having
		 */
		sqlGroup = divisionFilter(filters, database);

		/**
		 * 生成原始表
		 */
		tableName = createTableName();

		selectTranslators = parseSelect(
				selects,
				engineAdapter.getOriginalEngine().getDatabase()
		);

		whereTranslators = toFilterTranslators(
				sqlGroup.getWheres(),
				engineAdapter.getOriginalEngine().getDatabase()
		);

		havingTranslators = toFilterTranslators(
				sqlGroup.getHavings(),
				engineAdapter.getOriginalEngine().getDatabase()
		);

		// Having filters are translated twice: once from their filter text for the HAVING clause,
		// and once from their operation text as Boolean-typed select values.
		havingSelectTranslators = toTranslators(
				sqlGroup.getHavings(),
				engineAdapter.getOriginalEngine().getDatabase()
		);

		// buildSQL runs last because it reads tableName and every translator list built above.
		sqlGroup.setSql(buildSQL());
	}


	/**
	 * 若 fieldType 为空设置为 Default
	 */
	private void addFieldType() {
		selects = addFieldType(selects);
		filters = addFieldType(filters);
	}

	private List<ColField> addFieldType(List<ColField> addFieldType) {
		// peek changes each ColField in place, so the caller's objects change too. This must run
		// before divideByFieldType, because Collectors.groupingBy throws a NullPointerException on
		// a null key.
		return addFieldType.stream().peek(
				o -> {
					if (StringUtils.isEmpty(o.getFieldType())) {
						o.setFieldType("Default");
					}
				}
		).collect(Collectors.toList());
	}

	private void divideByFieldType() {
		selectsDivideByFieldType = divideByFieldType(selects);
		filtersDivideByFieldType = divideByFieldType(filters);
	}

	private Map<String, List<ColField>> divideByFieldType(List<ColField> selects) {
		// Example: fields a, b, c with types Default, Default, Date give {Default=[a, b],
		// Date=[c]}, and each list keeps input order.
		return selects.stream().collect(Collectors.groupingBy(ColField::getFieldType));
	}

	/**
	 * 把 filters 分割为 where 与 having：
	 * 聚合表达式或包含 FC 函数的过滤放入 having，其余放入 where
	 */
	public SQLGroup divisionFilter(List<ColField> filters, SupportDatabase database) throws Exception {
		SQLGroup sqlGroup = new SQLGroup();
		for (ColField filter : filters) {
			Node ast = AntlrUtil.parse(filter.getFilter(), sqlQueryContext);
			// Each filter is parsed from its filter text. One that contains an aggregate, or an FC
			// function for the given dialect, can only be tested after grouping, so it goes to
			// havings; a plain column comparison goes to wheres. A parse error propagates and
			// aborts init.
			if (IsAggregationExpVisitor.isAggregationExpression(ast) || HasFCVisitor.hasFC(ast, database)) {
				sqlGroup.getHavings().add(filter);
			} else {
				sqlGroup.getWheres().add(filter);
			}
		}
		return sqlGroup;
	}

	private boolean hasAggregation(ColField colField) {
		// A null or empty aggregation string counts as no aggregation.
		return !StringUtils.isEmpty(colField.getAggregation());
	}

	public List<Translator> parseSelect(List<ColField> selects, SupportDatabase database) throws Exception {
		List<Translator> translators = new ArrayList<>();

		for (ColField select : selects) {
			Node ast;

			// Select operations go through parseWithCheck, while filter text in
			// toFilterTranslators uses plain parse.
			ast = AntlrUtil.parseWithCheck(select.getOperation(), sqlQueryContext);

			/**
			 * 日期字段进一划
			 */
			if (select.getGroupBy() != null) {
				// For a grouped date or custom date field whose operation is a time split, the AST
				// is wrapped in a split by dateSplit. SplitTimeType.valueOf throws if dateSplit is
				// not one of its constant names.
				if (
						(FieldHelper.isDateField(select) || FieldHelper.isCustomDateField(select)) &&
								(FieldHelper.isSplitTimeOperation(select))) {

					ast = CalculationHelper.buildDateSplit(ast, SplitTimeType.valueOf(select.getDateSplit()));

					/**
					 * 自定义日期类型字段，自定义日期聚合
					 */
					if (
							hasAggregation(select) &&
							(FieldHelper.isMaxAggregationField(select) ||
							FieldHelper.isMinAggregationField(select))) {
						// Only a max or min aggregation is wrapped around the split date; any
						// other aggregation on a split date field is not applied.
						ast = CalculationHelper.buildAggregation(ast, select.getAggregation());
					}
				}
			} else {
				String operation = select.getOperation();
				String aggregation = select.getAggregation();

				/**
				 * 处理聚合
				 */
				if (
					hasAggregation(select) && (
						!FieldHelper.isCustomField(select) || (
							/**
							 * 如果不是聚合表达式
							 */
							!IsAggregationExpVisitor.isAggregationExpression(ast) &&
							/**
							 * 不是计算字段
							 */
							!FieldHelper.isTableComputedOperation(operation)
						)
					)
				) {
					// A non-grouped field with an aggregation gets it wrapped around the AST.
					// Custom fields are the exception when their expression already aggregates or
					// is a table computed operation, so those are not wrapped a second time.
					ast = CalculationHelper.buildAggregation(ast, aggregation);
				}
			}

			TypeChecker typeChecker = new TypeChecker(sqlQueryContext);
			// The inferred type is passed to the translator; filter translators get no type, and
			// having-select translators are fixed to Boolean.
			CalculationType type = typeChecker.visit(ast);

			Translator translator = new Translator(ast, database, sqlQueryContext, select.getAlias(), type, this);
			translator.setField(select);
			// Only select translators receive the pre-evaluation flag.
			translator.setNeedPreEvaluation(isNeedPreEvaluation());
			// buildSQL later reads each translator's collector values, which may hold more than
			// one entry for a single field.
			translator.start();

			translators.add(translator);
		}
		return translators;
	}

	public List<Translator> toFilterTranslators(List<ColField> filters, SupportDatabase database) throws Exception {
		List<Translator> filterTranslators = new ArrayList<>();

		for (ColField colField : filters) {
			String filter = colField.getFilter();
			// Filters are parsed from their filter text with no expected type; the alias still
			// names the translator.
			Node ast = AntlrUtil.parse(filter, sqlQueryContext);

			Translator translator = new Translator(ast, database, sqlQueryContext, colField.getAlias(), null, this);
			translator.setField(colField);
			translator.start();

			filterTranslators.add(translator);
		}

		return filterTranslators;
	}

	/**
	 * having 作为 select 字段面的翻译
	 */
	public List<Translator> toTranslators(List<ColField> havings, SupportDatabase database) throws Exception {
		List<Translator> translators = new ArrayList<>();
		for (ColField having : havings) {
			// Here the operation text is used, not the filter text, and the result type is fixed
			// to Boolean.
			String filter = having.getOperation();

			Node ast = AntlrUtil.parseWithCheck(filter, sqlQueryContext);
			Translator translator = new Translator(ast, database, sqlQueryContext,
					having.getAlias(), CalculationType.Boolean, this);
			translator.setField(having);
			translator.start();
			translators.add(translator);
		}
		return translators;
	}


	/**
	 * limit defaults to 200000; zero or a negative value turns the row cap off.
	 */
	public void buildLimitClause(SQLSplicer sqlSplicer) {
		if (limit <= 0) {
			return;
		}
		buildLimitClause(sqlSplicer, limit);
	}

	public void buildLimitClause(SQLSplicer sqlSplicer, int limit) {
		if (limit <= 0) {
			return;
		}
		// Example with limit 500: Oracle adds ROWNUM <= 500 as a WHERE term, MSSQL sets TOP 500,
		// and every other dialect sets LIMIT 500.
		if (database == SupportDatabase.ORACLE) {
			sqlSplicer.getWheres().add("ROWNUM <= " + limit);
		} else if (database == SupportDatabase.MSSQL) {
			sqlSplicer.setTop(String.valueOf(limit));
		} else {
			sqlSplicer.setLimit(String.valueOf(limit));
		}
	}

	public String getTableName() {
		return tableName;
	}

	public boolean isNeedPreEvaluation() {
		return needPreEvaluation;
	}

	public List<ColField> getSelects() {
		return selects;
	}

	public List<ColField> getFilters() {
		return filters;
	}

	public SqlQueryContext getSqlQueryContext() {
		return sqlQueryContext;
	}

	public int getLimit() {
		return limit;
	}

	public boolean isDirect() {
		return isDirect;
	}

	public SqlEngineAdapter getEngineAdapter() {
		return engineAdapter;
	}

	public Map<String, List<ColField>> getSelectsDivideByFieldType() {
		return selectsDivideByFieldType;
	}

	public Map<String, List<ColField>> getFiltersDivideByFieldType() {
		return filtersDivideByFieldType;
	}

	public List<Translator> getSelectTranslators() {
		return selectTranslators;
	}

	public List<Translator> getWhereTranslators() {
		return whereTranslators;
	}

	public List<Translator> getHavingTranslators() {
		return havingTranslators;
	}

	public List<Translator> getHavingSelectTranslators() {
		return havingSelectTranslators;
	}

	public SQLGroup getSqlGroup() {
		return sqlGroup;
	}

	public void setDatabase(final SupportDatabase database) {
		this.database = database;
	}

	public void setTableName(final String tableName) {
		this.tableName = tableName;
	}

	public void setNeedPreEvaluation(final boolean needPreEvaluation) {
		this.needPreEvaluation = needPreEvaluation;
	}

	public void setSelects(final List<ColField> selects) {
		this.selects = selects;
	}

	public void setFilters(final List<ColField> filters) {
		this.filters = filters;
	}

	public void setSqlQueryContext(final SqlQueryContext sqlQueryContext) {
		this.sqlQueryContext = sqlQueryContext;
	}

	public void setLimit(final int limit) {
		this.limit = limit;
	}

	public void setDirect(final boolean direct) {
		isDirect = direct;
	}

	public void setEngineAdapter(final SqlEngineAdapter engineAdapter) {
		this.engineAdapter = engineAdapter;
	}

	public void setSelectsDivideByFieldType(final Map<String, List<ColField>> selectsDivideByFieldType) {
		this.selectsDivideByFieldType = selectsDivideByFieldType;
	}

	public void setFiltersDivideByFieldType(final Map<String, List<ColField>> filtersDivideByFieldType) {
		this.filtersDivideByFieldType = filtersDivideByFieldType;
	}

	public void setSelectTranslators(final List<Translator> selectTranslators) {
		this.selectTranslators = selectTranslators;
	}

	public void setWhereTranslators(final List<Translator> whereTranslators) {
		this.whereTranslators = whereTranslators;
	}

	public void setHavingTranslators(final List<Translator> havingTranslators) {
		this.havingTranslators = havingTranslators;
	}

	public void setHavingSelectTranslators(final List<Translator> havingSelectTranslators) {
		this.havingSelectTranslators = havingSelectTranslators;
	}

	public void setSqlGroup(final SQLGroup sqlGroup) {
		this.sqlGroup = sqlGroup;
	}
}
