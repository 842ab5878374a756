/*
 * Numbers template resource kinds from 0 to 3 (data source, dataset, worksheet and dashboard),
 * each with a Chinese remark returned by getRemark.
 */
package com.zensadex.starter.common.enums;

public enum TemplateResourceTypeEnum {

  // 模板资源类型
  DATASOURCE(0, "数据源"),
  DATASET(1, "数据集"),
  WORKSHEET(2, "工作表"),
  DASHBOARD(3, "仪表盘");

  final Integer type;
  final String remark;

  public Integer getType() {
      return type;
  }

  public String getRemark() {
      return remark;
  }

  TemplateResourceTypeEnum(final Integer type, final String remark) {
      this.type = type;
      this.remark = remark;
  }
}
