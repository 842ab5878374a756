/*
 * Lists ten resource kinds by lowercase string value, and getResourceTypeEnum resolves a stored
 * string back to its constant.
 */
package com.zensadex.starter.common.enums.permission;

import java.util.Objects;

public enum ResourceTypeEnum {
	/**
	 * 资源类型
	 */
	DATASOURCE("datasource"),
	DATASET("dataset"),
	WORKSHEET("worksheet"),
	DASHBOARD("dashboard"),
	DATAMINING("datamining"),
	AI_WORKFLOW("ai_workflow"),
	OLAP("olap"),
	UDI_WORKFLOW("udi_workflow"),
	VA_APP("va_app"),
	BIGSCREEN("bigscreen"),
	;
	private String value;

	public String getValue() {
		return value;
	}

	ResourceTypeEnum(String value) {
		this.value = value;
	}

	/**
	 * Scans every constant with Objects.equals, so a null or unknown value returns null instead of
	 * throwing; "DATASET" also returns null because matching is case-sensitive.
	 */
	public static ResourceTypeEnum getResourceTypeEnum(String value) {
		for (ResourceTypeEnum r : ResourceTypeEnum.values()) {
			if (Objects.equals(r.value, value)) {
				return r;
			}
		}
		return null;
	}

}
