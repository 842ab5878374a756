/*
 * Enumerates three login types, each with an Integer code from 1 to 3 and a Chinese remark:
 * username-password, mobile phone and social login.
 */
package com.zensadex.starter.common.enums;

public enum LoginTypeEnums {

  // 登录类型
  ACCOUNT_PASSWORD(1, "用户名密码登录"),
  MOBILE(2, "手机号登录"),
  SOCIAL(3, "社交登录");

  final Integer type;
  final String remark;

  public Integer getType() {
      return type;
  }

  public String getRemark() {
      return remark;
  }

  LoginTypeEnums(final Integer type, final String remark) {
      this.type = type;
      this.remark = remark;
  }
}
