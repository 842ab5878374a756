package com.zensadex.tools.calcite;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.calcite.plan.Contexts;
import org.apache.calcite.schema.SchemaPlus;
import org.apache.calcite.tools.FrameworkConfig;
import org.apache.calcite.tools.Frameworks;
import org.apache.calcite.tools.RelBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalciteFrameworkConfigManager {
    private static final Logger log = LoggerFactory.getLogger(CalciteFrameworkConfigManager.class);

    public static void init() {
        // Each call makes a new root schema, which becomes a new cache key.
        SchemaPlus rootSchema = Frameworks.createRootSchema(true);
        FrameworkConfig config = getConfig(rootSchema);
        RelBuilder builder = getBuilder(config);
        log.info("CalciteFrameworkConfigManager 已初始化，根模式为: {}", rootSchema);
        log.info("已创建 FrameworkConfig: {}", config);
        log.info("已创建 RelBuilder: {}", builder);
    }

    private static final ConcurrentHashMap<SchemaPlus, FrameworkConfig> CONFIG_CACHE = new ConcurrentHashMap<>();


    /**
     * 私有构造函数，防止实例化工具类。
     */
    private CalciteFrameworkConfigManager() {
        throw new UnsupportedOperationException("Utility class cannot be instantiated");
    }

    /**
     * 获取或创建配置。如果指定 schema 的配置存在，则返回缓存值；否则创建新配置。
     *
     * @param rootSchema 根模式。
     * @return FrameworkConfig 实例。
     */
    public static FrameworkConfig getConfig(SchemaPlus rootSchema) {
        // Keyed by the schema instance, so createConfig runs once per schema; ConcurrentHashMap
        // rejects a null key, so a null rootSchema throws NullPointerException.
        return CONFIG_CACHE.computeIfAbsent(rootSchema, CalciteFrameworkConfigManager::createConfig);
    }

    /**
     * 为指定配置创建新的 RelBuilder 实例，每次调用返回独立实例。
     * 注意：此方法要求传入 FrameworkConfig 而非 rootSchema。
     *
     * @param config FrameworkConfig 实例（不能为 null）。
     * @return RelBuilder 实例。
     */
    public static RelBuilder getBuilder(FrameworkConfig config) {
        // Checked here so a null config gives IllegalArgumentException instead of a
        // NullPointerException.
        if (config == null) {
            throw new IllegalArgumentException("FrameworkConfig cannot be null");
        }
        // A new builder is built and seeded on every call, so each caller gets its own instance
        // with the one-row Values and the projection already on its stack.
        RelBuilder builder = RelBuilder.create(config);
        // 构造值集时使用固定的列名和基于当前纳秒时间的假数据
        // 这样，每次生成的Values节点的列名结构都是一致的
        builder.values(new String[]{"field_a", "field_b"},
                new Object[]{"value_a_" + System.nanoTime(), "value_b_" + System.nanoTime()});

        // After this, the top relation has the single column field_a.
        builder.project(builder.field("field_a")); // 仅投影第一个字段

        log.info("Successfully created RelBuilder with structured fake data for config: {}", config);
        return builder;
    }

    /**
     * 创建新的 FrameworkConfig 实例。
     */
    private static FrameworkConfig createConfig(SchemaPlus rootSchema) {
        return Frameworks.newConfigBuilder()
                .defaultSchema(rootSchema)
                .context(Contexts.of(StandardCharsets.UTF_8))
                .build();
    }
}
