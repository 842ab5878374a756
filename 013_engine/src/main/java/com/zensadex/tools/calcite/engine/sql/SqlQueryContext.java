/*
 * Resolves field references used in formulas against the dataset's plain fields and calculated
 * fields, returning a type, a hash or an operation. A reference is either a bare name or "field
 * (table)". getTableName and getFieldName split it with the same regex, and a table-qualified
 * reference is matched only against fieldGroup entries with that data table. A plain field matches
 * by alias or attribute, a calculated field matches by name, and each lookup returns the first
 * match in list order.
 */
package com.zensadex.tools.calcite.engine.sql;

import com.zensadex.tools.calcite.engine.exception.GrammarException;
import com.zensadex.tools.calcite.engine.models.CalculationField;
import com.zensadex.tools.calcite.engine.models.ColField;
import com.zensadex.tools.calcite.engine.parser.CalculationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 字段上下文
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode
public class SqlQueryContext {

	/**
	 * 字段组
	 */
	private List<ColField> fieldGroup = new ArrayList<>();

	/**
	 * 计算字段组
	 */
	private List<CalculationField> calculationGroup = new ArrayList<>();

	/**
	 * 数据集sql
	 */
	private String datasetSQL;

	/**
	 * 通过字段名称获取字段类型
	 */
	public CalculationType getTypeByName(String name) throws GrammarException {
		// For an unqualified name, plain fields are checked before calculated fields, so a plain
		// field wins when both share a name. An unknown name throws GrammarException rather than
		// returning null.
		String table = getTableName(name);
		if (table == null) {
			for (ColField field : fieldGroup) {
				if (!Objects.equals(field.getAlias(), name) && !Objects.equals(field.getAttribute(), name)) {
					continue;
				}
				return toCalculationType(field.getType());
			}
			if (calculationGroup != null) {
				for (CalculationField field : calculationGroup) {
					if (Objects.equals(field.getName(), name)) {
						return toCalculationType(field.getSubType());
					}
				}
			}
		} else {
			String fieldName = getFieldName(name);
			for (ColField field : fieldGroup) {
				if ((Objects.equals(field.getAlias(), fieldName) || Objects.equals(field.getAttribute(), fieldName)) && Objects.equals(field.getDataTable(), table)) {
					return toCalculationType(field.getType());
				}
			}
		}
		throw new GrammarException("未知的字段","不存在字段 ",name," 请检查");
	}

	/**
	 * 通过 hash 获取字段类型
	 */
	public CalculationType getTypeByHash(String hash) throws GrammarException {
		// Only plain fields are searched by hash; calculated fields are not consulted.
		for (ColField field : fieldGroup) {
			if (Objects.equals(field.getHash(), hash)) {
				return toCalculationType(field.getType());
			}
		}
		throw new GrammarException("未知的字段","hash: ",hash," 不存在对应的字段,请检查");
	}

	/**
	 * 通过字段名称 获取 hash
	 */
	public String getHashByName(String name) {
		// Uses the same matching as getTypeByName, but returns null instead of throwing when
		// nothing matches.
		String table = getTableName(name);
		String fieldName = getFieldName(name);
		if (table == null) {
			for (ColField field : fieldGroup) {
				if (Objects.equals(field.getAlias(), fieldName) || Objects.equals(field.getAttribute(), fieldName)) {
					return field.getHash();
				}
			}
			for (CalculationField field : calculationGroup) {
				if (Objects.equals(field.getName(), fieldName)) {
					return field.getHash();
				}
			}
		} else {
			for (ColField field : fieldGroup) {
				if ((Objects.equals(field.getAlias(), fieldName) || Objects.equals(field.getAttribute(), fieldName)) && Objects.equals(field.getDataTable(), table)) {
					return field.getHash();
				}
			}
		}
		return null;
	}


	/**
	 * 通过字段名称 获取 函数表达式
	 */
	public String getOperationByName(String name) {
		String table = getTableName(name);
		String fieldName = getFieldName(name);
		// Here calculated fields are searched first, so for a shared unqualified name this returns
		// the calculated operation, which is the reverse of the order in getTypeByName.
		if (table == null) {
			if (calculationGroup != null) {
				for (CalculationField field : calculationGroup) {
					if (Objects.equals(field.getName(), fieldName)) {
						return field.getOperation();
					}
				}
			}
			// 如果没有获取到则从fieldGroup里面获取
			for (ColField field : fieldGroup) {
				if (Objects.equals(field.getAlias(), fieldName) || Objects.equals(field.getAttribute(), fieldName)) {
					return field.getOperation();
				}
			}
		} else {
			for (ColField field : fieldGroup) {
				if ((Objects.equals(field.getAlias(), fieldName) || Objects.equals(field.getAttribute(), fieldName)) && Objects.equals(field.getDataTable(), table)) {
					return field.getOperation();
				}
			}
		}
		return null;
	}

	/**
	 * 通过字段名称 获取 计算字段的函数表达式
	 */
	public String getOperationWhereIsCalculationByName(String name) {
		if (calculationGroup == null) {
			return null;
		}
		// The table part of a qualified name is dropped, so "x (t)" looks up calculated field x
		// whatever the table.
		String fieldName = getFieldName(name);

		for (CalculationField field : calculationGroup) {
			if (Objects.equals(field.getName(), fieldName)) {
				return field.getOperation();
			}
		}

		return null;
	}

	/**
	 * Maps "mea" and "number" to Number, "date" to Date, and every other value to String. A null
	 * type makes the switch throw NullPointerException.
	 */
	private CalculationType toCalculationType(String type) {
		CalculationType type1;
		switch (type) {
			case "mea":
			case "number":
				type1 = CalculationType.Number;
				break;
			case "date":
				type1 = CalculationType.Date;
				break;
			default:
				type1 = CalculationType.String;
				break;
		}
		return type1;
	}

	public static String getTableName(String name) {
		// The name must end with a space followed by text in parentheses. "amount (orders)" gives
		// table "orders", while "amount" or "amount(orders)" gives null. The first group is
		// greedy, so "a (b) (c)" splits at the last " (" into "a (b)" and "c".
		String pattern = "^(.*)\\s\\((.*)\\)$";
		// 创建 Pattern 对象
		Pattern p = Pattern.compile(pattern);
		// 现在创建 matcher 对象
		Matcher m = p.matcher(name);
		if (m.find()) {
			return m.group(2);
		} else {
			return null;
		}
	}

	public static String getFieldName(String name) {
		// Returns group one of the same pattern, or the whole name unchanged when there is no "
		// (table)" suffix; for example, "amount (orders)" gives "amount".
		String pattern = "^(.*)\\s\\((.*)\\)$";
		// 创建 Pattern 对象
		Pattern p = Pattern.compile(pattern);
		// 现在创建 matcher 对象
		Matcher m = p.matcher(name);
		if (m.find()) {
			return m.group(1);
		} else {
			return name;
		}
	}

}
