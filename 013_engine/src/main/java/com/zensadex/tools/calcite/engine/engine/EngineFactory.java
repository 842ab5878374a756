/*
 * Maps an engine type name to a CalculationEngine.
 */
package com.zensadex.tools.calcite.engine.engine;

public class EngineFactory {
    public static CalculationEngine createEngine(String type) {
        // Matched case-insensitively, so "H2" also works; a null type throws NullPointerException
        // here.
        if (type.equalsIgnoreCase("h2")) {
            try {
                return new H2Engine(null);
            } catch (Exception e) {
                throw new RuntimeException("创建H2引擎失败", e);
            }
        }
        throw new IllegalArgumentException("不支持的引擎类型: " + type);
    }
}
