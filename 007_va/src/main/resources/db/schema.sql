-- Tables of the VA server (MariaDB), applied at start by spring.sql.init; every statement may run again.

CREATE TABLE IF NOT EXISTS dataset_fold (
    id BIGINT PRIMARY KEY,
    pid BIGINT NOT NULL DEFAULT 0,
    name VARCHAR(255),
    description VARCHAR(1024),
    type INT COMMENT '节点类型',
    sort INT,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4 COMMENT '数据集目录';

CREATE TABLE IF NOT EXISTS worksheet_fold (
    id BIGINT PRIMARY KEY,
    pid BIGINT NOT NULL DEFAULT 0,
    name VARCHAR(255),
    description VARCHAR(1024),
    type INT COMMENT '节点类型',
    sort INT,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4 COMMENT '工作表分组';

CREATE TABLE IF NOT EXISTS dashboard_fold (
    id BIGINT PRIMARY KEY,
    pid BIGINT NOT NULL DEFAULT 0,
    name VARCHAR(255),
    description VARCHAR(1024),
    type INT COMMENT '节点类型',
    sort INT,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4 COMMENT '仪表盘分组';

CREATE TABLE IF NOT EXISTS ds_fold (
    id BIGINT PRIMARY KEY,
    pid BIGINT NOT NULL DEFAULT 0,
    name VARCHAR(255),
    description VARCHAR(1024),
    type INT COMMENT '节点类型',
    sort INT,
    ds_id BIGINT COMMENT '数据源id',
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4 COMMENT '数据源目录';

CREATE TABLE IF NOT EXISTS ds_datasource (
    id BIGINT PRIMARY KEY,
    data_platform_id BIGINT,
    name VARCHAR(255),
    type VARCHAR(64),
    connect_recipe LONGTEXT COMMENT '连接配置（JSON）',
    description VARCHAR(1024),
    status INT,
    template_resource_flag INT NOT NULL DEFAULT 0,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4 COMMENT '数据源';

CREATE TABLE IF NOT EXISTS dataset (
    id BIGINT PRIMARY KEY,
    name VARCHAR(255),
    type INT,
    catalog_id BIGINT COMMENT '数据集目录id',
    datasource_id BIGINT,
    status INT,
    description VARCHAR(1024),
    sql_content LONGTEXT,
    template_resource_flag INT NOT NULL DEFAULT 0,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4 COMMENT '数据集';

CREATE TABLE IF NOT EXISTS dataset_table (
    id BIGINT PRIMARY KEY,
    dataset_id BIGINT,
    datasource_id BIGINT,
    schema_name VARCHAR(255),
    table_name VARCHAR(255),
    table_alias VARCHAR(255),
    coordinate_x DOUBLE,
    coordinate_y DOUBLE,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4 COMMENT '数据集关联的数据表';

CREATE TABLE IF NOT EXISTS dataset_table_field (
    id BIGINT PRIMARY KEY,
    dataset_id BIGINT,
    table_id BIGINT,
    table_name VARCHAR(255),
    field_name VARCHAR(255),
    field_type VARCHAR(128),
    data_type INT COMMENT '1-字符 2-时间 3-数字',
    alias VARCHAR(255),
    implicit_alias VARCHAR(255),
    `comment` VARCHAR(1024),
    checked INT NOT NULL DEFAULT 0,
    calculation_flag INT NOT NULL DEFAULT 0,
    calculation_formula TEXT,
    advanced_mode INT,
    expression_type INT,
    deleted INT NOT NULL DEFAULT 0,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4 COMMENT '数据集字段';

CREATE TABLE IF NOT EXISTS worksheet (
    id BIGINT PRIMARY KEY,
    folder_id BIGINT COMMENT '工作表分组节点id',
    datasource_id BIGINT,
    dataset_id BIGINT,
    template_id BIGINT,
    template_version_id BIGINT,
    template_name VARCHAR(255),
    version VARCHAR(64),
    title VARCHAR(255),
    description VARCHAR(1024),
    publish_status INT NOT NULL DEFAULT 0,
    filter_setting LONGTEXT,
    chart_annotation_config LONGTEXT,
    data_limit LONGTEXT,
    style_setting LONGTEXT,
    chart_data_config LONGTEXT,
    work_sheet_md_config LONGTEXT,
    columns LONGTEXT,
    dimension_columns LONGTEXT,
    measure_columns LONGTEXT,
    value_columns LONGTEXT,
    mark_config LONGTEXT,
    template_resource_flag INT NOT NULL DEFAULT 0,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4 COMMENT '工作表';

CREATE TABLE IF NOT EXISTS worksheet_share (
    id BIGINT PRIMARY KEY COMMENT '分享id',
    worksheet_id BIGINT NOT NULL,
    share_type INT NOT NULL COMMENT '1-密码访问 2-登录可见',
    share_password VARCHAR(255) COMMENT 'AES 加密后的密码',
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4 COMMENT '工作表分享';

CREATE TABLE IF NOT EXISTS chart_template (
    id BIGINT PRIMARY KEY,
    name VARCHAR(255),
    type INT COMMENT '图表类型（BasicChartTypeEnum）',
    version VARCHAR(64),
    current_active_version_id BIGINT
) DEFAULT CHARSET = utf8mb4 COMMENT '图表模板';

-- one template per chart type, each in its only version (version id = template id)
INSERT IGNORE INTO chart_template (id, name, type, version, current_active_version_id)
VALUES
    (1, '表格', 1, '1.0', 1),
    (2, '探索图', 2, '1.0', 2),
    (3, '交叉表', 3, '1.0', 3),
    (4, '符号地图', 4, '1.0', 4),
    (5, '普通地图', 5, '1.0', 5),
    (6, '指标卡', 6, '1.0', 6),
    (7, '雷达图', 7, '1.0', 7),
    (8, '漏斗图', 8, '1.0', 8),
    (9, '矩形树图', 9, '1.0', 9),
    (10, '饼图', 10, '1.0', 10),
    (11, '条图', 11, '1.0', 11),
    (12, '堆叠条图', 12, '1.0', 12),
    (13, '圆视图', 13, '1.0', 13),
    (14, '离散折线图', 14, '1.0', 14),
    (15, '离散面积堆积图', 15, '1.0', 15),
    (16, '词云图', 16, '1.0', 16),
    (17, '直方图', 17, '1.0', 17),
    (18, '散点图', 18, '1.0', 18),
    (19, '玫瑰图', 19, '1.0', 19),
    (20, '区间柱图', 20, '1.0', 20),
    (21, '区间条图', 21, '1.0', 21),
    (22, '水平条图', 22, '1.0', 22),
    (23, '气泡图', 23, '1.0', 23),
    (24, '分面图', 24, '1.0', 24),
    (25, '进度条图', 25, '1.0', 25),
    (26, '仪表盘', 26, '1.0', 26),
    (27, '箱型图', 27, '1.0', 27);

CREATE TABLE IF NOT EXISTS dashboard (
    id BIGINT PRIMARY KEY,
    folder_id BIGINT,
    name VARCHAR(255),
    description VARCHAR(1024),
    publish_status INT NOT NULL DEFAULT 0,
    canvas_size_id BIGINT,
    canvas_type INT,
    canvas_width INT,
    canvas_height INT,
    share_status INT,
    settings LONGTEXT,
    template_resource_flag INT NOT NULL DEFAULT 0,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4 COMMENT '仪表盘';

CREATE TABLE IF NOT EXISTS dashboard_components (
    id BIGINT PRIMARY KEY,
    dashboard_id BIGINT,
    component_id BIGINT,
    component_type INT COMMENT '0-工作表',
    component_config LONGTEXT,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4 COMMENT '仪表盘组件';

CREATE TABLE IF NOT EXISTS user_guidance_record (
    id BIGINT PRIMARY KEY,
    user_id BIGINT NOT NULL,
    create_by BIGINT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4 COMMENT '用户引导完成记录';

CREATE TABLE IF NOT EXISTS dq_query_log (
    id BIGINT PRIMARY KEY,
    datasource_id BIGINT,
    sql_content LONGTEXT,
    success INT COMMENT '0-失败 1-成功',
    exception_msg TEXT,
    execute_time BIGINT COMMENT '耗时（毫秒）',
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4 COMMENT '数据源查询日志';

CREATE TABLE IF NOT EXISTS window_function_definitions (
    id BIGINT PRIMARY KEY,
    function_name VARCHAR(64) NOT NULL,
    function_type INT COMMENT '0-数学函数 1-字符串函数 2-聚合函数 3-条件函数 4-日期函数',
    example_format VARCHAR(255),
    is_window_function INT NOT NULL DEFAULT 0,
    return_type VARCHAR(32),
    description TEXT COMMENT '说明文案（JSON数组）',
    formula_template VARCHAR(255) COMMENT '公式模板，{field} 处填入字段'
) DEFAULT CHARSET = utf8mb4 COMMENT '窗口函数定义';

INSERT IGNORE INTO window_function_definitions
    (id, function_name, function_type, example_format, is_window_function, return_type, description, formula_template)
VALUES
    (1, 'FIRST', 2, 'FIRST()', 1, 'INTEGER', '["返回从当前行到分区第一行的偏移量，第一行为0。", "示例：FIRST()"]', NULL),
    (2, 'LAST', 2, 'LAST()', 1, 'INTEGER', '["返回从当前行到分区最后一行的偏移量，最后一行为0。", "示例：LAST()"]', NULL),
    (3, 'INDEX', 2, 'INDEX()', 1, 'INTEGER', '["返回当前行在分区中的序号，从1开始。", "示例：INDEX()"]', NULL),
    (4, 'RANK', 2, 'RANK(SUM([销售额]), ''desc'')', 1, 'NUMBER', '["返回当前行在分区中的排名，相同的值排名相同；第二个参数为 asc（默认）或 desc。", "示例：RANK(SUM([销售额]), ''desc'')"]', 'RANK(SUM({field}))'),
    (5, 'LOOKUP', 2, 'LOOKUP(SUM([销售额]), -1)', 1, 'NUMBER', '["返回与当前行相距指定偏移量的行中表达式的值，超出分区时为空。", "示例：LOOKUP(SUM([销售额]), -1)"]', 'LOOKUP(SUM({field}), -1)'),
    (6, 'SIZE', 2, 'SIZE()', 1, 'INTEGER', '["返回分区中的行数。", "示例：SIZE()"]', NULL),
    (7, 'RANK_PERCENTILE', 2, 'RANK_PERCENTILE(SUM([销售额]))', 1, 'NUMBER', '["返回当前行在分区中的百分位排名，取值0到1。", "示例：RANK_PERCENTILE(SUM([销售额]))"]', 'RANK_PERCENTILE(SUM({field}))'),
    (8, 'TOTAL', 2, 'TOTAL(SUM([销售额]))', 1, 'NUMBER', '["返回分区中表达式的总计。", "示例：TOTAL(SUM([销售额]))"]', 'TOTAL(SUM({field}))'),
    (9, 'RUNNING_SUM', 2, 'RUNNING_SUM(SUM([销售额]))', 1, 'NUMBER', '["返回从分区第一行到当前行的累计和。", "示例：RUNNING_SUM(SUM([销售额]))"]', 'RUNNING_SUM(SUM({field}))'),
    (10, 'RUNNING_AVG', 2, 'RUNNING_AVG(SUM([销售额]))', 1, 'NUMBER', '["返回从分区第一行到当前行的累计平均值。", "示例：RUNNING_AVG(SUM([销售额]))"]', 'RUNNING_AVG(SUM({field}))'),
    (11, 'RUNNING_COUNT', 2, 'RUNNING_COUNT(SUM([销售额]))', 1, 'INTEGER', '["返回从分区第一行到当前行的累计计数。", "示例：RUNNING_COUNT(SUM([销售额]))"]', 'RUNNING_COUNT(SUM({field}))'),
    (12, 'RUNNING_MAX', 2, 'RUNNING_MAX(SUM([销售额]))', 1, 'NUMBER', '["返回从分区第一行到当前行的累计最大值。", "示例：RUNNING_MAX(SUM([销售额]))"]', 'RUNNING_MAX(SUM({field}))'),
    (13, 'RUNNING_MIN', 2, 'RUNNING_MIN(SUM([销售额]))', 1, 'NUMBER', '["返回从分区第一行到当前行的累计最小值。", "示例：RUNNING_MIN(SUM([销售额]))"]', 'RUNNING_MIN(SUM({field}))');
