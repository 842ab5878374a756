/*
 * Describes enabled or disabled status in three forms: an int value where ENABLE is 0 and DISABLE
 * is 1, a lowercase code, and a Chinese label.
 */
package com.zensadex.starter.common.enums;

public enum StatusEnum {

  ENABLE(0, "enable", "启用"),
  DISABLE(1, "disable", "禁用");

  final int value;
  final String code;
  final String message;

  public int getValue() {
      return value;
  }

  public String getCode() {
    return code;
  }

  public String getMessage() {
      return message;
  }

  StatusEnum(final int value, final String code, final String message) {
      this.value = value;
      this.code = code;
      this.message = message;
  }
}
