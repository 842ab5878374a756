/*
 * Checks the inputs for SQL generation through a builder and hands them to an AbstractSqlEngine,
 * which produces the SQL text. The builder's build rejects any null input with
 * IllegalArgumentException. The private constructor then copies the fields, switches the engine to
 * direct mode and initialises it with the selects, filters and context, so all engine work happens
 * during construction. generateSQL afterwards only reads the SQL from the engine's group. The
 * database value is stored and exposed, but it is not passed to the engine here.
 */
package com.zensadex.tools.calcite.engine.sql;

import com.zensadex.tools.calcite.engine.models.ColField;
import com.zensadex.tools.calcite.engine.sql.engine.AbstractSqlEngine;
import com.zensadex.tools.calcite.engine.sql.translation.SupportDatabase;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SQLGenerator {
	private List<ColField> selects;
	private List<ColField> filters;
	private SqlQueryContext sqlQueryContext;
	private SupportDatabase database;
	private AbstractSqlEngine engine;
	/**
	 * Engine initialisation runs inside the constructor, so build() propagates any exception that
	 * init throws. setDirect(true) is applied before init is called.
	 */
	private SQLGenerator(Builder builder) throws Exception {
		this.selects = builder.selects;
		this.filters = builder.filters;
		this.sqlQueryContext = builder.sqlQueryContext;
		this.database = builder.database;
		this.engine = builder.engine;
		if (engine != null) {
			engine.setDirect(true);
			engine.init(builder.selects, builder.filters, builder.sqlQueryContext);
		}
	}
	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Returns the SQL that the engine produced during init. The null branch is reached only if the
	 * engine field is later cleared through the Lombok setter, because build() refuses a null
	 * engine.
	 */
	public String generateSQL() throws Exception {
		if (engine != null) {
			return engine.getSqlGroup().getSql();
		}
		throw new IllegalStateException("Engine not initialized");
	}

	public static class Builder {
		private List<ColField> selects;
		private List<ColField> filters;
		private SqlQueryContext sqlQueryContext;
		private SupportDatabase database;
		private AbstractSqlEngine engine;

		private Builder() {
		}

		public Builder selects(List<ColField> selects) {
			this.selects = selects;
			return this;
		}

		public Builder filters(List<ColField> filters) {
			this.filters = filters;
			return this;
		}

		public Builder context(SqlQueryContext sqlQueryContext) {
			this.sqlQueryContext = sqlQueryContext;
			return this;
		}

		public Builder database(SupportDatabase database) {
			this.database = database;
			return this;
		}

		public Builder engine(AbstractSqlEngine engine) {
			this.engine = engine;
			return this;
		}

		public SQLGenerator build() throws Exception {
			if (selects == null) {
				throw new IllegalArgumentException("selects cannot be null");
			}
			if (filters == null) {
				throw new IllegalArgumentException("filters cannot be null");
			}
			if (sqlQueryContext == null) {
				throw new IllegalArgumentException("context cannot be null");
			}
			if (database == null) {
				throw new IllegalArgumentException("database cannot be null");
			}
			if (engine == null) {
				throw new IllegalArgumentException("engine cannot be null");
			}
			return new SQLGenerator(this);
		}
	}
}
