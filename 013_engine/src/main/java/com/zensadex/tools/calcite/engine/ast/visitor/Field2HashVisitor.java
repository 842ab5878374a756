/*
 * Replaces each field literal with a hash literal. The hash is what the SqlQueryContext passed to
 * the constructor maps the field's name to, and the source location is kept.
 */
package com.zensadex.tools.calcite.engine.ast.visitor;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.literal.FieldLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.HashLiteralNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;
import com.zensadex.tools.calcite.engine.sql.SqlQueryContext;

public class Field2HashVisitor extends NodeVisitor {

    private final SqlQueryContext sqlQueryContext;

    public Field2HashVisitor(SqlQueryContext sqlQueryContext) {
        this.sqlQueryContext = sqlQueryContext;
    }

    @Override
    public Node visit(FieldLiteralNode node) throws SemanticException {
        // The field node itself is not changed; the replacement exists only as the returned node.
        String hash = sqlQueryContext.getHashByName(node.value);
        return new HashLiteralNode(node.location(),hash);
    }


}
