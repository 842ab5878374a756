/*
 * Pairs two menu scopes with Integer codes 0 and 1 and display remarks; getType returns the stored
 * code and getRemark the label.
 */
package com.zensadex.starter.common.enums;

public enum MenuScopeTypeEnum {

  // 菜单类型
  IDIS(0, "idis"),
  DATA_STUDIO(1,"DataStudio");

  final Integer type;
  final String remark;

  public Integer getType() {
      return type;
  }

  public String getRemark() {
      return remark;
  }

  MenuScopeTypeEnum(final Integer type, final String remark) {
      this.type = type;
      this.remark = remark;
  }
}
