/*
 * Answers whether a tree calls any function from a per-database list read by reflection from
 * SqlFunction; names are compared in upper case.
 */
package com.zensadex.tools.calcite.engine.ast.visitor;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.CallNode;
import com.zensadex.tools.calcite.engine.sql.fun.SqlFunction;
import com.zensadex.tools.calcite.engine.sql.translation.SupportDatabase;

import java.util.ArrayList;
import java.util.List;

public class HasFCVisitor extends BooleanExpVisitor {
    SupportDatabase database;

    public static boolean hasFC(Node node, SupportDatabase database) {
        return new HasFCVisitor(database).visit(node);
    }

    public static boolean isFC(String name, SupportDatabase database) {
        // The name is upper-cased before contains, so only upper-case list entries can match.
        return getFCFunctions(database).contains(name.toUpperCase());
    }

    public static List<String> getFCFunctions(SupportDatabase database) {
        try {
            // The list comes from a static field of SqlFunction named after the database constant:
            // a constant FOO reads FOO_FC_FUNCTIONS.
            return (List<String>) SqlFunction.class.getDeclaredField(database.name().toUpperCase() + "_FC_FUNCTIONS").get(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A database with no such field gets an empty list, so isFC answers false for every
            // name.
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public HasFCVisitor(SupportDatabase database) {
        this.database = database;
    }

    @Override
    public Boolean visit(CallNode node) {
        // A matching call answers true without visiting its params; any other call searches its
        // params through the base walk.
        if (isFC(node.name.toUpperCase(), database)) {
            return true;
        }
        return super.visit(node);
    }
}
