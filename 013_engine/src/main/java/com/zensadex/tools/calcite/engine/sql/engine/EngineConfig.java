/*
 * Fixes H2 as a shared public dialect constant that other engine code can read.
 */
package com.zensadex.tools.calcite.engine.sql.engine;

import com.zensadex.tools.calcite.engine.sql.translation.SupportDatabase;

public class EngineConfig {
	/**
	 * 缓存引擎方言
	 */
	public static final SupportDatabase CACHE_DATABASE = SupportDatabase.H2;
}
