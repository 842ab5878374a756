package com.zensadex.tools.calcite.engine.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link FormulaParser}.
 */
public interface FormulaListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by {@link FormulaParser#formula}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterFormula(FormulaParser.FormulaContext ctx);

	/**
	 * Exit a parse tree produced by {@link FormulaParser#formula}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitFormula(FormulaParser.FormulaContext ctx);


	/**
	 * Enter a parse tree produced by {@link FormulaParser#expression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterExpression(FormulaParser.ExpressionContext ctx);

	/**
	 * Exit a parse tree produced by {@link FormulaParser#expression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitExpression(FormulaParser.ExpressionContext ctx);

	/**
	 * Enter a parse tree produced by {@link FormulaParser#logicalExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterLogicalExpression(FormulaParser.LogicalExpressionContext ctx);

	/**
	 * Exit a parse tree produced by {@link FormulaParser#logicalExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitLogicalExpression(FormulaParser.LogicalExpressionContext ctx);

	/**
	 * Enter a parse tree produced by {@link FormulaParser#equalityExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterEqualityExpression(FormulaParser.EqualityExpressionContext ctx);

	/**
	 * Exit a parse tree produced by {@link FormulaParser#equalityExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitEqualityExpression(FormulaParser.EqualityExpressionContext ctx);

	/**
	 * Enter a parse tree produced by {@link FormulaParser#relationalExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterRelationalExpression(FormulaParser.RelationalExpressionContext ctx);

	/**
	 * Exit a parse tree produced by {@link FormulaParser#relationalExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitRelationalExpression(FormulaParser.RelationalExpressionContext ctx);

	/**
	 * Enter a parse tree produced by {@link FormulaParser#additiveExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterAdditiveExpression(FormulaParser.AdditiveExpressionContext ctx);

	/**
	 * Exit a parse tree produced by {@link FormulaParser#additiveExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitAdditiveExpression(FormulaParser.AdditiveExpressionContext ctx);

	/**
	 * Enter a parse tree produced by {@link FormulaParser#multiplicativeExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterMultiplicativeExpression(FormulaParser.MultiplicativeExpressionContext ctx);

	/**
	 * Exit a parse tree produced by {@link FormulaParser#multiplicativeExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitMultiplicativeExpression(FormulaParser.MultiplicativeExpressionContext ctx);

	/**
	 * Enter a parse tree produced by {@link FormulaParser#unaryExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterUnaryExpression(FormulaParser.UnaryExpressionContext ctx);

	/**
	 * Exit a parse tree produced by {@link FormulaParser#unaryExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitUnaryExpression(FormulaParser.UnaryExpressionContext ctx);

	/**
	 * Enter a parse tree produced by {@link FormulaParser#primaryExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterPrimaryExpression(FormulaParser.PrimaryExpressionContext ctx);

	/**
	 * Exit a parse tree produced by {@link FormulaParser#primaryExpression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitPrimaryExpression(FormulaParser.PrimaryExpressionContext ctx);

	/**
	 * Enter a parse tree produced by {@link FormulaParser#functionCall}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterFunctionCall(FormulaParser.FunctionCallContext ctx);

	/**
	 * Exit a parse tree produced by {@link FormulaParser#functionCall}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitFunctionCall(FormulaParser.FunctionCallContext ctx);

	/**
	 * Enter a parse tree produced by {@link FormulaParser#functionName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterFunctionName(FormulaParser.FunctionNameContext ctx);

	/**
	 * Exit a parse tree produced by {@link FormulaParser#functionName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitFunctionName(FormulaParser.FunctionNameContext ctx);

	/**
	 * Enter a parse tree produced by {@link FormulaParser#literal}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterLiteral(FormulaParser.LiteralContext ctx);

	/**
	 * Exit a parse tree produced by {@link FormulaParser#literal}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitLiteral(FormulaParser.LiteralContext ctx);
}
