package com.zensadex.service.va.vo;

import java.io.Serializable;

/**
 * Base of the tree-shaped VOs; T is the node type itself.
 */
public class FeignTreeNodeVO<T> implements Serializable {

    private static final long serialVersionUID = 1L;
}
