/*
 * Target database dialects; the value selects transformers and function support during
 * translation.
 */
package com.zensadex.tools.calcite.engine.sql.translation;

public enum SupportDatabase {
  MYSQL,
  ORACLE,
  IGNITE,
  POSTGRESQL,
  GREENPLUM,
  KYLIN,
  H2,
  EXASOL,
  MSSQL,
  HIVE,
  KINGBASE8,
  DREMIO
}
