/*
 * Codes menu entries as directory 0, menu 1 or button 2; the BUTTON constant's remark reads
 * "Permission", not its own name.
 */
package com.zensadex.starter.common.enums;

public enum MenuTypeEnums {

  //菜单类型
  DIR(0, "Dir"),
  MENU(1, "Menu"),
  BUTTON(2, "Permission");

  final Integer type;
  final String remark;

  public Integer getType() {
    return type;
  }

  public String getRemark() {
    return remark;
  }

  MenuTypeEnums(final Integer type, final String remark) {
    this.type = type;
    this.remark = remark;
  }
}
