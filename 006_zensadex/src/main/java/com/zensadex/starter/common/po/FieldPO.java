package com.zensadex.starter.common.po;

import lombok.Data;

/**
 * 下钻的字段. Nothing in the code reads a member of it yet, so it holds none.
 */
@Data
public class FieldPO {
}
