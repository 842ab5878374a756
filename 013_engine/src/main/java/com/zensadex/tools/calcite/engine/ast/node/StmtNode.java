/*
 * Abstract layer under Node that only forwards the source location.
 */
package com.zensadex.tools.calcite.engine.ast.node;

import com.zensadex.tools.calcite.engine.ast.Location;

public  abstract class StmtNode extends Node{

    protected StmtNode(Location location) {
        super(location);
    }
}
