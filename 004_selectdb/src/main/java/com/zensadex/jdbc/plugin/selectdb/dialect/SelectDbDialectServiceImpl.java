/*
 * Generates SelectDB SQL fragments with backtick-quoted identifiers: table clauses, ANDed join
 * conditions and a full outer join built from two outer joins. genFullJoinClause combines
 * buildTableClause, buildJoinCondition and handleFullJoinFields into a derived table that UNIONs a
 * LEFT JOIN and a RIGHT JOIN of source and target. That derived table is then left-joined under an
 * alias such as the one genFullJoinAlias makes.
 */
package com.zensadex.jdbc.plugin.selectdb.dialect;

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

public class SelectDbDialectServiceImpl implements SqlDialectService {

    @Override
    public Set<String> handleFullJoinFields(String srcTableId, String tgtTableId, Map<String, Set<QuotedField>> tableFields) {
        // Source and target columns use their own clauses; every other table's columns become NULL
        // under the same alias, so both UNION halves list the same column names. Source and target
        // entries come first; the LinkedHashSet drops repeated strings but keeps first-seen order.
        return Stream.concat(
                tableFields.entrySet().stream()
                        .filter(e -> srcTableId.equals(e.getKey()) || tgtTableId.equals(e.getKey()))
                        .flatMap(e -> e.getValue().stream().map(QuotedField::getClause)),

                tableFields.entrySet().stream()
                        .filter(e -> !srcTableId.equals(e.getKey()) && !tgtTableId.equals(e.getKey()))
                        .flatMap(e -> e.getValue().stream().map(f -> String.format("NULL as %s", f.getAlias())))
        ).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public String genFullJoinClause(
            String prevTable,
            String unionAlias,
            JoinRelationship relationship,
            TableMeta source,
            TableMeta target,
            Map<String, Set<QuotedField>> tableSelectFieldsMap
    ) {
        String sourceClause = buildTableClause(source);
        String targetClause = buildTableClause(target);
        String joinCondition = buildJoinCondition(relationship, source, target);

        // Links the derived table back to the outer query by comparing each source-alias column
        // with the same-named union column, e.g. `a`.`id` = `t_union_1a2b3c4d`.`id`; unionAlias is
        // inserted as given, so it must already be quoted.
        String unionConditions = relationship.getJoinFields().stream()
                .map(f -> String.format("%s.%s %s %s.%s",
                        quoteIdentifier(source.getTableAlias()),
                        quoteIdentifier(f.getSrcTableField()),
                        f.getOperator(),
                        unionAlias,
                        quoteIdentifier(f.getSrcTableField())))
                .collect(Collectors.joining(" AND "));

        Set<String> fullJoinFields = handleFullJoinFields(source.getTableId(), target.getTableId(), tableSelectFieldsMap);
        // UNION rather than UNION ALL removes duplicate rows, so a pair matched by both the LEFT
        // and the RIGHT join appears once.
        return String.format(
                "LEFT JOIN ((SELECT %s FROM %s LEFT JOIN %s ON %s) UNION (SELECT %s FROM %s RIGHT JOIN %s ON %s)) AS %s ON %s",
                String.join(", ", fullJoinFields),
                sourceClause,
                targetClause,
                joinCondition,
                String.join(", ", fullJoinFields),
                sourceClause,
                targetClause,
                joinCondition,
                unionAlias,
                unionConditions
        );
    }

    @Override
    public String genFullJoinAlias(String tableName) {
        // The random eight-character suffix keeps aliases distinct when the same table is
        // full-joined more than once.
        return quoteIdentifier(tableName + "_union_" + UUID.randomUUID().toString().substring(0, 8));
    }

    @Override
    public String quoteIdentifier(String identifier) {
        // Embedded backticks are doubled, e.g. a`b becomes `a``b`; a null identifier is
        // concatenated as the text null inside backticks.
        String escaped = identifier == null ? null : identifier.replace("`", "``");
        return "`"+escaped+"`";
    }

    @Override
    public String defaultSchema() {
        return "";
    }

    @Override
    public String buildTableClause(TableMeta table) {
        return String.format("%s.%s AS %s",
                quoteIdentifier(table.getSchemaName()),
                quoteIdentifier(table.getTableName()),
                quoteIdentifier(table.getTableAlias()));
    }

    @Override
    public String buildJoinCondition(JoinRelationship relationship, TableMeta source, TableMeta target) {
        // Each join field becomes sourceAlias.srcField operator targetAlias.tgtField, with the
        // operator unquoted; an empty field list gives an empty string.
        return relationship.getJoinFields().stream()
                .map(f -> String.format("%s.%s %s %s.%s",
                        quoteIdentifier(source.getTableAlias()),
                        quoteIdentifier(f.getSrcTableField()),
                        f.getOperator(),
                        quoteIdentifier(target.getTableAlias()),
                        quoteIdentifier(f.getTgtTableField())))
                .collect(Collectors.joining(" AND "));
    }
}
