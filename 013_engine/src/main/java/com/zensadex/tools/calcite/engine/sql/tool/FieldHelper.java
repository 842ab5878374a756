/*
 * Predicates that classify a ColField, or a raw type, subtype, split or operation string, by
 * comparing it with FieldType, FieldSubType, SplitTimeType, Aggregation and TableComputed names or
 * values. Each method is independent and stateless.
 */
package com.zensadex.tools.calcite.engine.sql.tool;

import com.zensadex.tools.calcite.engine.models.ColField;
import com.zensadex.tools.calcite.engine.models.FieldSubType;
import com.zensadex.tools.calcite.engine.models.FieldType;
import com.zensadex.tools.calcite.engine.models.SplitTimeType;
import com.zensadex.tools.calcite.engine.sql.fun.Aggregation;
import com.zensadex.tools.calcite.engine.sql.fun.TableComputed;

import java.util.Objects;

import org.apache.commons.lang3.EnumUtils;

public class FieldHelper {

    public static boolean isDimensionField(String type) {
        // Objects.equals makes a null type give false instead of throwing. The same holds for the
        // other type comparisons here.
        return Objects.equals(type, FieldType.DIMENSION.value);
    }
    public static boolean isDimensionField(ColField field) {
        return Objects.equals(field.getType(), FieldType.DIMENSION.value);
    }

    public static boolean isDateField(String type) {
        return Objects.equals(type, FieldType.DATE.value);
    }
    public static boolean isDateField(ColField field) {
        return Objects.equals(field.getType(), FieldType.DATE.value);
    }

    public static boolean isMaxAggregationField(ColField field) {
        return Objects.equals(field.getAggregation(), Aggregation.MAX.name());
    }
    public static boolean isMinAggregationField(ColField field) {
        return Objects.equals(field.getAggregation(), Aggregation.MIN.name());
    }

    public static boolean isCustomField(String type) {
        return Objects.equals(type, FieldType.CUSTOM.value);
    }
    public static boolean isCustomField(ColField field) {
        return Objects.equals(field.getType(), FieldType.CUSTOM.value);
    }

    public static boolean isCustomNumberField(ColField field) {
        // A custom number field needs both the custom type and the NUMBER subtype. The string and
        // date variants below follow the same rule.
        return isCustomField(field.getType()) &&
                Objects.equals(field.getSubType(), FieldSubType.NUMBER.value);
    }
    public static boolean isCustomStringField(ColField field) {
        return isCustomField(field.getType()) &&
                Objects.equals(field.getSubType(), FieldSubType.STRING.value);
    }
    public static boolean isCustomDateField(ColField field) {
        return isCustomField(field.getType()) &&
                Objects.equals(field.getSubType(), FieldSubType.DATE.value);
    }

    public static boolean isSplitTimeOperation(String dateSplit) {
        if (dateSplit == null) {
            return false;
        }
        // EnumUtils.isValidEnum needs an exact, case-sensitive constant name, so "SPLIT_YEAR"
        // matches but "split_year" does not.
        return EnumUtils.isValidEnum(SplitTimeType.class, dateSplit);
    }
    public static boolean isSplitTimeOperation(ColField field) {
        return isSplitTimeOperation(field.getDateSplit());
    }

    public static boolean isAggregationOperation(String operation) {
        // This is a substring test, not an equality test. The upper-cased operation matches if it
        // contains any Aggregation name, so "sum(x)" becomes "SUM(X)" and matches SUM. A null
        // operation throws a NullPointerException at toUpperCase.
        return EnumUtils.getEnumList(Aggregation.class).stream().map(Enum::name)
                .anyMatch(operation.toUpperCase()::contains);
    }

    public static boolean isTableComputedOperation(String operation) {
        // Uses the same substring rule as isAggregationOperation, but against the TableComputed
        // constant names.
        return EnumUtils.getEnumList(TableComputed.class).stream().map(Enum::name)
                .anyMatch(operation.toUpperCase()::contains);
    }

}
