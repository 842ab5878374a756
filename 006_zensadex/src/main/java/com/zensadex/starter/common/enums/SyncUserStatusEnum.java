/*
 * Holds enabled or disabled status for synced users with numbering opposite to StatusEnum: DISABLE
 * is 0 and ENABLE is 1, so an int from one enum cannot be read with the other.
 */
package com.zensadex.starter.common.enums;

public enum SyncUserStatusEnum {

  DISABLE(0, "disable", "禁用"),
  ENABLE(1, "enable", "启用");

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

  SyncUserStatusEnum(final int value, final String code, final String message) {
      this.value = value;
      this.code = code;
      this.message = message;
  }
}
