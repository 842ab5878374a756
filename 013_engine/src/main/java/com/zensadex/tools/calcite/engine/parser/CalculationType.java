/*
 * Five calculation value types whose toString returns a Chinese display label rather than the
 * constant name.
 */
package com.zensadex.tools.calcite.engine.parser;

public enum CalculationType {
  Number,
  String,
  Date,
  Boolean,
  Any;

  @Override
  public String toString() {
    var s = "";
    switch (this) {
      case Number -> s = "数字";
      case String -> s = "字符串";
      case Date -> s = "日期";
      case Boolean -> s = "布尔";
      // Any, and any constant added later without its own case, gets the catch-all label.
      default -> s = "任意类型";
    }
    return s;
  }
}
