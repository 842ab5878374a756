/*
 * Process-wide registry that keeps one calculator per session id and closes it on release.
 */
package com.zensadex.tools.calcite.engine.memorysql;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemorySqlCalculatorManager {

    private static final Map<String, OptimizedMemorySqlCalculator> instances =
            new ConcurrentHashMap<>();

    public static OptimizedMemorySqlCalculator getInstance(String sessionId) {
        // computeIfAbsent creates at most one calculator per id, even under concurrent calls. An
        // id requested again after release gets a new calculator.
        return instances.computeIfAbsent(sessionId, id ->
                new OptimizedMemorySqlCalculator(id));
    }

    public static void releaseInstance(String sessionId) {
        // Removing before closing means no other caller can obtain the calculator being closed; an
        // unknown id does nothing.
        OptimizedMemorySqlCalculator calculator = instances.remove(sessionId);
        if (calculator != null) {
            calculator.close();
        }
    }

}
