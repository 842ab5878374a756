/*
 * Lazily loads a value into an AtomicReference exactly once per reference, even with concurrent
 * callers. Each reference gets its own lock object from a shared map.
 */
package com.zensadex.jdbc.plugin.pool.env;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

public class ConfigCacheManager {

    /**
     * Weak keys let a lock entry be dropped once its cache reference is no longer reachable.
     */
    private static final Map<AtomicReference<?>, Object> LOCK_POOL = Collections.synchronizedMap(new WeakHashMap<>());

    // Double-checked loading with one lock per cache reference
    public static <T> T getConfig(AtomicReference<T> configCache, Supplier<T> configLoader) {
        T config = configCache.get();
        if (config == null) {
            Object lock = LOCK_POOL.computeIfAbsent(configCache, k -> new Object());
            synchronized (lock) {
                config = configCache.get();
                if (config == null) {
                    // If the loader returns null, nothing is cached and the next call runs the
                    // loader again.
                    config = configLoader.get();
                    configCache.set(config);
                }
            }
        }
        return config;
    }
}
