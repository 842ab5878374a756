package com.zensadex.tools.calcite.engine.sql.transformer;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.visitor.BooleanToLowerCaseVisitor;
import com.zensadex.tools.calcite.engine.ast.visitor.StringVisitor;
import com.zensadex.tools.calcite.engine.sql.SqlResContext;
import com.zensadex.tools.calcite.engine.sql.fun.SqlFunctionLibrary;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.introspection.JexlPermissions;

public class JEXLHelper {

    // Main function to execute the JEXL code
    public static Object execute(String ast) {
        return execute(ast, null);
    }

    public static Object execute(String ast, SqlResContext context) {
        // The restricted set alone forbids calling SqlFunctionLibrary, the context the script runs
        // in, so its package is allowed on top of it.
        JexlEngine jexl = new JexlBuilder().permissions(JexlPermissions.RESTRICTED.compose(
                SqlFunctionLibrary.class.getPackageName() + ".*")).create();

        // 创建表达式
        JexlScript script = jexl.createScript(ast);

        // 提供自定义函数命名空间
        return script.execute(new SqlFunctionLibrary(context));
    }

    public static Object execute(Node ast) {
        return execute(ast, null);
    }

    public static Object execute(Node ast, SqlResContext context) {
        ast = BooleanToLowerCaseVisitor.booleanLiteral2LowerCase(ast);
        String stringVisitor = StringVisitor.toString(ast);
        return execute(stringVisitor, context);
    }

}
