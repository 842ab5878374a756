package com.zensadex.starter.common.po;

import lombok.Data;

/**
 * 下钻的字段
 */
@Data
public class FieldPO {
}
