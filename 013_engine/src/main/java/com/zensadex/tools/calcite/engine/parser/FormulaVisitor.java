package com.zensadex.tools.calcite.engine.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link FormulaParser}.
 *
 * @param <T> The return type of the visit operation. Use
 * {@link Void} for operations with no return type.
 */
public interface FormulaVisitor<T> extends ParseTreeVisitor<T> {

	/**
	 * Visit a parse tree produced by {@link FormulaParser#formula}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitFormula(FormulaParser.FormulaContext ctx);
	

	/**
	 * Visit a parse tree produced by {@link FormulaParser#expression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitExpression(FormulaParser.ExpressionContext ctx);

	/**
	 * Visit a parse tree produced by {@link FormulaParser#logicalExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitLogicalExpression(FormulaParser.LogicalExpressionContext ctx);

	/**
	 * Visit a parse tree produced by {@link FormulaParser#equalityExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitEqualityExpression(FormulaParser.EqualityExpressionContext ctx);

	/**
	 * Visit a parse tree produced by {@link FormulaParser#relationalExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitRelationalExpression(FormulaParser.RelationalExpressionContext ctx);

	/**
	 * Visit a parse tree produced by {@link FormulaParser#additiveExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitAdditiveExpression(FormulaParser.AdditiveExpressionContext ctx);

	/**
	 * Visit a parse tree produced by {@link FormulaParser#multiplicativeExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitMultiplicativeExpression(FormulaParser.MultiplicativeExpressionContext ctx);

	/**
	 * Visit a parse tree produced by {@link FormulaParser#unaryExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitUnaryExpression(FormulaParser.UnaryExpressionContext ctx);

	/**
	 * Visit a parse tree produced by {@link FormulaParser#primaryExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitPrimaryExpression(FormulaParser.PrimaryExpressionContext ctx);

	/**
	 * Visit a parse tree produced by {@link FormulaParser#functionCall}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitFunctionCall(FormulaParser.FunctionCallContext ctx);

	/**
	 * Visit a parse tree produced by {@link FormulaParser#functionName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitFunctionName(FormulaParser.FunctionNameContext ctx);

	/**
	 * Visit a parse tree produced by {@link FormulaParser#literal}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitLiteral(FormulaParser.LiteralContext ctx);
}
