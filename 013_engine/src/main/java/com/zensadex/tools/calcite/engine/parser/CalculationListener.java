package com.zensadex.tools.calcite.engine.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link CalculationParser}.
 */
public interface CalculationListener extends ParseTreeListener {
    /**
     * Enter a parse tree produced by {@link CalculationParser#statement}.
     *
     * @param ctx the parse tree
     */
    void enterStatement(CalculationParser.StatementContext ctx);
    /**
     * Exit a parse tree produced by {@link CalculationParser#statement}.
     *
     * @param ctx the parse tree
     */
    void exitStatement(CalculationParser.StatementContext ctx);
    /**
     * Enter a parse tree produced by the {@code andExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void enterAndExpr(CalculationParser.AndExprContext ctx);
    /**
     * Exit a parse tree produced by the {@code andExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void exitAndExpr(CalculationParser.AndExprContext ctx);
    /**
     * Enter a parse tree produced by the {@code dateLiteralNode}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void enterDateLiteralNode(CalculationParser.DateLiteralNodeContext ctx);
    /**
     * Exit a parse tree produced by the {@code dateLiteralNode}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void exitDateLiteralNode(CalculationParser.DateLiteralNodeContext ctx);
    /**
     * Enter a parse tree produced by the {@code numberLiteralNode}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void enterNumberLiteralNode(CalculationParser.NumberLiteralNodeContext ctx);
    /**
     * Exit a parse tree produced by the {@code numberLiteralNode}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void exitNumberLiteralNode(CalculationParser.NumberLiteralNodeContext ctx);
    /**
     * Enter a parse tree produced by the {@code booleanLiteralNode}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void enterBooleanLiteralNode(CalculationParser.BooleanLiteralNodeContext ctx);
    /**
     * Exit a parse tree produced by the {@code booleanLiteralNode}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void exitBooleanLiteralNode(CalculationParser.BooleanLiteralNodeContext ctx);
    /**
     * Enter a parse tree produced by the {@code caseStatement}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void enterCaseStatement(CalculationParser.CaseStatementContext ctx);
    /**
     * Exit a parse tree produced by the {@code caseStatement}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void exitCaseStatement(CalculationParser.CaseStatementContext ctx);
    /**
     * Enter a parse tree produced by the {@code callStatement}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void enterCallStatement(CalculationParser.CallStatementContext ctx);
    /**
     * Exit a parse tree produced by the {@code callStatement}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void exitCallStatement(CalculationParser.CallStatementContext ctx);
    /**
     * Enter a parse tree produced by the {@code compositeExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void enterCompositeExpr(CalculationParser.CompositeExprContext ctx);
    /**
     * Exit a parse tree produced by the {@code compositeExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void exitCompositeExpr(CalculationParser.CompositeExprContext ctx);
    /**
     * Enter a parse tree produced by the {@code opExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void enterOpExpr(CalculationParser.OpExprContext ctx);
    /**
     * Exit a parse tree produced by the {@code opExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void exitOpExpr(CalculationParser.OpExprContext ctx);
    /**
     * Enter a parse tree produced by the {@code orExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void enterOrExpr(CalculationParser.OrExprContext ctx);
    /**
     * Exit a parse tree produced by the {@code orExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void exitOrExpr(CalculationParser.OrExprContext ctx);
    /**
     * Enter a parse tree produced by the {@code ifStatement}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void enterIfStatement(CalculationParser.IfStatementContext ctx);
    /**
     * Exit a parse tree produced by the {@code ifStatement}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void exitIfStatement(CalculationParser.IfStatementContext ctx);
    /**
     * Enter a parse tree produced by the {@code identifierStatement}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void enterIdentifierStatement(CalculationParser.IdentifierStatementContext ctx);
    /**
     * Exit a parse tree produced by the {@code identifierStatement}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void exitIdentifierStatement(CalculationParser.IdentifierStatementContext ctx);
    /**
     * Enter a parse tree produced by the {@code fieldLiteralNode}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void enterFieldLiteralNode(CalculationParser.FieldLiteralNodeContext ctx);
    /**
     * Exit a parse tree produced by the {@code fieldLiteralNode}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void exitFieldLiteralNode(CalculationParser.FieldLiteralNodeContext ctx);
    /**
     * Enter a parse tree produced by the {@code nullLiteralNode}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void enterNullLiteralNode(CalculationParser.NullLiteralNodeContext ctx);
    /**
     * Exit a parse tree produced by the {@code nullLiteralNode}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void exitNullLiteralNode(CalculationParser.NullLiteralNodeContext ctx);
    /**
     * Enter a parse tree produced by the {@code notExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void enterNotExpr(CalculationParser.NotExprContext ctx);
    /**
     * Exit a parse tree produced by the {@code notExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void exitNotExpr(CalculationParser.NotExprContext ctx);
    /**
     * Enter a parse tree produced by the {@code parenExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void enterParenExpr(CalculationParser.ParenExprContext ctx);
    /**
     * Exit a parse tree produced by the {@code parenExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void exitParenExpr(CalculationParser.ParenExprContext ctx);
    /**
     * Enter a parse tree produced by the {@code unaryMinusExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void enterUnaryMinusExpr(CalculationParser.UnaryMinusExprContext ctx);
    /**
     * Exit a parse tree produced by the {@code unaryMinusExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void exitUnaryMinusExpr(CalculationParser.UnaryMinusExprContext ctx);
    /**
     * Enter a parse tree produced by the {@code stringLiteralNode}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void enterStringLiteralNode(CalculationParser.StringLiteralNodeContext ctx);
    /**
     * Exit a parse tree produced by the {@code stringLiteralNode}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     */
    void exitStringLiteralNode(CalculationParser.StringLiteralNodeContext ctx);
    /**
     * Enter a parse tree produced by {@link CalculationParser#number}.
     *
     * @param ctx the parse tree
     */
    void enterNumber(CalculationParser.NumberContext ctx);
    /**
     * Exit a parse tree produced by {@link CalculationParser#number}.
     *
     * @param ctx the parse tree
     */
    void exitNumber(CalculationParser.NumberContext ctx);
    /**
     * Enter a parse tree produced by {@link CalculationParser#string}.
     *
     * @param ctx the parse tree
     */
    void enterString(CalculationParser.StringContext ctx);
    /**
     * Exit a parse tree produced by {@link CalculationParser#string}.
     *
     * @param ctx the parse tree
     */
    void exitString(CalculationParser.StringContext ctx);
    /**
     * Enter a parse tree produced by {@link CalculationParser#date}.
     *
     * @param ctx the parse tree
     */
    void enterDate(CalculationParser.DateContext ctx);
    /**
     * Exit a parse tree produced by {@link CalculationParser#date}.
     *
     * @param ctx the parse tree
     */
    void exitDate(CalculationParser.DateContext ctx);
    /**
     * Enter a parse tree produced by {@link CalculationParser#field}.
     *
     * @param ctx the parse tree
     */
    void enterField(CalculationParser.FieldContext ctx);
    /**
     * Exit a parse tree produced by {@link CalculationParser#field}.
     *
     * @param ctx the parse tree
     */
    void exitField(CalculationParser.FieldContext ctx);
    /**
     * Enter a parse tree produced by {@link CalculationParser#bool}.
     *
     * @param ctx the parse tree
     */
    void enterBool(CalculationParser.BoolContext ctx);
    /**
     * Exit a parse tree produced by {@link CalculationParser#bool}.
     *
     * @param ctx the parse tree
     */
    void exitBool(CalculationParser.BoolContext ctx);
    /**
     * Enter a parse tree produced by {@link CalculationParser#nullable}.
     *
     * @param ctx the parse tree
     */
    void enterNullable(CalculationParser.NullableContext ctx);
    /**
     * Exit a parse tree produced by {@link CalculationParser#nullable}.
     *
     * @param ctx the parse tree
     */
    void exitNullable(CalculationParser.NullableContext ctx);
    /**
     * Enter a parse tree produced by {@link CalculationParser#identifier}.
     *
     * @param ctx the parse tree
     */
    void enterIdentifier(CalculationParser.IdentifierContext ctx);
    /**
     * Exit a parse tree produced by {@link CalculationParser#identifier}.
     *
     * @param ctx the parse tree
     */
    void exitIdentifier(CalculationParser.IdentifierContext ctx);
    /**
     * Enter a parse tree produced by {@link CalculationParser#call_statement}.
     *
     * @param ctx the parse tree
     */
    void enterCall_statement(CalculationParser.Call_statementContext ctx);
    /**
     * Exit a parse tree produced by {@link CalculationParser#call_statement}.
     *
     * @param ctx the parse tree
     */
    void exitCall_statement(CalculationParser.Call_statementContext ctx);
    /**
     * Enter a parse tree produced by {@link CalculationParser#if_statement}.
     *
     * @param ctx the parse tree
     */
    void enterIf_statement(CalculationParser.If_statementContext ctx);
    /**
     * Exit a parse tree produced by {@link CalculationParser#if_statement}.
     *
     * @param ctx the parse tree
     */
    void exitIf_statement(CalculationParser.If_statementContext ctx);
    /**
     * Enter a parse tree produced by {@link CalculationParser#elseif_statement}.
     *
     * @param ctx the parse tree
     */
    void enterElseif_statement(CalculationParser.Elseif_statementContext ctx);
    /**
     * Exit a parse tree produced by {@link CalculationParser#elseif_statement}.
     *
     * @param ctx the parse tree
     */
    void exitElseif_statement(CalculationParser.Elseif_statementContext ctx);
    /**
     * Enter a parse tree produced by {@link CalculationParser#else_statement}.
     *
     * @param ctx the parse tree
     */
    void enterElse_statement(CalculationParser.Else_statementContext ctx);
    /**
     * Exit a parse tree produced by {@link CalculationParser#else_statement}.
     *
     * @param ctx the parse tree
     */
    void exitElse_statement(CalculationParser.Else_statementContext ctx);
    /**
     * Enter a parse tree produced by {@link CalculationParser#case_statement}.
     *
     * @param ctx the parse tree
     */
    void enterCase_statement(CalculationParser.Case_statementContext ctx);
    /**
     * Exit a parse tree produced by {@link CalculationParser#case_statement}.
     *
     * @param ctx the parse tree
     */
    void exitCase_statement(CalculationParser.Case_statementContext ctx);
    /**
     * Enter a parse tree produced by {@link CalculationParser#when_statement}.
     *
     * @param ctx the parse tree
     */
    void enterWhen_statement(CalculationParser.When_statementContext ctx);
    /**
     * Exit a parse tree produced by {@link CalculationParser#when_statement}.
     *
     * @param ctx the parse tree
     */
    void exitWhen_statement(CalculationParser.When_statementContext ctx);
    /**
     * Enter a parse tree produced by {@link CalculationParser#then_statement}.
     *
     * @param ctx the parse tree
     */
    void enterThen_statement(CalculationParser.Then_statementContext ctx);
    /**
     * Exit a parse tree produced by {@link CalculationParser#then_statement}.
     *
     * @param ctx the parse tree
     */
    void exitThen_statement(CalculationParser.Then_statementContext ctx);
    /**
     * Enter a parse tree produced by {@link CalculationParser#identifier_statement}.
     *
     * @param ctx the parse tree
     */
    void enterIdentifier_statement(CalculationParser.Identifier_statementContext ctx);
    /**
     * Exit a parse tree produced by {@link CalculationParser#identifier_statement}.
     *
     * @param ctx the parse tree
     */
    void exitIdentifier_statement(CalculationParser.Identifier_statementContext ctx);
}
