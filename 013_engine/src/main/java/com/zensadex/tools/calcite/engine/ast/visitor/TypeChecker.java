/*
 * Works out a CalculationType for each node of a calculation syntax tree and rejects ill-typed
 * expressions with a SemanticException that carries the token position. Literals map to fixed
 * types, field and hash references are resolved through the SqlQueryContext, and compound nodes
 * visit their children first and then compare the child types by plain equality. Function calls
 * are checked by a FunctionChecker method named after the function. Before typing CASE, IF, call
 * and operator nodes, judgeMixAgg rejects expressions that mix aggregated and non-aggregated
 * fields, using MixInfo flags computed for each argument.
 */
package com.zensadex.tools.calcite.engine.ast.visitor;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.node.ExpressionNode;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.AndNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.BinaryOpNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CallNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CaseNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CompositeNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.IdentifierStatementNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.IfNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.NotNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.OpNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.OrNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.ParenNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.UnaryMinusNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.UnaryPrefixNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.BooleanLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.ComputedLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.DateLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.FieldLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.HashLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.IdentifierLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.NullLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.NumberLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.PreEvaluationLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.StringLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ElseIfNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ElseNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ThenNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.WhenNode;
import com.zensadex.tools.calcite.engine.exception.GrammarException;
import com.zensadex.tools.calcite.engine.exception.SemanticException;
import com.zensadex.tools.calcite.engine.parser.CalculationType;
import com.zensadex.tools.calcite.engine.sql.SqlQueryContext;
import com.zensadex.tools.calcite.engine.sql.tool.AntlrUtil;
import com.zensadex.tools.calcite.engine.sql.tool.CalculationHelper;
import com.zensadex.tools.calcite.engine.sql.tool.FunctionChecker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TypeChecker extends ASTVisitor<CalculationType> {

    /**
     * Supplies column types for the FieldLiteralNode and HashLiteralNode lookups.
     */
    SqlQueryContext sqlQueryContext;

    public TypeChecker(SqlQueryContext sqlQueryContext) {
        this.sqlQueryContext = sqlQueryContext;
    }

    @Override
    public CalculationType visit(DateLiteralNode node) {
        return CalculationType.Date;
    }

    @Override
    public CalculationType visit(StringLiteralNode node) {
        return CalculationType.String;
    }

    @Override
    public CalculationType visit(NumberLiteralNode node) {
        return CalculationType.Number;
    }

    @Override
    public CalculationType visit(NullLiteralNode node) {
        // The checks below compare types with ==, so Any matches only another Any; for example
        // NULL + 1 gives Any against Number and is rejected by the operator check.
        return CalculationType.Any;
    }

    @Override
    public CalculationType visit(BooleanLiteralNode node) {
        return CalculationType.Boolean;
    }

    @Override
    public CalculationType visit(IdentifierLiteralNode node) throws SemanticException {
        return CalculationType.Any;
    }

    @Override
    public CalculationType visit(FieldLiteralNode node) throws SemanticException {
        try {
            // Lookup failures come back as GrammarException and are rethrown as SemanticException
            // at the literal's token, so callers handle a single exception type.
            return this.sqlQueryContext.getTypeByName(node.value);
        } catch (GrammarException e) {
            throw new SemanticException(AntlrUtil.position(node.location().token()), e.getMessage());
        }
    }

    @Override
    public CalculationType visit(HashLiteralNode node) throws SemanticException {
        try {
            // Same conversion as the field lookup, but the column is resolved by its hash value.
            return this.sqlQueryContext.getTypeByHash(node.value);
        } catch (GrammarException e) {
            throw new SemanticException(AntlrUtil.position(node.location().token()), e.getMessage());
        }
    }

    @Override
    public CalculationType visit(ComputedLiteralNode node) throws SemanticException {
        return CalculationType.Any;
    }

    @Override
    public CalculationType visit(PreEvaluationLiteralNode node) throws SemanticException {
        // {} 在用的时候，类型待定
        return CalculationType.Any;
    }


    /**
     * @param node a call function expression
     * @return CalculationType
     */
    @Override
    public CalculationType visit(CallNode node) throws SemanticException {
        // The order of checks matters: mixing is rejected first, then an aggregate wrapping a
        // table calculation, then unknown names, and only after that are the argument types
        // checked.
        judgeMixAgg(node);
        List<Node> params = node.params;
        // The upper-cased name is both the key for the support check and the FunctionChecker
        // method name; for example, sum(x) is checked by FunctionChecker.SUM.
        String hashName = node.name.toUpperCase();
        if (IsAggregationExpVisitor.isAggregationExpression(hashName) && HasTableComputedOfParamsVisitor.hasTableComputedOfParams(node)) {
            throw new SemanticException(AntlrUtil.position(node.location().token()), "语法错误", "，聚合函数不能调用表计算函数");
        }
        if (!CalculationHelper.isGrammarSupportFunction(hashName)) {
            throw new SemanticException(AntlrUtil.position(node.location().token()), "语法错误", "，不支持的标识符：", hashName);
        }
        try {

            // getMethod finds only public methods with exactly the signature (List, List,
            // CallNode); a missing method is printed, and the call then returns null as its type.
            Method method = FunctionChecker.class.getMethod(hashName, List.class, List.class,CallNode.class);
            List<CalculationType> types = new ArrayList<>();
            // Arguments are typed left to right before the checker runs, so an error inside an
            // argument is reported before any rule of the function itself.
            for (Node n : params) {
                types.add(visit(n));
            }
            return (CalculationType) method.invoke(new FunctionChecker(), types, params,node);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // Unwrap the reflection wrapper so the checker's own SemanticException reaches the
            // caller; any other failure is printed and the method returns null.
            Throwable throwable = e.getTargetException();
            if (throwable instanceof SemanticException) {
                throw (SemanticException) throwable;
            }
            throwable.printStackTrace();
        }

        return null;
    }

    @Override
    public CalculationType visit(IfNode node) throws SemanticException {
        judgeMixAgg(node);
        // Every branch is visited before any check, so a type error nested inside a later branch
        // is raised before the IF-level rules.
        CalculationType cond = visit(node.cond);
        CalculationType then = visit(node.then);

        List<CalculationType> condList = new ArrayList<>();
        List<CalculationType> thenList = new ArrayList<>();
        for (Node ifNode : node.elseifList) {
            // Each element of elseifList is cast to ElseIfNode; its cond and then are read here
            // directly rather than through visit(ElseIfNode).
            ElseIfNode e = (ElseIfNode) ifNode;
            condList.add(visit(e.cond));
            thenList.add(visit(e.then));
        }
        CalculationType elseType = null;
        if (node.elseNode != null) {
            elseType = visit(node.elseNode);
        }

        // The first condition must be Boolean, and every ELSEIF condition must equal it, so all
        // conditions end up Boolean.
        if (cond != CalculationType.Boolean || !condList.stream().allMatch(o -> o == cond)) {
            throw new SemanticException(AntlrUtil.position(node.location().token()), "所有判断表达式必须为", CalculationType.Boolean, "类型");
        }

        // For example, IF c THEN 1 ELSEIF d THEN 'a' END gives Number then String and throws; the
        // IF takes the type of its first THEN.
        if (!thenList.stream().allMatch(o -> o == then)) {
            throw new SemanticException(AntlrUtil.position(node.location().token()), "所有THEN表达式类型必须与第一个THEN表达式类型", then, "一致");
        }

        if (elseType != null && elseType != then) {
            throw new SemanticException(AntlrUtil.position(node.location().token()), "ELSE表达式类型必须与第一个THEN表达式类型", then, "一致");
        } else {
            return then;
        }
    }

    @Override
    public CalculationType visit(ElseIfNode node) {
        // Returns no type; visit(IfNode) types the condition and result of an ELSEIF itself.
        return null;
    }

    @Override
    public CalculationType visit(ElseNode node) throws SemanticException {
        return visit(node.stat);
    }

    @Override
    public CalculationType visit(CaseNode node) throws SemanticException {
        judgeMixAgg(node);
        // A null operand type means a searched CASE, where every WHEN must be Boolean; otherwise
        // every WHEN must equal the operand type.
        CalculationType cond = visit(node.cond);
        List<CalculationType> whenTypes = new ArrayList<>();
        for (Node when : node.whenList) {
            CalculationType whenType = visit(when);
            whenTypes.add(whenType);
        }
        // For example, CASE [region] WHEN 'East' THEN 1 WHEN 'West' THEN 2 END has a String
        // operand, String WHENs and Number THENs, so it types as Number.
        if (cond == null) {
            if (!whenTypes.stream().allMatch(o -> o == CalculationType.Boolean)) {
                throw new SemanticException(AntlrUtil.position(node.location().token()), String.format("WHEN的预期类型是%s", CalculationType.Boolean));
            }
        } else {
            for (CalculationType when : whenTypes) {
                if (when != cond)
                    throw new SemanticException(AntlrUtil.position(node.location().token()), String.format("WHEN的预期类型是%s,实际是%s", cond, when));
            }
        }

        List<CalculationType> thenTypes = new ArrayList<>();
        for (Node then : node.thenList) {
            thenTypes.add(visit(then));
        }
        // getFirst throws NoSuchElementException when thenList is empty, so at least one THEN
        // clause is required.
        CalculationType firstThen = thenTypes.getFirst();
        if (!thenTypes.stream().allMatch(o -> o == firstThen)) {
            throw new SemanticException(AntlrUtil.position(node.location().token()), String.format("所有THEN子句表达式的预期类型都必须是%s", firstThen));
        }

        CalculationType elseType = null;
        if (node.elseExpr != null) {
            elseType = visit(node.elseExpr);
        }

        // A missing ELSE, or an ELSE whose visit yields null, is accepted; any other ELSE type
        // must match the first THEN.
        if (elseType == null || elseType == firstThen) {
            return firstThen;
        } else {
            throw new SemanticException(AntlrUtil.position(node.location().token()), String.format("ELSE子句必须是%s类型", firstThen));
        }
    }

    @Override
    public CalculationType visit(WhenNode node) throws SemanticException {
        return visit(node.stat);
    }

    @Override
    public CalculationType visit(ThenNode node) throws SemanticException {
        return visit(node.stat);
    }

    @Override
    public CalculationType visit(IdentifierStatementNode node) throws SemanticException {
        // Children are visited only so that their own checks run; their types are discarded and
        // the statement reports Any.
        for (Node n : node.nodes) {
            visit(n);
        }
        return CalculationType.Any;
    }

    @Override
    public CalculationType visit(ExpressionNode node) throws SemanticException {
        return null;
    }

    @Override
    public CalculationType visit(OpNode node) throws SemanticException {
        judgeMixAgg(node);

        CalculationType left = visit(node.left);
        CalculationType right = visit(node.right);
        // Any two equal types pass and the left one is returned, so String + String gives String
        // while Number + String throws, even though the message shows Number as the expected type.
        if (left != right) {
            throw new SemanticException(AntlrUtil.position(node.location().token()), String.format("类型不匹配，预期：%s %s %s，实际：%s %s %s", CalculationType.Number, node.op, CalculationType.Number, left, node.op, right));
        }

        return left;
    }

    @Override
    public CalculationType visit(CompositeNode node) throws SemanticException {
        judgeMixAgg(node);
        CalculationType left = visit(node.left);
        CalculationType right = visit(node.right);
        // Both sides must have the same type, and the comparison itself always yields Boolean; for
        // example, Number = Number gives Boolean.
        if (left != right) {
            throw new SemanticException(AntlrUtil.position(node.location().token()), String.format("类型不匹配，预期：%s %s %s，实际：%s %s %s", left, node.op, left, left, node.op, right));
        }
        return CalculationType.Boolean;
    }

    @Override
    public CalculationType visit(AndNode node) throws SemanticException {
        judgeMixAgg(node);
        CalculationType left = visit(node.left);
        CalculationType right = visit(node.right);
        // Both operands are typed before the check, so a failure in either side is raised first.
        if (left != CalculationType.Boolean || right != CalculationType.Boolean)
            throw new SemanticException(AntlrUtil.position(node.location().token()), String.format("类型不匹配，左右操作数必须是%s类型", CalculationType.Boolean));
        return CalculationType.Boolean;
    }

    @Override
    public CalculationType visit(OrNode node) throws SemanticException {
        judgeMixAgg(node);
        CalculationType left = visit(node.left);
        CalculationType right = visit(node.right);
        if (left != CalculationType.Boolean || right != CalculationType.Boolean)
            throw new SemanticException(AntlrUtil.position(node.location().token()), String.format("类型不匹配，左右操作数必须是%s类型", CalculationType.Boolean));
        return CalculationType.Boolean;
    }

    @Override
    public CalculationType visit(NotNode node) throws SemanticException {
        // NOT does not call judgeMixAgg; it only requires a Boolean operand.
        CalculationType stat = visit(node.node);

        if (stat != CalculationType.Boolean) {
            throw new SemanticException(AntlrUtil.position(node.location().token()), String.format("类型不匹配，右操作数必须是%s类型", CalculationType.Boolean));
        }
        return CalculationType.Boolean;
    }

    @Override
    public CalculationType visit(ParenNode node) throws SemanticException {
        return visit(node.node);
    }

    @Override
    public CalculationType visit(UnaryMinusNode node) throws SemanticException {
        // Unary minus and unary prefix pass their operand's type through without restricting it to
        // Number.
        return visit(node.node);
    }

    @Override
    public CalculationType visit(BinaryOpNode node) throws SemanticException {
        return null;
    }

    @Override
    public CalculationType visit(UnaryPrefixNode node) throws SemanticException {
        return visit(node.node);
    }


    /**
     * 判断计算表达式是否混合了聚合和非聚合字段
     *
     * @param node 需要判断的计算表达式相关节点
     */
    private void judgeMixAgg(ExpressionNode node) {
        // Throws only when the node is a CaseNode, IfNode or BinaryOpNode, with a message that
        // names that kind; other node kinds that mix pass through here without an error.
        boolean match = isMixAggInExpression(node);
        if (match) {
            if (node instanceof CaseNode) {
                throw new SemanticException(AntlrUtil.position(node.location().token()), "语法错误", "不能在 CASE 表达式中混合聚合和非聚合比较或结果");
            } else if (node instanceof IfNode) {
                throw new SemanticException(AntlrUtil.position(node.location().token()), "语法错误", "不能在 IF 表达式中混合聚合和非聚合比较或结果");
            } else if (node instanceof BinaryOpNode) {
                throw new SemanticException(AntlrUtil.position(node.location().token()), "语法错误", "无法将聚合和非聚合参数与此操作混合");
            }
        }
    }


    /**
     * Records, for one argument or branch, whether it contains a field outside any aggregation and
     * whether it contains an aggregation.
     */
    static class MixInfo {
        private boolean hasAlongField = false;
        private boolean hasAlongAggExp = false;

        public void setHasAlongField(boolean hasAlongField) {
            this.hasAlongField = hasAlongField;
        }

        public void setHasAlongAggExp(boolean hasAlongAggExp) {
            this.hasAlongAggExp = hasAlongAggExp;
        }

        /**
         * True only when this one argument holds both kinds; the two mix checks below combine the
         * flags across all arguments instead.
         */
        public boolean isMix() {
            return hasAlongField && hasAlongAggExp;
        }

        public boolean isHasAlongField() {
            return hasAlongField;
        }

        public boolean isHasAlongAggExp() {
            return hasAlongAggExp;
        }
    }


    /**
     * 判断表达式的参数是否混合了聚合和非聚合字段
     */
    private Boolean isMixAggInExpression(ExpressionNode parent) {
        if (parent instanceof CaseNode) {
            return isMixAggInCaseExpression((CaseNode) parent);
        }
        // For example, the arguments SUM([x]) and [y] give one aggregate flag and one field flag,
        // so the result is true; an empty list gives false.
        List<Node> nodes = parent.params();
        List<MixInfo> mixInfos = new ArrayList<>();
        for (Node node : nodes) {
            MixInfo mixInfo = new MixInfo();
            // A single argument can set both flags, such as SUM([x]) + [y], which then counts as a
            // mix by itself.
            boolean hasAgg = IsAggregationExpVisitor.isAggregationExpression(node);
            boolean hasField = FieldWithoutAggregationVisitor.hasFieldWithoutAggregation(node);
            mixInfo.setHasAlongField(hasField);
            mixInfo.setHasAlongAggExp(hasAgg);
            mixInfos.add(mixInfo);
        }
        return mixInfos.stream().anyMatch(MixInfo::isHasAlongField) && mixInfos.stream().anyMatch(MixInfo::isHasAlongAggExp);
    }

    /**
     * 判断CaseNode是否混合了聚合和非聚合字段
     * */
    private Boolean isMixAggInCaseExpression(CaseNode parent) {
        // Only THEN and ELSE branches are checked, not the operand or the WHEN tests; for example,
        // THEN SUM([x]) ELSE [y] is a mix.
        List<MixInfo> mixInfos = new ArrayList<>();
        List<ThenNode> thenNodes = parent.thenList;
        ElseNode elseNode = parent.elseExpr;
        List<Node> nodes = new ArrayList<>(thenNodes);
        if (elseNode != null){
            nodes.add(elseNode);
        }
        for (Node node : nodes) {
            MixInfo mixInfo = new MixInfo();
            boolean hasAgg = IsAggregationExpVisitor.isAggregationExpression(node);
            boolean hasField = FieldWithoutAggregationVisitor.hasFieldWithoutAggregation(node);
            mixInfo.setHasAlongField(hasField);
            mixInfo.setHasAlongAggExp(hasAgg);
            mixInfos.add(mixInfo);
        }
        return mixInfos.stream().anyMatch(MixInfo::isHasAlongField) && mixInfos.stream().anyMatch(MixInfo::isHasAlongAggExp);
    }



}
