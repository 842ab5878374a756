/*
 * Declares one method per source function name; each receives the parsed CallNode and returns the
 * Node that replaces it. The methods span comparison forms, math, text, date-time, null handling,
 * type conversion and a few aggregates. H2Transformer's overrides show that an implementation may
 * rebuild the call, rename it in place or return it unchanged.
 */
package com.zensadex.tools.calcite.engine.sql.transformer;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.CallNode;

public interface ITransformer {

    /**
     * IN and the six methods after it receive operator-style forms such as NOT IN and BETWEEN in
     * the same CallNode shape as ordinary functions.
     */
    Node IN(CallNode ast);

    Node NOTIN(CallNode ast);

    Node LIKE(CallNode ast);

    Node NOTLIKE(CallNode ast);

    Node BETWEEN(CallNode ast);

    Node NOTBETWEEN(CallNode ast);

    Node NOTNULL(CallNode ast);

    // ROUND(1.234, 2)
    Node ROUND(CallNode ast);

    Node PI(CallNode ast);

    Node LOG(CallNode ast);

    // DIV(10, 3)
    Node DIV(CallNode ast);

    // countd(=countdistinct)
    Node COUNTD(CallNode ast);

    // 文本操作
    Node LEN(CallNode ast);

    Node CONCAT(CallNode ast);

    Node LEFT(CallNode ast);

    Node RIGHT(CallNode ast);

    Node SUBSTR(CallNode ast);

    Node REPLACE(CallNode ast);

    Node CONTAINS(CallNode ast);

    Node STARTSWITH(CallNode ast);

    Node ENDSWITH(CallNode ast);

    Node SPACE(CallNode ast);

    Node SPLIT(CallNode ast);

    Node ASCII(CallNode ast);

    Node CHAR(CallNode ast);

    // 日期时间
    Node TODAY(CallNode ast);

    Node NOW(CallNode ast);

    Node DATEFORMAT(CallNode ast);

    Node DATEPART(CallNode ast);

    Node YEAR(CallNode ast);

    Node MONTH(CallNode ast);

    Node DAY(CallNode ast);

    Node DATEADD(CallNode ast);

    Node DATEDIFF(CallNode ast);

    Node DATEPARSE(CallNode ast);

    Node WEEKDAY(CallNode ast);

    Node DAYOFYEAR(CallNode ast);

    Node WEEKOFMONTH(CallNode ast);

    Node CONSTDATE(CallNode ast);

    // 空值
    Node IFNULL(CallNode ast);

    Node IIF(CallNode ast);

    Node ISDATE(CallNode ast);

    Node ISNULL(CallNode ast);

    Node ZN(CallNode ast);

    // 类型转换
    // 数値→文字列
    Node STR(CallNode ast);

    // 文本转整数
    Node INT(CallNode ast);

    // 文本转浮点数
    Node FLOAT(CallNode ast);

    // 文本转日期
    Node DATE(CallNode ast);

    // 文本转年月日时分秒
    Node DATETIME(CallNode ast);

    // 其他
    Node EXP(CallNode ast);

    Node SUM(CallNode ast);

    Node POWER(CallNode ast);
}
