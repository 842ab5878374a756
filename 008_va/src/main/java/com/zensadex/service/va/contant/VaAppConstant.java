/*
 * Holds this service's system name and the request path of each provider endpoint it reaches, as
 * shared string constants grouped by resource: data sources, datasets and their fields, calculated
 * fields, worksheet folders, worksheets, dashboards, tables and window function definitions.
 * Segments in braces, such as {id} or {datasourceId}, are URI template variables that must be
 * filled with a value before a request is sent.
 */
package com.zensadex.service.va.contant;

/**
 * Only static constants are declared, so callers read them through the class name without creating
 * an instance.
 */
public class VaAppConstant {
    /**
     * System name string; unlike every other constant here it is not a path.
     */
    public static final String VA_APP_SYSTEM = "zensadex-server-va";

    /**
     * The {account} segment carries the account used to look up one client user, so the lookup key
     * travels in the path itself.
     */
    public static final String PROVIDER_GET_CLIENT_USER_BY_ACCOUNT = "/provider/zensadexClientUser/getClientUserByAccount/{account}";

    /**
     * 数据源
     */
    public static final String PROVIDER_DS_DATASOURCE_SAVE = "/provider/dsDatasource/save";
    /**
     * Fetches one data source by the {id} path variable, while the save path above takes no
     * variable.
     */
    public static final String PROVIDER_DS_DATASOURCE_GET_ONE = "/provider/dsDatasource/get/{id}";

    /**
     * 数据集
     */
    public static final String PROVIDER_DATASET_LIST = "/provider/dataset/list";
    public static final String PROVIDER_DATASET_QUICK_EXCEL_CSV_TABLE_FIELD_CONFIG = "/provider/datasetTableField/quickExcelCsvTableFieldConfig";
    /**
     * Modifies a data source although it sits in the dataset group; the record to change is chosen
     * by {id}.
     */
    public static final String PROVIDER_DS_DATASOURCE_MODIFY = "/provider/dsDatasource/modify/{id}";
    public static final String PROVIDER_DATASET_BATCH_ADD = "/provider/dataset/batchSaveDataset";
    /**
     * Canvas fields are looked up by data source id, not dataset id, through the {datasourceId}
     * variable.
     */
    public static final String PROVIDER_DATASET_TABLE_FIELD_LIST = "/provider/datasetTableField/getCanvasFields/{datasourceId}";

    //计算
    public static final String PROVIDER_CALCULATED_FIELD_CREATE = "/provider/datasetTableField/createCalculatedField";
    /**
     * Create, check and update are plain paths, while delete and detail below name the field
     * through {datasetTableFieldId}.
     */
    public static final String PROVIDER_CALCULATED_FIELD_CHECK = "/provider/datasetTableField/checkCalculationFormula";
    public static final String PROVIDER_CALCULATED_FIELD_UPDATE = "/provider/datasetTableField/updateCalculatedField";
    public static final String PROVIDER_CALCULATED_FIELD_DELETE = "/provider/datasetTableField/deleteCalculatedField/{datasetTableFieldId}";
    public static final String PROVIDER_CALCULATED_FIELD_DETAIL = "/provider/datasetTableField/calculatedField/{datasetTableFieldId}";

    /**
     * 工作表文件夹
     */
    public static final String PROVIDER_WORKSHEET_FOLDER_PARENTS = "/provider/worksheetFolder/parents";

    /**
     * Moving, ordering and renaming use plain paths, while update and delete take the folder {id}
     * in the path.
     */
    public static final String PROVIDER_WORKSHEET_FOLDER_MOVE = "/provider/worksheetFolder/move";

    public static final String PROVIDER_WORKSHEET_FOLDER_ORDER_SET = "/provider/worksheetFolder/orderSet";
    public static final String PROVIDER_WORKSHEET_FOLDER_CHILDREN = "/provider/worksheetFolder/children";
    public static final String PROVIDER_WORKSHEET_FOLDER_INFO = "/provider/worksheetFolder/info";
    public static final String PROVIDER_WORKSHEET_FOLDER_ADD = "/provider/worksheetFolder/add";
    public static final String PROVIDER_WORKSHEET_FOLDER_UPDATE = "/provider/worksheetFolder/update/{id}";
    public static final String PROVIDER_WORKSHEET_FOLDER_DELETE = "/provider/worksheetFolder/delete/{id}";
    public static final String PROVIDER_WORKSHEET_FOLDER_RENAME = "/provider/worksheetFolder/rename";

    /**
     * 工作表
     */
    public static final String PROVIDER_WORKSHEET_LIST = "/provider/worksheet/list";
    public static final String PROVIDER_WORKSHEET_GET_ONE = "/provider/worksheet/getOne/{id}";
    public static final String PROVIDER_WORKSHEET_GET_COLUMNS = "/provider/worksheet/getColumns";
    public static final String PROVIDER_WORKSHEET_RELATE_DASHBOARD = "/provider/worksheet/relateDashboard";
    public static final String PROVIDER_WORKSHEET_QUICK_CREATE = "/provider/worksheet/quickCreate";
    /**
     * A second quick-create path beside the one above; the two differ only in the last segment, so
     * picking the wrong constant sends the request to the other endpoint.
     */
    public static final String PROVIDER_FEIGN_WORKSHEET_QUICK_CREATE = "/provider/worksheet/feignQuickCreate";
    public static final String PROVIDER_WORKSHEET_CHART_DATA = "/provider/worksheet/chartData";
    public static final String PROVIDER_WORKSHEET_SAVE = "/provider/worksheet/save";
    public static final String PROVIDER_WORKSHEET_SAVE_PUBLISH = "/provider/worksheet/saveAndPublish";
    public static final String PROVIDER_WORKSHEET_SAVE_FILTER_SETTINGS = "/provider/worksheet/saveFilterSetting";
    public static final String PROVIDER_WORKSHEET_SAVE_CHART_ANNOTATION_CONFIG = "/provider/worksheet/saveChartAnnotationConfig";
    public static final String PROVIDER_WORKSHEET_SAVE_COLUMNS = "/provider/worksheet/saveColumns";
    public static final String PROVIDER_WORKSHEET_SAVE_MARK_CONFIG = "/provider/worksheet/saveMarkConfig";
    public static final String PROVIDER_WORKSHEET_SAVE_DATA_LIMIT = "/provider/worksheet/saveDataLimit";
    /**
     * Modify takes the worksheet {id} in the path, while the status change below takes none.
     */
    public static final String PROVIDER_WORKSHEET_MODIFY = "/provider/worksheet/modify/{id}";
    public static final String PROVIDER_WORKSHEET_MODIFY_STATUS = "/provider/worksheet/modifyStatus";
    /**
     * Belongs to the worksheetFilter resource rather than worksheet, even though it is listed in
     * this group.
     */
    public static final String PROVIDER_WORKSHEET_FILTER_COLUMN_VALUES = "/provider/worksheetFilter/getColumnValues";

    public static final String PROVIDER_CHART_TEMPLATE_LIST = "/provider/chartTemplate/list";


    /**
     * 工作台
     */
    public static final String PROVIDER_DASHBOARD_SAVE = "/provider/dashboard/save";

    /**
     * Reads one dashboard by {id}; saving a dashboard and saving its canvas use plain paths.
     */
    public static final String PROVIDER_DASHBOARD_ONE = "/provider/dashboard/getOne/{id}";
    public static final String PROVIDER_DASHBOARD_SAVE_CANVAS = "/provider/dashboard/saveCanvas";
    public static final String PROVIDER_DASHBOARD_BASE_COMPONENT_LIST = "/provider/dashboardBaseComponent/list";
    public static final String PROVIDER_DASHBOARD_SIZE_LIST = "/provider/dashboardCanvas/getSizeList";

    public static final String PROVIDER_SINGLE_TABLE_EXECUTE = "/provider/sqlExecute/singleTableExecute";

    /**
     * 表
     */
    public static final String PROVIDER_TABLE_STRUCT_QUERY = "/provider/table/getTableStruct/{datasourceId}";
    /**
     * Both table paths take the data source id as {datasourceId}; the one above returns the
     * structure and this one the table info.
     */
    public static final String PROVIDER_TABLE_INFO_QUERY = "/provider/table/info/{datasourceId}";

    /**
     * 窗口函数
     */
    public static final String PROVIDER_GET_WINDOWS_FUNCTION_DEFINITIONS = "/provider/windowFunctionDefinitions/list";
    public static final String PROVIDER_GET_WINDOWS_FUNCTION_ONE = "/provider/windowFunctionDefinitions/one/{id}";


    /**
     * Column lookup for tables, also keyed by {datasourceId}, kept apart from the other table
     * paths.
     */
    public static final String PROVIDER_TABLE_COLUMN_QUERY = "/provider/table/getFeignTableColumns/{datasourceId}";


}
