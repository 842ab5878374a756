/*
 * Produces Doris SQL fragments: backtick-quoted identifiers, table clauses, join conditions, and a
 * FULL JOIN emulated by a LEFT JOIN and a RIGHT JOIN combined with UNION. genFullJoinClause builds
 * both arms from buildTableClause and buildJoinCondition. It uses handleFullJoinFields so that
 * both SELECT lists match in columns and order. The union is attached to the preceding query as a
 * derived table named by prevAliasName, and genFullJoinAlias can supply a unique name for it.
 */
package com.zensadex.jdbc.plugin.doris.dialect;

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

public class DorisDialectServiceImpl implements SqlDialectService {

    @Override
    public Set<String> handleFullJoinFields(String sourceTableId, String targetTableId, Map<String, Set<QuotedField>> tableSelectFieldsMap) {
        // Source and target fields keep their select clauses; LinkedHashSet keeps the map's
        // iteration order and drops repeated clauses.
        Set<String> sourceFields = tableSelectFieldsMap.entrySet().stream()
                .filter(entry -> sourceTableId.equals(entry.getKey()) || targetTableId.equals(entry.getKey()))
                .flatMap(entry -> entry.getValue().stream())
                .map(field -> field.getClause())
                .collect(Collectors.toCollection(LinkedHashSet::new));
        // Fields of every other table become NULL placeholders under their alias, so those columns
        // still appear in the list; for example, alias amt gives "NULL as amt".
        Set<String> otherFields = tableSelectFieldsMap.entrySet().stream()
                .filter(entry -> !sourceTableId.equals(entry.getKey()) && !targetTableId.equals(entry.getKey()))
                .flatMap(entry -> entry.getValue().stream())
                .map(f -> String.format("NULL as %s", f.getAlias()))
                .collect(Collectors.toCollection(LinkedHashSet::new));
        return Stream.concat(sourceFields.stream(), otherFields.stream()).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public String genFullJoinClause(String previousTableName,
                                    String prevAliasName,
                                    JoinRelationship relationship,
                                    TableMeta sourceTable,
                                    TableMeta targetTable,
                                    Map<String, Set<QuotedField>> tableSelectFieldsMap) {

        String sourceTableClause = buildTableClause(sourceTable);
        String targetTableClause = buildTableClause(targetTable);
        String joinCondition = buildJoinCondition(relationship, sourceTable, targetTable);
        // Links the derived table back through each join field's source column on both sides, so
        // alias o, field id, operator = and prevAliasName u give "`o`.`id` = u.`id`", with several
        // fields joined by AND.
        String onCondition = relationship
                .getJoinFields().
                stream()
                .map(field -> String.format("%s.%s %s %s.%s",
                        quoteIdentifier(sourceTable.getTableAlias()), quoteIdentifier(field.getSrcTableField()), field.getOperator(),
                        prevAliasName, quoteIdentifier(field.getSrcTableField())))
                .collect(Collectors.joining(" AND "));
        Set<String> leftJoinFields = handleFullJoinFields(sourceTable.getTableId(), targetTable.getTableId(), tableSelectFieldsMap);
        // UNION, not UNION ALL, removes duplicate rows, so a row matched in both arms appears
        // once; the same field list and join condition serve both SELECTs.
        return String.format("LEFT JOIN ((SELECT %s FROM %s LEFT JOIN %s ON %s) UNION (SELECT %s FROM %s RIGHT JOIN %s ON %s)) AS %s ON %s",
                String.join(", ", leftJoinFields),
                sourceTableClause,
                targetTableClause,
                joinCondition,
                String.join(", ", leftJoinFields),
                sourceTableClause,
                targetTableClause,
                joinCondition,
                prevAliasName,
                onCondition);
    }

    @Override
    public String genFullJoinAlias(String alias) {
        // The first 8 characters of a random UUID make the name differ per call; for example,
        // orders becomes `orders_union_` followed by 8 hex digits, all backtick-quoted.
        return quoteIdentifier(alias + "_union_" + UUID.randomUUID().toString().substring(0, 8));
    }

    @Override
    public String quoteIdentifier(String identifier) {
        // Embedded backticks are doubled so the name stays a single identifier, for example a`b
        // becomes `a``b`; a null identifier becomes `null` through String.valueOf.
        return "`" + String.valueOf(identifier).replace("`", "``") + "`";
    }

    @Override
    public String defaultSchema() {
        return "";
    }

    public String buildTableClause(TableMeta table) {
        // Gives schema.table AS alias with each part quoted, for example `db`.`t` AS `a`.
        return String.format("%s.%s AS %s",
                quoteIdentifier(table.getSchemaName()),
                quoteIdentifier(table.getTableName()),
                quoteIdentifier(table.getTableAlias()));
    }

    public String buildJoinCondition(JoinRelationship relationship, TableMeta sourceTable, TableMeta targetTable) {
        // Each join field gives "srcAlias.srcField op tgtAlias.tgtField" and the fields are joined
        // with AND; an empty field list yields an empty string.
        return relationship.getJoinFields().stream()
                .map(field -> String.format("%s.%s %s %s.%s",
                        quoteIdentifier(sourceTable.getTableAlias()),
                        quoteIdentifier(field.getSrcTableField()),
                        field.getOperator(),
                        quoteIdentifier(targetTable.getTableAlias()),
                        quoteIdentifier(field.getTgtTableField())))
                .collect(Collectors.joining(" AND "));
    }
}
