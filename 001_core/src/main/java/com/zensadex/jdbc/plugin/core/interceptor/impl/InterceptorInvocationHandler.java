/*
 * Acts as the JDK proxy handler that sends each call on a proxied interface either straight to the
 * wrapped object or through the interceptor registry. It is also the MethodInvoker that the
 * registry calls back. Each proxied call gets a fresh execution context holding the current data
 * source id and start time. When the registry runs the call, with or without an interceptor, it
 * comes back to invoke(String, Object[]) here. That method picks a public method of the target by
 * name and by the runtime types of the arguments, then calls it reflectively.
 */
package com.zensadex.jdbc.plugin.core.interceptor.impl;

import com.zensadex.jdbc.plugin.common.handler.DataSourceContextHolder;
import com.zensadex.jdbc.plugin.common.model.interceptor.ExecutionContext;
import com.zensadex.jdbc.plugin.core.interceptor.MethodInvoker;
import com.zensadex.jdbc.plugin.core.registry.InterceptorRegistry;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * 拦截器调用处理器
 * 负责处理方法调用的拦截逻辑
 */
public class InterceptorInvocationHandler implements InvocationHandler, MethodInvoker {

    private final Object target;

    public InterceptorInvocationHandler(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        ExecutionContext context = new ExecutionContext();
        context.setDatasourceId(DataSourceContextHolder.getDataSourceId());
        context.setStartTime(System.currentTimeMillis());

        // If the proxied interface exposes MethodInvoker, calls to its methods are run on this
        // handler itself rather than on the target.
        if (method.getDeclaringClass() == MethodInvoker.class){
            return method.invoke(this, args);
        }

        // 处理 MethodInvoker 实现
        if (target instanceof MethodInvoker) {
            // A target that is itself a MethodInvoker handles the call by name, so the registry
            // and any interceptors are skipped.
            return ((MethodInvoker) target).invoke(method.getName(), args);
        }

        // 处理拦截器
        return InterceptorRegistry.getInstance().executeIntercepted(
                target.getClass().getSimpleName(),
                method.getName(),
                this,
                args,
                context,
                target);
    }

    /**
     * MethodInvoker 接口实现
     */
    @Override
    public Object invoke(String methodName, Object[] args) throws Throwable {
        // Overload choice follows the runtime classes of the actual arguments, not the types
        // declared at the call site.
        Class<?>[] paramTypes = getParamTypes(args);
        Method method = findMatchedMethod(methodName, paramTypes, args);
        if (method != null) {
            // Method.invoke wraps any exception the target method throws in
            // InvocationTargetException, and that wrapper is what propagates.
            return method.invoke(target, args);
        }
        // Reached when no public method of the target has this name, the same parameter count and
        // compatible parameter types.
        throw new RuntimeException("Method not found: " + methodName + "");
    }

    /**
     * 绕过代理直接调用目标方法
     */
    public Object invokeDirectly(Method method, Object[] args) throws Throwable {
        return method.invoke(target, args);
    }

    // === 私有辅助方法 ===

    private Method findMatchedMethod(String methodName, Class<?>[] paramTypes, Object[] args) {
        // Takes the first match in getMethods() order, so when several overloads fit the
        // arguments, that array's order decides which one runs.
        return Arrays.stream(target.getClass().getMethods())
                .filter(method -> isMethodMatch(method, methodName, paramTypes.length))
                .filter(method -> isParameterTypesMatch(method.getParameterTypes(), paramTypes, args))
                .findFirst()
                .orElse(null);
    }

    private boolean isMethodMatch(Method method, String methodName, int paramCount) {
        return method.getName().equals(methodName)
                && method.getParameterCount() == paramCount;
    }

    private boolean isParameterTypesMatch(Class<?>[] methodParamTypes,
                                          Class<?>[] actualParamTypes,
                                          Object[] args) {
        // The parameter count was already checked to equal the argument count, so indexing stays
        // in range. With zero parameters the loop never reads args, which may then be null.
        for (int i = 0; i < methodParamTypes.length; i++) {
            if (!isParameterCompatible(methodParamTypes[i], actualParamTypes[i], args[i])) {
                return false;
            }
        }
        return true;
    }

    private boolean isParameterCompatible(Class<?> methodParamType,
                                          Class<?> actualParamType,
                                          Object argValue) {
        // A null can fill any reference parameter but never a primitive one.
        if (argValue == null) {
            return !methodParamType.isPrimitive();
        }
        // The argument's class must be exactly the wrapper, with no widening. For example, an int
        // parameter accepts Integer but not Short or Long.
        if (methodParamType.isPrimitive()) {
            // 基本类型参数以包装类型传入
            return MethodType.methodType(methodParamType).wrap().returnType() == actualParamType;
        }
        // A reference parameter accepts the argument's class or any subclass or implementation of
        // the parameter type.
        return methodParamType.isAssignableFrom(actualParamType);
    }

    private Class<?>[] getParamTypes(Object[] args) {
        if (args == null) return new Class[0];

        Class<?>[] types = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            // Object.class is only a placeholder for null. Compatibility for nulls is decided from
            // the value itself.
            types[i] = args[i] != null ? args[i].getClass() : Object.class;
        }
        return types;
    }
}
