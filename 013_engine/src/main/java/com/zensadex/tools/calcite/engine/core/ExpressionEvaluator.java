/*
 * Evaluates an expression string as an Apache Commons JEXL script against named variables, using
 * an engine built with the library's RESTRICTED permission set.
 */
package com.zensadex.tools.calcite.engine.core;

import java.util.Map;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;

public class ExpressionEvaluator {
    private final JexlEngine engine = new JexlBuilder()
            .permissions(JexlPermissions.RESTRICTED)
            .create();

    /**
     * Builds a fresh context and compiles the script on every call, so nothing carries over
     * between calls; a null map leaves the context empty.
     */
    public Object evaluate(String expression, Map<String, Object> variables) {
        JexlContext context = new MapContext();
        if (variables != null) {
            variables.forEach(context::set);
        }
        JexlScript script = engine.createScript(expression);
        return script.execute(context);
    }
}
