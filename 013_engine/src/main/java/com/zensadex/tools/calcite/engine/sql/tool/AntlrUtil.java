/*
 * Turns a calculation expression string into a tree of Node objects. The generated lexer and
 * parser build a parse tree from the text, and CST2AST converts that tree into nodes. Both the
 * lexer and the parser report errors to ThrowingErrorListener.INSTANCE. parseWithCheck also runs
 * TypeChecker over the result before ToIrASTVisitor produces the tree it returns.
 */
package com.zensadex.tools.calcite.engine.sql.tool;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.visitor.ToIrASTVisitor;
import com.zensadex.tools.calcite.engine.ast.visitor.TypeChecker;
import com.zensadex.tools.calcite.engine.exception.ThrowingErrorListener;
import com.zensadex.tools.calcite.engine.parser.CalculationLexer;
import com.zensadex.tools.calcite.engine.parser.CalculationParser;
import com.zensadex.tools.calcite.engine.parser.Position;
import com.zensadex.tools.calcite.engine.sql.SqlQueryContext;

import java.io.IOException;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CodePointCharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;

public class AntlrUtil {

    public static Node parse(String input, SqlQueryContext sqlQueryContext) throws IOException {
        CodePointCharStream charStream = CharStreams.fromString(input);

        // 创建词法分析器
        CalculationLexer lexer = new CalculationLexer(charStream);
        lexer.addErrorListener(ThrowingErrorListener.INSTANCE);
        // 创建 词 流
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        // fill() pulls every token from the lexer before the parser is created, so lexer errors
        // are reported here, before any parsing starts.
        tokens.fill();
        // 创建语法解析器
        CalculationParser parser = new CalculationParser(tokens);
        // 根据错误直接退出
        parser.addErrorListener(ThrowingErrorListener.INSTANCE);
        // 具体语法分析
        ParseTree cst = parser.statement();
        // 返回结果
        return new CST2AST(sqlQueryContext)
                .visit(cst);
    }

    public static Node parseWithCheck(String input, SqlQueryContext sqlQueryContext) throws IOException {
        Node ast = parse(input, sqlQueryContext);
        // The checker's return value is ignored, and it visits the tree before the tree is handed
        // to ToIrASTVisitor.
        new TypeChecker(sqlQueryContext)
                .visit(ast);
        return new ToIrASTVisitor().visit(ast);
    }

    public static Position position(Token token) {
        // Column is ANTLR's zero-based offset within the line and line is its one-based line
        // number. Length is the inclusive index span, so a token spanning indexes 4 to 6 gives
        // length 3.
        return new Position(token.getCharPositionInLine(), token.getLine(), token.getStopIndex() - token.getStartIndex() + 1);
    }
}
