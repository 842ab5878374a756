/*
 * Labels a resource entity as a user or a group, with its lowercase name returned by getMsg.
 */
package com.zensadex.starter.common.enums.permission;

public enum ResourceEntityTypeEnum {

	USER("user"),
	GROUP("group");
	private String msg;

	public String getMsg() {
		return msg;
	}

	ResourceEntityTypeEnum(String msg) {
		this.msg = msg;
	}
}
