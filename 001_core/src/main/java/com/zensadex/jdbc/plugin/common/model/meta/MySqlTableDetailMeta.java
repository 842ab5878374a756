package com.zensadex.jdbc.plugin.common.model.meta;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * MySQL 表的详细信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class MySqlTableDetailMeta extends TableDetailMeta {
}
