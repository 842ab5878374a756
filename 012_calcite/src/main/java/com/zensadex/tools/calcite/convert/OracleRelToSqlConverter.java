/*
 * Extends Calcite's RelToSqlConverter and changes only Sort: when the dialect lacks OFFSET/FETCH,
 * the sorted query is wrapped twice, the inner SELECT numbering rows with ROWNUM and capping them
 * at offset + fetch, the outer SELECT skipping the first offset rows by the PAGE_RN alias. Every
 * other node uses the inherited conversion.
 */
package com.zensadex.tools.calcite.convert;

import java.util.List;

import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.rel2sql.RelToSqlConverter;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.sql.SqlDialect;
import org.apache.calcite.sql.SqlFunction;
import org.apache.calcite.sql.SqlFunctionCategory;
import org.apache.calcite.sql.SqlIdentifier;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlLiteral;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.SqlNodeList;
import org.apache.calcite.sql.SqlSelect;
import org.apache.calcite.sql.SqlSyntax;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.sql.parser.SqlParserPos;
import org.apache.calcite.sql.type.OperandTypes;
import org.apache.calcite.sql.type.ReturnTypes;

/**
 * Oracle 的关系表达式转 SQL：方言不支持 OFFSET/FETCH（Oracle 12 之前）时按 ROWNUM 分页
 */
public class OracleRelToSqlConverter extends RelToSqlConverter {

    private static final SqlParserPos POS = SqlParserPos.ZERO;

    /**
     * Oracle 的 ROWNUM 伪列，按关键字输出、不加引号
     */
    private static final SqlFunction ROWNUM = new SqlFunction("ROWNUM", SqlKind.OTHER_FUNCTION, ReturnTypes.BIGINT,
            null, OperandTypes.NILADIC, SqlFunctionCategory.SYSTEM) {
        @Override
        public SqlSyntax getSyntax() {
            // FUNCTION_ID makes the unparser print the bare name, giving ROWNUM rather than
            // ROWNUM().
            return SqlSyntax.FUNCTION_ID;
        }
    };

    public OracleRelToSqlConverter(SqlDialect dialect) {
        super(dialect);
    }

    /**
     * 生成 SELECT 列 FROM (SELECT PAGE_T.*, ROWNUM AS PAGE_RN FROM (排序查询) PAGE_T WHERE ROWNUM &lt;= offset+fetch)
     * WHERE PAGE_RN &gt; offset
     */
    @Override
    public Result visit(Sort e) {
        // && binds tighter than ||, so a dialect with OFFSET/FETCH always takes the default path,
        // as does a Sort with neither clause.
        if (e.offset == null && e.fetch == null || dialect.supportsOffsetFetch()) {
            return super.visit(e);
        }
        // 没有排序字段时直接取输入，否则保留 ORDER BY、去掉 OFFSET/FETCH
        Result sorted = e.getCollation().getFieldCollations().isEmpty() ? visitInput(e, 0)
                : super.visit(e.copy(e.getTraitSet(), e.getInput(), e.getCollation(), null, null));
        // offset and fetch must be literals here, since RexLiteral.intValue reads them; a missing
        // offset counts as 0.
        int offset = e.offset == null ? 0 : RexLiteral.intValue(e.offset);

        SqlNode rowNum = ROWNUM.createCall(POS);
        // ROWNUM is aliased PAGE_RN so the outer query filters on a fixed number; ROWNUM itself in
        // the outer WHERE would be renumbered there and ROWNUM > 20 would match no row.
        SqlNodeList pageColumns = SqlNodeList.of(
                SqlIdentifier.star(List.of("PAGE_T", ""), POS, List.of(POS, POS)),
                SqlStdOperatorTable.AS.createCall(POS, rowNum, new SqlIdentifier("PAGE_RN", POS)));
        // Example: offset 20, fetch 10 gives ROWNUM <= 30 here and PAGE_RN > 20 outside, rows 21
        // to 30; with only an offset this WHERE is null.
        SqlNode pageWhere = e.fetch == null ? null : SqlStdOperatorTable.LESS_THAN_OR_EQUAL.createCall(POS, rowNum,
                SqlLiteral.createExactNumeric(String.valueOf(offset + RexLiteral.intValue(e.fetch)), POS));
        // The sorted query sits in a subquery because ROWNUM is assigned before ORDER BY in the
        // same SELECT.
        SqlSelect page = new SqlSelect(POS, null, pageColumns,
                SqlStdOperatorTable.AS.createCall(POS, sorted.asSelect(), new SqlIdentifier("PAGE_T", POS)),
                pageWhere, null, null, null, null, null, null, null, null);

        SqlNodeList columns = new SqlNodeList(POS);
        // Listing the sort's own field names keeps PAGE_RN out of the result.
        e.getRowType().getFieldNames().forEach(name -> columns.add(new SqlIdentifier(name, POS)));
        SqlSelect select = new SqlSelect(POS, null, columns, page,
                SqlStdOperatorTable.GREATER_THAN.createCall(POS, new SqlIdentifier("PAGE_RN", POS),
                        SqlLiteral.createExactNumeric(String.valueOf(offset), POS)),
                null, null, null, null, null, null, null, null);
        // Marking OFFSET and FETCH as used makes a parent node wrap this select rather than add
        // clauses to it.
        return result(select, List.of(Clause.OFFSET, Clause.FETCH), e, null);
    }
}
