/*
 * Wraps an object in a JDK dynamic proxy for one interface, sending every call through an
 * InterceptorInvocationHandler around that object.
 */
package com.zensadex.jdbc.plugin.core.proxy;

import com.zensadex.jdbc.plugin.core.interceptor.impl.InterceptorInvocationHandler;

import java.lang.reflect.Proxy;

public class JdbcProxy {
    public static <T> T configureProxy(Object target, Class<?> interfaceClass) {
        // JDK dynamic proxies can only implement interfaces.
        if (!interfaceClass.isInterface()) {
            throw new IllegalArgumentException("interfaceClass 必须是一个接口");
        }

        return (T) Proxy.newProxyInstance(
                interfaceClass.getClassLoader(),
                new Class<?>[]{interfaceClass},
                new InterceptorInvocationHandler(target));
    }
}
