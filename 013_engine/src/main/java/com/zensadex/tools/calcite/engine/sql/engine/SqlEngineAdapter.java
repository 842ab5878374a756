/*
 * Pairs two engines and registers itself on both, so each can reach the other.
 * AbstractSqlEngine.init reads the original engine's dialect through this adapter.
 */
package com.zensadex.tools.calcite.engine.sql.engine;

/**
 * 引擎包装
 */
public class SqlEngineAdapter {
	/**
	 * 翻译引擎
	 */
	private AbstractSqlEngine originalEngine;
	
	/**
	 * 执行引擎
	 */
	private AbstractSqlEngine executionEngine;
	
	/**
	 * Setting the back-references here gives each engine a non-null adapter before init; the
	 * setters below swap an engine without updating its back-reference.
	 */
	public SqlEngineAdapter(AbstractSqlEngine originalEngine, AbstractSqlEngine executionEngine) {
		this.originalEngine = originalEngine;
		this.originalEngine.setEngineAdapter(this);
		this.executionEngine = executionEngine;
		this.executionEngine.setEngineAdapter(this);
	}
	
	public AbstractSqlEngine getOriginalEngine() {
		return originalEngine;
	}
	
	public AbstractSqlEngine getExecutionEngine() {
		return executionEngine;
	}
	
	public void setOriginalEngine(final AbstractSqlEngine originalEngine) {
		this.originalEngine = originalEngine;
	}
	
	public void setExecutionEngine(final AbstractSqlEngine executionEngine) {
		this.executionEngine = executionEngine;
	}
}
