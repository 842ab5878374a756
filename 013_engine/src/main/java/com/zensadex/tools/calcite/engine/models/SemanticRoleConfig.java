/*
 * Config holder of two path strings and a string list; Lombok @Data generates accessors, equals,
 * hashCode and toString.
 */
package com.zensadex.tools.calcite.engine.models;

import java.util.List;

import lombok.Data;

@Data
public class SemanticRoleConfig {
    String semanticRoleTablePath;
    String extendSemanticRoleTablePath;
    List<String> extendSemanticRoleTableList;
}
