/*
 * Implements SqlParser on top of JSqlParser's CCJSqlParserUtil. Parse, rewrite, format and
 * validation each parse the text and render the tree back with toString, wrapping
 * JSQLParserException in SqlParseException. parseDsl is the larger path: a regex screen admits
 * only text that looks like a SELECT, then the first plain select of the tree is walked twice.
 * extractFieldAliases fills the field list and a qualifier-to-fields map, and extractTableNames
 * collects FROM and JOIN tables. A final pass attaches each table's fields by name or alias. All
 * working collections are local to parseDsl, and the instance has no fields of its own.
 */
package com.zensadex.tools.sqlparser.service.impl;

import com.zensadex.tools.sqlparser.dialect.SqlDialect;
import com.zensadex.tools.sqlparser.exception.SqlParseException;
import com.zensadex.tools.sqlparser.model.DslFieldInfo;
import com.zensadex.tools.sqlparser.model.DslParseResult;
import com.zensadex.tools.sqlparser.model.DslTableInfo;
import com.zensadex.tools.sqlparser.service.SqlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitor;
import net.sf.jsqlparser.statement.Statements;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubSelect;

/**
 * SqlParser接口的JSqlParser实现类
 * 使用单例模式确保每个线程只有一个实例
 * 这个类使用JSqlParser库来解析SQL语句
 */
public class JSqlParserImpl implements SqlParser {

    /**
     * 使用ThreadLocal缓存，确保每个线程只有一个实例
     */
    private static final ThreadLocal<JSqlParserImpl> CACHE =
            ThreadLocal.withInitial(JSqlParserImpl::new);

    // 预编译正则表达式，避免重复编译
    private static final Pattern SELECT_PATTERN = Pattern.compile(
            "^\\s*SELECT\\s+", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    /**
     * Like SELECT_PATTERN, this uses MULTILINE, so ^ matches at every line start. The text passes
     * the first check if any line starts with SELECT, and fails the second if any line starts with
     * one of these keywords followed by whitespace.
     */
    private static final Pattern NON_SELECT_PATTERN = Pattern.compile(
            "^\\s*(INSERT|UPDATE|DELETE|CREATE|ALTER|DROP|TRUNCATE|MERGE|EXECUTE|REPLACE|VALUES)\\s+", 
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    /**
     * 获取单例实例
     * @return SqlParser单例实例
     */
    public static SqlParser getInstance() {
        // Returns the object bound to the calling thread, creating it on that thread's first call,
        // so different threads get different objects.
        return CACHE.get();
    }

    @Override
    public net.sf.jsqlparser.statement.Statement parse(String sql) throws SqlParseException {
        try {
            return CCJSqlParserUtil.parse(sql);
        } catch (JSQLParserException e1) {
            throw new SqlParseException("SQL解析失败",e1);
        }
    }

    @Override
    public String rewrite(String sql) throws SqlParseException {
        Statement statement = parse(sql);
        // The result is the tree's own rendering, not the original spacing or layout.
        return statement.toString();
    }

    @Override
    public net.sf.jsqlparser.statement.Statement parse(String sql, SqlDialect dialect) throws SqlParseException {
        if (dialect != null) {
            // Only the dialect's preprocessSql runs before parsing. A null dialect parses the text
            // unchanged, exactly as parse(String) does.
            sql = dialect.preprocessSql(sql);
        }
        try {
            return CCJSqlParserUtil.parse(sql);
        } catch (JSQLParserException e1) {
            throw new SqlParseException("SQL解析失败",e1);
        }
    }

    @Override
    public String rewrite(String sql, SqlDialect dialect) throws SqlParseException {
        Statement statement = parse(sql, dialect);
        if (dialect != null) {
            // Whatever Statement the dialect returns is what gets rendered, so it has to be
            // non-null.
            statement = dialect.rewriteStatement(statement);
        }
        return statement.toString();
    }

    @Override
    public void visit(Statement statement, StatementVisitor visitor) throws SqlParseException {
        // Only the visitor is checked. The statement then dispatches to the visitor overload for
        // its own type.
        if (visitor == null) {
            throw new SqlParseException("Visitor不能为空");
        }
        statement.accept(visitor);
    }

    @Override
    public List<String> parseMultipleSql(String batchSql) throws SqlParseException {
        try {
            Statements statements = CCJSqlParserUtil.parseStatements(batchSql);
            List<String> results = new ArrayList<>();
            // Each string is one statement's rendering, kept in input order.
            for (Statement statement : statements.getStatements()) {
                results.add(statement.toString());
            }

            return results;
        } catch (JSQLParserException e1) {
            throw new SqlParseException("SQL解析失败",e1);
        }
    }

    @Override
    public String format(String sql) throws SqlParseException  {
        try {
            Statement statement = CCJSqlParserUtil.parse(sql);
            // Same parse-and-render as rewrite(String), so both return identical text for the same
            // input.
            return statement.toString();
        } catch (JSQLParserException e1) {
            throw new SqlParseException("SQL解析失败",e1);
        }
    }

    @Override
    public boolean isValidSql(String sql) throws SqlParseException {
        try {
            CCJSqlParserUtil.parse(sql);
            return true;
        } catch (JSQLParserException e) {
            // On failure this throws rather than returning false, keeping only the parser's
            // message, so a normal return always means valid.
            throw new SqlParseException(e.getMessage());
        }
    }

    @Override
    public DslParseResult parseDsl(String sql) throws SqlParseException {
        // Delegates with ignoreErrors false, so parse failures come back as a result with success
        // false rather than as an exception.
        return parseDsl(sql, false);
    }

    @Override
    public DslParseResult parseDsl(String sql, boolean ignoreErrors) throws SqlParseException {

        // 检查输入是否为有效的DSL查询
        if (!isValidDsl(sql)) {
            // This check sits outside the try below, so null, blank or non-SELECT-looking text
            // always throws, whatever ignoreErrors says.
            throw new SqlParseException("DSL查询仅支持Select语句");
        }

        // Any exception in this block, including parser errors and the non-Select
        // SqlParseException, is caught and turned into a result. That result has empty lists with
        // success false and the message, or success true when ignoreErrors is set.
        try {
            net.sf.jsqlparser.statement.Statement statement = CCJSqlParserUtil.parse(sql);
            List<DslFieldInfo> fields = new ArrayList<>();
            // Keys are column qualifiers, either table name or alias, with identifier quotes
            // removed.
            Map<String, List<DslFieldInfo>> tableColumns = new HashMap<>();
            // The LinkedHashSet keeps FROM-then-JOIN order and drops a repeat of the same name and
            // alias pair.
            Set<DslTableInfo> tables = new LinkedHashSet<>();

            // 仅支持Select语句
            if (!(statement instanceof Select select)) {
                throw new SqlParseException("DSL查询仅支持Select语句");
            }

            SelectBody selectBody = select.getSelectBody();

            if (selectBody instanceof PlainSelect plainSelect) {
                // 提取字段别名、注释和类型
                extractFieldAliases(plainSelect, fields, tableColumns);

                // 提取FROM表名
                extractTableNames(plainSelect, tables);
            } else if (selectBody instanceof SetOperationList setOperationList) {
                // 处理UNION/INTERSECT/EXCEPT操作
                if (!setOperationList.getSelects().isEmpty()) {
                    // 以第一个SELECT为准
                    SelectBody firstSelect = setOperationList.getSelects().get(0);
                    // Only the first branch of a UNION, INTERSECT or EXCEPT is read. If that
                    // branch is not a plain select, the result has empty lists and success true.
                    if (firstSelect instanceof PlainSelect plainSelect1) {
                        extractFieldAliases(plainSelect1, fields, tableColumns);
                        extractTableNames(plainSelect1, tables);
                    }
                }
            }

            // Field qualifiers may be a table name or an alias, so each table is looked up by name
            // first and by alias only when the name has no entry. Example: SELECT u.id FROM users
            // u stores id under "u"; the lookup by "users" finds nothing, so the alias lookup
            // attaches [id].
            tables.forEach(table -> {
                // 尝试从tableColumns获取，支持表名和别名两种匹配方式
                List<DslFieldInfo> dslFields = tableColumns.get(table.getName());
                if (dslFields == null) {
                    // Tables with no mapped fields get a fresh empty list rather than null.
                    dslFields = tableColumns.getOrDefault(table.getAlias(), new ArrayList<>());
                }
                table.setColumns(dslFields);
            });
            // The table set is copied into a list in insertion order, and errorMsg is an empty
            // string on success.
            return new DslParseResult(fields, new ArrayList<>(tables), true, "");
        } catch (Exception e) {
            // 根据参数决定是否忽略错误
            if (ignoreErrors) {
                // 忽略错误，返回空结果
                return new DslParseResult(new ArrayList<>(), new ArrayList<>(), true, "");
            } else {
                // 不忽略错误，返回错误结果
                return new DslParseResult(new ArrayList<>(), new ArrayList<>(), false, e.getMessage());
            }
        }

    }

    /**
     * 提取字段别名、注释和类型到新的Model类列表中
     *
     * @param plainSelect 普通Select体
     * @param fields      字段列表，用于存储字段的详细信息
     * @param tableColumns 用于建立表与字段的映射关系
     */
    private void extractFieldAliases(PlainSelect plainSelect, List<DslFieldInfo> fields, Map<String, List<DslFieldInfo>> tableColumns) {
        // Only SelectExpressionItem entries are handled; wildcard items such as * or t.* add no
        // fields.
        List<SelectItem> selectItems = plainSelect.getSelectItems();

        selectItems.forEach(item -> {
            if (item instanceof SelectExpressionItem) {
                SelectExpressionItem exprItem = (SelectExpressionItem) item;
                Expression expression = exprItem.getExpression();
                Alias alias = exprItem.getAlias();

                String fieldName;
                String aliasName;
                
                // 获取字段名和别名
                if (expression instanceof Column column) {
                    // A plain column uses its bare name without the qualifier. For example,
                    // u.user_name with no alias gives both name and alias user_name.
                    fieldName = column.getColumnName();
                    aliasName = alias != null ? alias.getName() : fieldName;
                } else {
                    // 非普通列的情况
                    fieldName = expression.toString();
                    // Other expressions use their full text as name and as default alias. For
                    // example, COUNT(*) with no alias gives COUNT(*) for both.
                    aliasName = alias != null ? alias.getName() : expression.toString();
                }

                // 获取字段表达式
                final String expressionStr = expression.toString();

                // 确定字段类型
                String fieldType = determineFieldType(expression);

                // 创建字段信息对象
                aliasName = cleanIdentifiers(aliasName);
                // Name and alias lose identifier quotes, while expression keeps the raw text, and
                // the cleaned alias also fills the comment slot. Example: `id` AS `uid` gives name
                // id, alias uid, expression `id`, comment uid.
                DslFieldInfo dslFieldInfo = new DslFieldInfo(
                        cleanIdentifiers(fieldName),
                        aliasName,
                        expressionStr,
                        fieldType,
                        aliasName
                );
                // Fields are appended in select-list order, whether or not a table is found for
                // them.
                fields.add(dslFieldInfo);

                // 处理表与字段的映射关系
                String tableName = determineTableForColumn(expression, plainSelect);
                // A field with no determinable table stays in the field list but is mapped to no
                // table; both branches otherwise append to the qualifier's list.
                if (tableName != null && tableColumns.containsKey(tableName)) {
                    tableColumns.get(tableName).add(dslFieldInfo);
                } else if (tableName != null) {
                    tableColumns.computeIfAbsent(tableName, k -> new ArrayList<>()).add(dslFieldInfo);
                }
            }
        });
    }

    /**
     * 确定字段类型
     *
     * @param expression 字段表达式
     * @return 字段类型字符串
     */
    private String determineFieldType(Expression expression) {
        // Cases are tested in order, and a null expression also falls to EXPRESSION. For example,
        // UPPER(x) gives FUNCTION and a + 1 gives EXPRESSION.
        return switch (expression) {
            // 普通列
            case Column column -> "COLUMN";
            // 函数
            case Function function -> "FUNCTION";
            // 表达式列表
            case ExpressionList expressionList -> "EXPRESSION_LIST";
            // 其他表达式
            case null, default -> "EXPRESSION";
        };
    }

    /**
     * 提取FROM表名
     *
     * @param plainSelect 普通Select体
     * @param tableNames   表列表，用于存储表的详细信息
     */
    private void extractTableNames(PlainSelect plainSelect, Set<DslTableInfo> tableNames) {
        // 从FROM中提取表名
        FromItem fromItem = plainSelect.getFromItem();
        // The main FROM item is added before the joins, so it comes first in the set.
        extractTableNameFromFromItem(fromItem, tableNames);

        // A select without joins has a null join list, which ends the walk here.
        if(plainSelect.getJoins() == null) {
            return;
        }
        for (Join join : plainSelect.getJoins()) {
            FromItem rightItem = join.getRightItem();
            extractTableNameFromFromItem(rightItem, tableNames);
        }
    }

    /**
     * 从FromItem中提取表名
     *
     * @param fromItem FROM项
     * @param tableNames 用于存储表名的列表
     */
    private void extractTableNameFromFromItem(FromItem fromItem, Set<DslTableInfo> tableNames) {
        if (fromItem instanceof Table) {
            Table table = (Table) fromItem;
            Alias alias = table.getAlias();
            // A table without an alias uses its own name as alias. For example, FROM `orders` o
            // gives ("orders","o"), and FROM orders gives ("orders","orders").
            tableNames.add(new DslTableInfo(cleanIdentifiers(table.getName()), cleanIdentifiers(alias != null ? alias.getName() : table.getName())));
        } else if (fromItem instanceof SubSelect) {
            // 处理子查询
            SubSelect subSelect = (SubSelect) fromItem;
            // Only aliased subqueries with a plain select body are recorded, with the alias as
            // both name and alias. Unaliased subqueries, set-operation subqueries and other FROM
            // item kinds add nothing.
            if (subSelect.getSelectBody() instanceof PlainSelect) {
                // 对于子查询，使用别名作为表名
                Alias alias = subSelect.getAlias();
                if (alias != null) {
                    String name = cleanIdentifiers(alias.getName());
                    tableNames.add(new DslTableInfo(name, name));
                }
            }
        }


    }

    /**
     * 确定表达式所属的表
     *
     * @param expression 字段表达式
     * @param plainSelect 普通Select体
     * @return 表名
     */
    private String determineTableForColumn(Expression expression, PlainSelect plainSelect) {
        if (expression instanceof Column) {
            Column column = (Column) expression;

            // 如果字段带有表限定（表名或别名），直接返回该限定名
            Table table = column.getTable();
            // A qualified column yields its qualifier as written, which may be a table name or an
            // alias; a schema part is not included.
            if (table != null) {
                // Returns the qualifier, alias or name, with identifier quotes removed.
                return cleanIdentifiers(table.getName());
            }

            // 如果没有表限定，尝试从FROM中推断
            FromItem fromItem = plainSelect.getFromItem();
            if (fromItem instanceof Table) {
                Table fromTable = (Table) fromItem;
                // Unqualified columns are credited to the main FROM table by its name, even when
                // joins are present.
                return cleanIdentifiers(fromTable.getName());
            }

            // 返回null，表示无法确定具体表
            return null;
        }

        // Non-column expressions never map to a table, even when they reference columns.
        return null;
    }

    /**
     * 验证输入是否为有效的DSL查询
     *
     * @param sql 输入的SQL语句
     * @return 是否有效
     */
    private boolean isValidDsl(String sql) {
        // Null or whitespace-only input is rejected before any pattern is tried.
        if (sql == null || sql.trim().isEmpty()) {
            return false;
        }

        // 检查是否为有效的Select语句格式
        return isLikelySelectStatement(sql);
    }


    /**
     * 初步判断输入是否可能是一个SELECT语句
     *
     * @param sql 输入的SQL语句
     * @return 是否可能是SELECT语句
     */
    private boolean isLikelySelectStatement(String sql) {
        // 1. 检查是否以SELECT开头（支持前导空格和换行）

        if (SELECT_PATTERN.matcher(sql).find()) {
            // 2. 排除常见的非SELECT语句关键词
                return !NON_SELECT_PATTERN.matcher(sql).find();
        }
        // Text with no line starting with SELECT is rejected, e.g. a single-line WITH t AS (...)
        // SELECT ... or (SELECT 1).
        return false;
    }

    // 去除反引号、方括号和双引号包裹的标识符引用
    private String cleanIdentifiers(String identity) {
       if(identity == null) {
           return null;
       }
        // Each pass unwraps the shortest quoted run, so every pair in the string is stripped, e.g.
        // `a`.`b` becomes a.b and [dbo] becomes dbo. Unpaired quote characters stay in place.
        return identity.replaceAll("`(.*?)`", "$1")
                .replaceAll("\\[(.*?)]", "$1")
                .replaceAll("\"(.*?)\"", "$1");
    }
}
