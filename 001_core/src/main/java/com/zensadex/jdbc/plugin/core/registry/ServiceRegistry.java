/*
 * Maps each service type either to a ready instance or to an implementation class, one registry
 * per plugin. getService prefers a stored instance and otherwise builds one through the class's
 * no-argument constructor, then stores it so later calls return the same object. Both maps are
 * concurrent.
 */
package com.zensadex.jdbc.plugin.core.registry;

import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务注册表：按服务接口登记实现实例或实现类，每个插件持有一份
 */
public class ServiceRegistry {

    /**
     * 服务接口 -> 实现实例
     */
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    /**
     * 服务接口 -> 实现类，首次获取时用无参构造创建实例
     */
    private final Map<Class<?>, Class<?>> implementations = new ConcurrentHashMap<>();

    /**
     * 注册服务实例，同一接口再次注册时替换旧实例
     *
     * @param serviceType 服务接口
     * @param service     服务实例
     */
    public <T> void registerService(Class<T> serviceType, T service) {
        services.put(serviceType, service);
    }

    /**
     * 注册服务实现类；抽象类或没有无参构造的类只登记映射，取不到实例
     *
     * @param serviceType 服务接口
     * @param implClass   实现类
     */
    public <T> void registerService(Class<T> serviceType, Class<? extends T> implClass) {
        implementations.put(serviceType, implClass);
    }

    /**
     * 获取服务：先取已注册的实例，再尝试由已登记的实现类创建
     *
     * @param serviceType 服务接口
     * @return 服务实现，没有时为空
     */
    public <T> Optional<T> getService(Class<T> serviceType) {
        Object service = services.get(serviceType);
        Class<?> implClass = implementations.get(serviceType);
        // Abstract classes are never instantiated, so their mapping yields empty; a class without
        // a usable no-argument constructor also yields empty through the catch below.
        if (service == null && implClass != null && !Modifier.isAbstract(implClass.getModifiers())) {
            try {
                service = implClass.getDeclaredConstructor().newInstance();
                // If another thread stored an instance first, that one is returned and the one
                // just built is dropped.
                Object existing = services.putIfAbsent(serviceType, service);
                if (existing != null) {
                    service = existing;
                }
            } catch (ReflectiveOperationException e) {
                return Optional.empty();
            }
        }
        return Optional.ofNullable(serviceType.cast(service));
    }
}
