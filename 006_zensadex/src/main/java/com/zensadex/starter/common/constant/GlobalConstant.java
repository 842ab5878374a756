/*
 * Gathers application-wide constants: configuration and system property keys, request, header and
 * log key names, filter order values, a default date-time pattern and default result messages. The
 * class holds no state and cannot be instantiated.
 */
package com.zensadex.starter.common.constant;

/**
 * 常量
 *
 */
public final class GlobalConstant {

    public static final String APP_VERSION = "0.1.0";

    public static final String SPRING_APP_NAME_KEY = "spring.application.name";

    /**
     * 树结构顶级节点值常量
     */
    public static final Long TREE_ROOT = -1L;

    /**
     * 有效的文件类型
     */
    public static final String[] VALID_FILE_TYPE = {"xlsx", "zip"};

    /**
     * 默认时间格式
     */
    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 全局请求TRACEID变量Key
     */
    public static final String GLOBAL_TRACE_ID = "zensadex-trace-id";

    /**
     * feign标记
     */
    public static final String GLOBAL_FEIGN_TAG = "global-open-feign-tag";

    /**
     * 服务模块名称
     */
    public static final String GLOBAL_MODULE_NAME = "zensadex-module-name";

    /**
     * 日志TRACEID
     */
    public static final String LOG_TRACE_ID = "traceId";

    /**
     * This is the key of the JVM system property that names the temporary directory, for passing
     * to System.getProperty, not a path itself.
     */
    public static final String JAVA_TEMP_DIR = "java.io.tmpdir";

    /**
     * 接口版本
     */
    public static final String VERSION = "version";

    /**
     * 默认接口版本
     */
    public static final String DEFAULT_VERSION = "v1";

    /**
     * 全局服务方鉴权变量Key
     */
    public static final String GLOBAL_SERVICE_RESOURCE = "zensadex-service-resource";

    /**
     * 全局用户权限鉴权Key
     */
    public static final String GLOBAL_API_RESOURCE = "zensadex-api-resource";

    /**
     * These order values matter only relative to each other: the sign filter's -300 is lower than
     * this -200, so under lowest-first ordering it runs first.
     */
    public static final int GLOBAL_UAA_FILTER_ORDER = -200;

    public static final int GLOBAL_SIGN_FILTER_ORDER = -300;

    public static final String JSON_UTF8 = "application/json;charset=UTF-8";

    public static final String CONFIG_DATA_ID_DYNAMIC_ROUTES = "zensadex-gateway-dynamic-routes.yaml";

    public static final String CONFIG_GROUP = "DEFAULT_GROUP";

    /**
     * This is five seconds, given in milliseconds as a long.
     */
    public static final long CONFIG_TIMEOUT_MS = 5000;

    public static final String USER_GROUP_KEY_PREFIX = "zensadex::group::resources::";

    public static final String HEADER_TOKEN = "va-Auth";


    /**
     * 默认常量
     */
    public static final String DEFAULT_NULL_MESSAGE = "承载数据为空";

    public static final String DEFAULT_SUCCESS_MESSAGE = "处理成功";

    public static final String DEFAULT_FAIL_MESSAGE = "处理失败";


    /**
     * Throwing here blocks creation even through reflection, so the class serves only through its
     * static fields.
     */
    private GlobalConstant() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
