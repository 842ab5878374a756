/*
 * Produces TDengine SQL fragments: backtick-quoted identifiers, aliased and optionally
 * schema-qualified table clauses, and AND-joined ON conditions. It also emulates a full outer join
 * as a LEFT JOIN onto the UNION of a left-join subquery and a right-join subquery.
 * genFullJoinClause builds that emulation from buildTableClause, buildJoinCondition and
 * handleFullJoinFields. It expects its unionAlias to be already quoted, as genFullJoinAlias
 * returns it.
 */
package com.zensadex.jdbc.plugin.tdengine.dialect;

import com.zensadex.jdbc.plugin.common.model.sql.JoinRelationship;
import com.zensadex.jdbc.plugin.common.model.sql.QuotedField;
import com.zensadex.jdbc.plugin.common.model.sql.TableMeta;
import com.zensadex.jdbc.plugin.core.api.SqlDialectService;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TdEngineDialectServiceImpl implements SqlDialectService {


    // 处理全关联字段逻辑（源表和目标表之外的表字段以NULL补齐，结果去重并保持顺序）
    @Override
    public Set<String> handleFullJoinFields(String srcTableId, String tgtTableId,
                                            Map<String, Set<QuotedField>> tableFields) {
        // The map is streamed twice, so source and target fields (as their select clauses) always
        // come before every other table's fields, which appear as NULL under their alias; within
        // each group the order follows map iteration. Example: src a, tgt b, and tables a, b and
        // c, where c holds a field aliased z, gives a's and b's clauses and then "NULL as z". The
        // LinkedHashSet drops repeated strings and keeps the first.
        return Stream.concat(
                        tableFields.entrySet().stream()
                                .filter(e -> srcTableId.equals(e.getKey()) || tgtTableId.equals(e.getKey()))
                                .flatMap(e -> e.getValue().stream().map(QuotedField::getClause)),
                        tableFields.entrySet().stream()
                                .filter(e -> !srcTableId.equals(e.getKey()) && !tgtTableId.equals(e.getKey()))
                                .flatMap(e -> e.getValue().stream()
                                        .map(f -> String.format("NULL as %s", f.getAlias())))
                )
                .collect(Collectors.toCollection(LinkedHashSet::new));

    }

    /**
     * 生成左关联右关联的完整关联Clause（即子查询union拼接完整的SQL）
     * <p>最终生成如下形式SQL</p>
     * <p>LEFT JOIN ((SELECT 字段列表 FROM a LEFT JOIN b ON a.关联字段 = b.关联字段) UNION (SELECT 字段列表 FROM a RIGHT JOIN b ON a.关联字段 = b.关联字段)) AS 中间表名 ON a.关联字段 = 中间表名.关联字段</p>
     *
     * @param prevTable         前一张表别名
     * @param unionAlias        右关联被转换的左关联表关联用的别名 例子中 "中间表名 "
     * @param relationship      关联关系
     * @param source            源表
     * @param target            目标表
     * @param tableSelectFieldsMap    所有涉及到的表字段
     * @return 完整可用的全关联Clause
     */
    @Override
    public String genFullJoinClause(String prevTable,
                                    String unionAlias,
                                    JoinRelationship relationship,
                                    TableMeta source,
                                    TableMeta target,
                                    Map<String, Set<QuotedField>> tableSelectFieldsMap) {
        String sourceTable = buildTableClause(source);
        String targetTable = buildTableClause(target);

        String leftJoinCondition = buildJoinCondition(relationship, source, target);
        // 外层左关联的 ON 条件，如 a.id = 中间表名.id（两侧均使用源表关联字段）
        String unionJoinCondition = relationship.getJoinFields().stream()
                .map(f -> String.format("%s.%s %s %s.%s",
                        quoteIdentifier(source.getTableAlias()), quoteIdentifier(f.getSrcTableField()),
                        f.getOperator(), unionAlias, quoteIdentifier(f.getSrcTableField())))
                .collect(Collectors.joining(" AND "));

        // Both UNION halves select this same list so their columns line up; tables other than
        // source and target contribute only NULL columns.
        Set<String> fullJoinFields = handleFullJoinFields(source.getTableId(), target.getTableId(), tableSelectFieldsMap);

        // Example: source `t1` AS `a`, target `t2` AS `b`, one join field id = id and alias
        // `t1_union_xxxxxxxx` give LEFT JOIN ((SELECT … FROM `t1` AS `a` LEFT JOIN `t2` AS `b` ON
        // `a`.`id` = `b`.`id`) UNION (SELECT … RIGHT JOIN … with the same ON)) AS
        // `t1_union_xxxxxxxx` ON `a`.`id` = `t1_union_xxxxxxxx`.`id`.
        return String.format(
                "LEFT JOIN ((SELECT %s FROM %s LEFT JOIN %s ON %s) UNION (SELECT %s FROM %s RIGHT JOIN %s ON %s)) AS %s ON %s",
                String.join(", ", fullJoinFields), sourceTable, targetTable, leftJoinCondition,
                String.join(", ", fullJoinFields), sourceTable, targetTable, leftJoinCondition,
                unionAlias, unionJoinCondition);
    }

    @Override
    public String genFullJoinAlias(String tableName) {
        // Takes the first 8 characters of a random UUID (its first hex group) so repeated full
        // joins of the same table get distinct aliases; the returned alias is already quoted.
        return quoteIdentifier(tableName + "_union_" + UUID.randomUUID().toString().substring(0, 8));
    }

    @Override
    public String quoteIdentifier(String identifier) {
        return "`" + identifier + "`";
    }

    @Override
    public String defaultSchema() {
        // Returned as plain text, not passed through quoteIdentifier.
        return "power";
    }

    @Override
    public String buildTableClause(TableMeta table) {
        // A null or empty schema gives an unqualified clause such as `meters` AS `m`; otherwise
        // the clause becomes `power`.`meters` AS `m`.
        if (table.getSchemaName() == null || table.getSchemaName().isEmpty()) {
            return String.format("%s AS %s", quoteIdentifier(table.getTableName()), quoteIdentifier(table.getTableAlias()));
        } else {
            return String.format("%s.%s AS %s", quoteIdentifier(table.getSchemaName()), quoteIdentifier(table.getTableName()),
                    quoteIdentifier(table.getTableAlias()));
        }
    }

    @Override
    public String buildJoinCondition(JoinRelationship relationship, TableMeta source, TableMeta target) {
        // Builds one comparison per join field, using that field's own operator, and joins them
        // with AND; an empty join field list yields an empty string.
        return relationship.getJoinFields().stream()
                .map(f -> String.format("%s.%s %s %s.%s",
                        quoteIdentifier(source.getTableAlias()), quoteIdentifier(f.getSrcTableField()),
                        f.getOperator(), quoteIdentifier(target.getTableAlias()), quoteIdentifier(f.getTgtTableField())))
                .collect(Collectors.joining(" AND "));
    }

}
