/*
 * Holds one subtree taken out during translation, with its generated alias and the field name it
 * belongs to.
 */
package com.zensadex.tools.calcite.engine.sql.translation;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FieldCollectInfo {
  private Node node;
  private String name;
  private String as;

  public FieldCollectInfo(Node node, String as, String name) {
    this.node = node;
    this.as = as;
    this.name = name;
  }
}
