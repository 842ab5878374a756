package com.zensadex.tools.calcite.engine.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link CalculationParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 *            operations with no return type.
 */
public interface CalculationVisitor<T> extends ParseTreeVisitor<T> {
    /**
     * Visit a parse tree produced by {@link CalculationParser#statement}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitStatement(CalculationParser.StatementContext ctx);
    /**
     * Visit a parse tree produced by the {@code andExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitAndExpr(CalculationParser.AndExprContext ctx);
    /**
     * Visit a parse tree produced by the {@code dateLiteralNode}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitDateLiteralNode(CalculationParser.DateLiteralNodeContext ctx);
    /**
     * Visit a parse tree produced by the {@code numberLiteralNode}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitNumberLiteralNode(CalculationParser.NumberLiteralNodeContext ctx);
    /**
     * Visit a parse tree produced by the {@code booleanLiteralNode}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitBooleanLiteralNode(CalculationParser.BooleanLiteralNodeContext ctx);
    /**
     * Visit a parse tree produced by the {@code caseStatement}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitCaseStatement(CalculationParser.CaseStatementContext ctx);
    /**
     * Visit a parse tree produced by the {@code callStatement}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitCallStatement(CalculationParser.CallStatementContext ctx);
    /**
     * Visit a parse tree produced by the {@code compositeExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitCompositeExpr(CalculationParser.CompositeExprContext ctx);
    /**
     * Visit a parse tree produced by the {@code opExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitOpExpr(CalculationParser.OpExprContext ctx);
    /**
     * Visit a parse tree produced by the {@code orExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitOrExpr(CalculationParser.OrExprContext ctx);
    /**
     * Visit a parse tree produced by the {@code ifStatement}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitIfStatement(CalculationParser.IfStatementContext ctx);
    /**
     * Visit a parse tree produced by the {@code identifierStatement}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitIdentifierStatement(CalculationParser.IdentifierStatementContext ctx);
    /**
     * Visit a parse tree produced by the {@code fieldLiteralNode}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitFieldLiteralNode(CalculationParser.FieldLiteralNodeContext ctx);
    /**
     * Visit a parse tree produced by the {@code nullLiteralNode}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitNullLiteralNode(CalculationParser.NullLiteralNodeContext ctx);
    /**
     * Visit a parse tree produced by the {@code notExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitNotExpr(CalculationParser.NotExprContext ctx);
    /**
     * Visit a parse tree produced by the {@code parenExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitParenExpr(CalculationParser.ParenExprContext ctx);
    /**
     * Visit a parse tree produced by the {@code unaryMinusExpr}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitUnaryMinusExpr(CalculationParser.UnaryMinusExprContext ctx);
    /**
     * Visit a parse tree produced by the {@code stringLiteralNode}
     * labeled alternative in {@link CalculationParser#expr}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitStringLiteralNode(CalculationParser.StringLiteralNodeContext ctx);
    /**
     * Visit a parse tree produced by {@link CalculationParser#number}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitNumber(CalculationParser.NumberContext ctx);
    /**
     * Visit a parse tree produced by {@link CalculationParser#string}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitString(CalculationParser.StringContext ctx);
    /**
     * Visit a parse tree produced by {@link CalculationParser#date}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitDate(CalculationParser.DateContext ctx);
    /**
     * Visit a parse tree produced by {@link CalculationParser#field}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitField(CalculationParser.FieldContext ctx);
    /**
     * Visit a parse tree produced by {@link CalculationParser#bool}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitBool(CalculationParser.BoolContext ctx);
    /**
     * Visit a parse tree produced by {@link CalculationParser#nullable}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitNullable(CalculationParser.NullableContext ctx);
    /**
     * Visit a parse tree produced by {@link CalculationParser#identifier}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitIdentifier(CalculationParser.IdentifierContext ctx);
    /**
     * Visit a parse tree produced by {@link CalculationParser#call_statement}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitCall_statement(CalculationParser.Call_statementContext ctx);
    /**
     * Visit a parse tree produced by {@link CalculationParser#if_statement}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitIf_statement(CalculationParser.If_statementContext ctx);
    /**
     * Visit a parse tree produced by {@link CalculationParser#elseif_statement}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitElseif_statement(CalculationParser.Elseif_statementContext ctx);
    /**
     * Visit a parse tree produced by {@link CalculationParser#else_statement}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitElse_statement(CalculationParser.Else_statementContext ctx);
    /**
     * Visit a parse tree produced by {@link CalculationParser#case_statement}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitCase_statement(CalculationParser.Case_statementContext ctx);
    /**
     * Visit a parse tree produced by {@link CalculationParser#when_statement}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitWhen_statement(CalculationParser.When_statementContext ctx);
    /**
     * Visit a parse tree produced by {@link CalculationParser#then_statement}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitThen_statement(CalculationParser.Then_statementContext ctx);
    /**
     * Visit a parse tree produced by {@link CalculationParser#identifier_statement}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitIdentifier_statement(CalculationParser.Identifier_statementContext ctx);
}
