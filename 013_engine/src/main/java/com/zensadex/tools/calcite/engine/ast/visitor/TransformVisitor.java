/*
 * Rewrites a calculation syntax tree into transformer-specific nodes. Each visit first lets the
 * parent visitor process the children, then looks up a public method on the ITransformer by an
 * upper-case function name and calls it with a CallNode. Division, function calls and date
 * literals all go through this lookup, and the node is returned unchanged when the method is
 * missing or the call fails.
 */
package com.zensadex.tools.calcite.engine.ast.visitor;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.BinaryOpNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CallNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.DateLiteralNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;
import com.zensadex.tools.calcite.engine.sql.transformer.ITransformer;
import com.zensadex.tools.calcite.engine.sql.translation.SupportDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * this class implements to transform a calculation ast tree into a relation algebra ast tree.
 * 将计算表达式转换成关系表达式
 */
public class TransformVisitor extends NodeVisitor {

    /**
     * Provides one public method per function name, each taking a CallNode; its simple class name
     * also selects the target database.
     */
    ITransformer transformer;
    private static final Map<String, String> OPERATION_FUNCTION_MAP = new HashMap<>();

    static {
        // Only division is rewritten, so a / b becomes the call DIV(a, b); other operators keep
        // their BinaryOpNode.
        OPERATION_FUNCTION_MAP.put("/", "DIV");
    }

    public TransformVisitor(ITransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public Node visit(BinaryOpNode node) throws SemanticException {
        super.visit(node);
        String name = OPERATION_FUNCTION_MAP.get(node.op);
        if (name != null) {
            try {
                CallNode callNode = new CallNode(node.location(), name, node.left, node.right);

                Method method = transformer.getClass().getMethod(name, CallNode.class);
                return (Node) method.invoke(transformer, callNode);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
                return node;
            }
        }
        return node;
    }

    @Override
    public Node visit(CallNode node) throws SemanticException {
        super.visit(node);
        // When HasFCVisitor reports a match for this database, the parent visitor's result is
        // returned and the transformer is skipped.
        if(HasFCVisitor.hasFC(node,getDataBase())){
            return super.visit(node);
        }
        try {
            // For example, sum(x) looks up SUM(CallNode); any reflection failure, including an
            // exception thrown inside that method, keeps the call as written.
            String name = node.name.toUpperCase();
            Method method = transformer.getClass().getMethod(name, CallNode.class);
            return (Node) method.invoke(transformer, node);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // 没有对应的转换方法时保留原函数调用
            return node;
        }
    }


    @Override
    public Node visit(DateLiteralNode node) {
        try {
            String CONST_DATE_FUNCTION_NAME = "CONSTDATE";
            Method method = transformer.getClass().getMethod(CONST_DATE_FUNCTION_NAME,CallNode.class);
            CallNode callNode = new CallNode(node.location(), CONST_DATE_FUNCTION_NAME,node);
            return (Node) method.invoke(transformer,callNode);
        }catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e){
            return node;
        }
    }

    private SupportDatabase getDataBase(){
        // A class named FooTransformer gives FOO; valueOf throws IllegalArgumentException when no
        // constant has that name.
        String name = this.transformer.getClass().getSimpleName().replace("Transformer","").toUpperCase();
        return SupportDatabase.valueOf(name);
    };

}
