/*
 * Gives permission levels Long codes: ADMIN is 3, WRITE is 2 and READ is 1.
 */
package com.zensadex.starter.common.enums.permission;

public enum PermissionEnum {
	/**
	 * 权限枚举
	 */
	ADMIN(3L),

	WRITE(2L),

	READ(1L);

	private Long code;

	private PermissionEnum(Long value) {
		this.code = value;
	}

	public Long getCode() {
		return code;
	}
}
