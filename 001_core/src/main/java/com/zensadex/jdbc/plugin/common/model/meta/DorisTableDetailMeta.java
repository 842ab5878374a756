package com.zensadex.jdbc.plugin.common.model.meta;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Doris 表的详细信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class DorisTableDetailMeta extends TableDetailMeta {
}
