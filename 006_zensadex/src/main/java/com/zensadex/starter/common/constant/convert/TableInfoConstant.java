package com.zensadex.starter.common.constant.convert;

/**
 * @description 表格信息SQL常量
 */
public class TableInfoConstant {

    /**
     * MySQL查询表信息
     */
    public static final String MYSQL_TABLE_INFO_SQL = """
        SELECT t.*
        FROM information_schema.TABLES t
        WHERE t.TABLE_SCHEMA = '%s'
          AND t.TABLE_NAME = '%s'""";

    /**
     * PGSQL查询表信息
     */
    public static final String POSTGRESQL_TABLE_INFO_SQL = """
        SELECT\s
               t.table_catalog                     AS table_catalog,
               t.table_schema                      AS table_schema,
               t.table_name                        AS table_name,
               t.table_type                        AS table_type,
               t.self_referencing_column_name      AS self_referencing_column_name,
               t.reference_generation              AS reference_generation,
               t.user_defined_type_catalog         AS user_defined_type_catalog,
               t.user_defined_type_schema          AS user_defined_type_schema,
               t.user_defined_type_name            AS user_defined_typeName,
               t.is_insertable_into                AS is_insertable_into,
               t.is_typed                          AS is_typed,
               t.commit_action                     AS commit_action
               FROM INFORMATION_SCHEMA.TABLES t
               WHERE t.TABLE_SCHEMA = '%s' AND t.TABLE_NAME = '%s'""";

    /**
     * ORACLE查询表信息
     */
    public static final String ORACLE_TABLE_INFO_SQL = """
        SELECT *\s
        FROM ALL_TABLES
        WHERE OWNER = '%s' AND TABLE_NAME = '%s'""";

    /**
     * SQLServer查询表信息
     */
    public static final String SQLSERVER_TABLE_INFO_SQL = """
        SELECT
        	it.TABLE_CATALOG,
        	it.TABLE_SCHEMA,
        	it.TABLE_TYPE,
        	st.*
        from
        	sys.tables st
        JOIN INFORMATION_SCHEMA.TABLES it ON
        	st.name = it.TABLE_NAME
        	AND SCHEMA_NAME(st.schema_id) = it.TABLE_SCHEMA
        WHERE
        	it.TABLE_SCHEMA = '%s'
        	AND it.TABLE_NAME = '%s'
        """;


    /**
     * MYSQL表DDL
     */
    public static final String MYSQL_TABLE_DDL = "SHOW CREATE TABLE `%s`.`%s`";

    /**
     * PGSQL表字段DDL
     */
    public static final String POSTGRESQL_TABLE_DDL_COLUMN = """
        select * from (select
        	distinct on (col.column_name) col.column_name,
        	col.column_default,
        	col.is_nullable,
        	col.data_type,
        	col.character_maximum_length,
        	col.udt_name,
        	col.collation_name,
        	col.udt_schema,
        	col.ORDINAL_POSITION,
        	pd.description as comment
        from
        	INFORMATION_SCHEMA.columns col
        join pg_class pc on
        	pc.relname = col.table_name
        	and pc.relnamespace = (select oid from pg_namespace where nspname = col.table_schema)
        left join pg_description pd on
        	pd.objoid = pc.oid
        	and pd.objsubid = col.ordinal_position
        where
        	col.TABLE_SCHEMA = '%s'
        	and col.TABLE_NAME = '%s') as temp_table
        	order by
        	temp_table.ordinal_position ASC""";

    /**
     * PGSQL表注释
     */
    public static final String POSTGRESQL_TABLE_COMMENT = """
        SELECT
            pd.description AS table_comment
        FROM
            information_schema.tables t
        LEFT JOIN
            pg_class c ON (t.table_schema || '.' || t.table_name)::regclass = c.oid
        LEFT JOIN
            pg_namespace n ON c.relnamespace = n.oid
        LEFT JOIN
            pg_description pd ON c.oid = pd.objoid
        WHERE
            t.table_schema = '%s' AND pd.objsubid = 0
            AND t.table_name = '%s'
        """;

    /**
     * PGSQL查询表主键
     */
    public static final String POSTGRESQL_TABLE_DDL_PRIMARY_KEY = """
        SELECT
            kcu.table_schema,
            kcu.table_name,
            tc.constraint_name AS primary_key_name,
            kcu.column_name AS primary_key_column
        FROM
            information_schema.key_column_usage kcu
        JOIN
            information_schema.table_constraints tc
            ON kcu.constraint_name = tc.constraint_name
            AND kcu.constraint_schema = tc.constraint_schema
        WHERE
            tc.constraint_type = 'PRIMARY KEY'
            AND kcu.table_schema = '%s'
           and kcu.table_name = '%s'
        """;
    /**
     * PGSQL查询表外键
     */
    public static final String POSTGRESQL_TABLE_DDL_FOREIGN_KEY = """
        SELECT
            tc.table_schema AS source_schema,
            tc.table_name AS source_table,
            kcu.column_name AS source_column,
            ccu.table_schema AS target_schema,
            ccu.table_name AS target_table,
            ccu.column_name AS target_column,
            tc.constraint_name AS foreign_key_name
        FROM
            information_schema.table_constraints AS tc
        JOIN
            information_schema.key_column_usage AS kcu
            ON tc.constraint_name = kcu.constraint_name
            AND tc.table_schema = kcu.table_schema
        JOIN
            information_schema.constraint_column_usage AS ccu
            ON tc.constraint_name = ccu.constraint_name
            AND tc.table_schema = ccu.table_schema
        WHERE
            tc.constraint_type = 'FOREIGN KEY'
            AND tc.table_schema = '%s'
            AND tc.table_name = '%s'
        """;

    /**
     * PGSQL查询表索引
     */
    public static final String POSTGRESQL_TABLE_DDL_INDEX = """
                SELECT
                	n.nspname AS schemaname,
                    c.relname AS tablename,
                    i.relname AS indexname,
                    t.spcname AS tablespace,
                    pg_get_indexdef(i.oid) AS indexdef
                FROM pg_index x
                    JOIN pg_class c ON c.oid = x.indrelid
                    JOIN pg_class i ON i.oid = x.indexrelid
                    LEFT JOIN pg_namespace n ON n.oid = c.relnamespace
                    LEFT JOIN pg_tablespace t ON t.oid = i.reltablespace
                WHERE (c.relkind = ANY (ARRAY['r'::"char", 'm'::"char"])) AND i.relkind = 'i'::"char"
                and n.nspname = '%s' and c.relname = '%s'""";

    /**
     * Oracle表DDL
     */
    public static final String ORACLE_TABLE_DDL = "SELECT DBMS_METADATA.GET_DDL('TABLE','%s','%s') DDL FROM DUAL";


    /**
     * SQLSERVER表DDL
     */
    public static final String SQLSERVER_TABLE_DDL = """
        select
        	'create table [' + so.name + '] (' + o.list + ')' + CASE
        		WHEN tc.Constraint_Name IS NULL THEN ''
        		ELSE 'ALTER TABLE ' + so.Name +
                                                                                    ' ADD CONSTRAINT ' + tc.Constraint_Name +
                                                                                    ' PRIMARY KEY ' +
                                                                                    ' (' + LEFT(j.List,
        		Len(j.List)-1) + ')'
        	END AS DDL
        from
        	sysobjects so
                    cross apply
                    (
        	SELECT
        		'  [' + column_name + '] ' +
                    data_type + case
        			data_type
                    when 'sql_variant' then ''
        			when 'text' then ''
        			when 'ntext' then ''
        			when 'xml' then ''
        			when 'image' then ''
        			when 'decimal' then '(' + cast (numeric_precision as varchar) + ', ' + cast (numeric_scale as varchar) + ')'
        			else coalesce ('(' + case
        				when character_maximum_length = -1 then 'MAX'
        				else cast (character_maximum_length as varchar)
        			end + ')',
        			'')
        		end + ' ' +
                    case
        			when exists (
        			select
        				id
        			from
        				syscolumns
        			where
        				object_name(id)= so.name
        				and name = column_name
        				and columnproperty(id,
        				name,
        				'IsIdentity') = 1
                    ) then
                    'IDENTITY(' +
                    cast (ident_seed(so.name) as varchar) + ',' +
                    cast (ident_incr(so.name) as varchar) + ')'
        			else ''
        		end + ' ' +
                    (case
        			when IS_NULLABLE = 'No' then 'NOT '
        			else ''
        		end ) + 'NULL ' +
                    case
        			when information_schema.columns.COLUMN_DEFAULT IS NOT NULL THEN 'DEFAULT ' + information_schema.columns.COLUMN_DEFAULT
        			ELSE ''
        		END + ', '
        	from
        		information_schema.columns
        	where
        		table_name = so.name
        	order by
        		ordinal_position
                    FOR XML PATH ('')) o (list)
        left join
                    information_schema.table_constraints tc
                on
        	tc.Table_name = so.Name
        	AND tc.Constraint_Type = 'PRIMARY KEY'
                    cross apply
                    (
        	select
        		'[' + Column_Name + '], '
        	FROM
        		information_schema.key_column_usage kcu
        	WHERE
        		kcu.Constraint_Name = tc.Constraint_Name
        	ORDER BY
        		ORDINAL_POSITION
                    FOR XML PATH ('')) j (list)
        where
        	xtype = 'U'
        	AND name = '%s'
        """;

    /**
     * MYSQL表字段元数据SQL
     */
    public static final String MYSQL_COLUMN_SQL = "SELECT * FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = '%s' AND TABLE_NAME = '%s' ORDER BY ORDINAL_POSITION ASC";

    /**
     * Oracle表字段元数据
     */
    public static final String ORACLE_COLUMN_SQL = """
        SELECT
        	T.*,
        	C.COMMENTS
        FROM
        	ALL_TAB_COLUMNS T
        LEFT JOIN ALL_COL_COMMENTS C ON
        	T.OWNER = C.OWNER
        	AND T.TABLE_NAME = C.TABLE_NAME
        	AND T.COLUMN_NAME = C.COLUMN_NAME
        WHERE
        	T.OWNER = '%s'\tAND T.TABLE_NAME = '%s'
        ORDER BY
        	T.COLUMN_ID ASC""";

    /**
     * PGSQL表字段元数据SQL
     */
    public static final String POSTGRESQL_COLUMN_SQL = "SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = '%s' AND TABLE_NAME = '%s' ORDER BY ORDINAL_POSITION ASC";

    /**
     * SQL Server表字段元数据
     */
    public static final String SQLSERVER_COLUMN_SQL = "SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = '%s' AND TABLE_NAME = '%s' ORDER BY ORDINAL_POSITION ASC";
}
