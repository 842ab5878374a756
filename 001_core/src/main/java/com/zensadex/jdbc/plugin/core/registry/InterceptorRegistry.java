/*
 * Keeps one process-wide list of subscribers and decides, for each proxied call, whether to run it
 * through a logging interceptor. A call is intercepted when the target's matching public method
 * carries @MethodInterceptor, or when the target's class carries @ServiceInterceptor. Otherwise
 * the call goes straight to the invoker. Intercepted calls run the before and after hooks, then
 * give every subscriber an event with the outcome, result or throwable. The invocation object must
 * be a MethodInvoker, since each path ends by calling it by name.
 */
package com.zensadex.jdbc.plugin.core.registry;

import com.zensadex.jdbc.plugin.common.model.interceptor.ExecutionContext;
import com.zensadex.jdbc.plugin.common.model.interceptor.InterceptEvent;
import com.zensadex.jdbc.plugin.core.annotation.MethodInterceptor;
import com.zensadex.jdbc.plugin.core.annotation.ServiceInterceptor;
import com.zensadex.jdbc.plugin.core.interceptor.IInterceptSubscriber;
import com.zensadex.jdbc.plugin.core.interceptor.IMethodInterceptor;
import com.zensadex.jdbc.plugin.core.interceptor.MethodInvoker;
import com.zensadex.jdbc.plugin.core.interceptor.impl.LoggingInterceptor;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registry for managing service interceptors and subscribers
 */
public class InterceptorRegistry {
    private static final Logger log = LoggerFactory.getLogger(InterceptorRegistry.class);

    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile InterceptorRegistry instance;

    /**
     * A copy-on-write list lets subscribers be added or removed while notifications run. Each
     * notification loop iterates over a snapshot.
     */
    private final List<IInterceptSubscriber> subscribers = new CopyOnWriteArrayList<>();

    private InterceptorRegistry() {}

    public static InterceptorRegistry getInstance() {
        if (instance == null) {
            synchronized (InterceptorRegistry.class) {
                if (instance == null) {
                    instance = new InterceptorRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Register a subscriber for intercepted events
     *
     * @param subscriber Subscriber to add
     */
    public void addSubscriber(IInterceptSubscriber subscriber) {
        subscribers.add(subscriber);
    }

    /**
     * Remove a subscriber
     *
     * @param subscriber Subscriber to remove
     */
    public void removeSubscriber(IInterceptSubscriber subscriber) {
        subscribers.remove(subscriber);
    }


    /**
     * serviceInterface is only a label copied into events. Annotation lookups use the target's
     * runtime class: the method-level annotation is checked first, then the class-level one.
     */
    public Object executeIntercepted(
            String serviceInterface, String methodName,
            Object invocation,
            Object[] args, ExecutionContext context, Object target)
            throws Throwable {

            // 检查方法级拦截器
            try {
                // 创建参数类型数组
                int length = args == null ? 0 : args.length;
                // A null args array yields a zero-length type array, which matches a no-argument
                // method.
                Class<?>[] parameterTypes = new Class<?>[length];

                for (int i = 0; i < length; i++) {
                    // 安全地获取参数类型，避免NPE
                    parameterTypes[i] = args[i] != null ? args[i].getClass() : Object.class;
                }

                // 通过方法名和参数类型获取目标方法
                Method method = findMethod(target.getClass(), methodName, args, parameterTypes);

                // The annotation is read from the method found on the target's runtime class. An
                // annotation placed only on an interface method that the class overrides is
                // therefore not seen.
                MethodInterceptor methodInterceptor = method.getAnnotation(MethodInterceptor.class);
                if (!Objects.isNull(methodInterceptor)) {
                    // Both annotation paths create a new LoggingInterceptor per call and read
                    // nothing from the annotation itself.
                    return executeWithInterceptor(serviceInterface, methodName, invocation, args, context, new LoggingInterceptor());
                }
            } catch (NoSuchMethodException e) {
                // 方法不存在，继续检查服务级别的拦截器
                log.warn("Method not found: {}.{}", target.getClass().getSimpleName(), methodName);
            }

        // 检查服务级拦截器
            ServiceInterceptor serviceInterceptor = target.getClass().getAnnotation(ServiceInterceptor.class);
            // Reached when the method had no annotation or could not be found. Only the annotation
            // on the target's own runtime class is checked here.
            if (!Objects.isNull(serviceInterceptor)) {
                return executeWithInterceptor(serviceInterface, methodName, invocation, args, context, new LoggingInterceptor());
            }

        // 无拦截器，直接执行
        return ((MethodInvoker) invocation).invoke(methodName, args);
    }

    /**
     * First tries an exact getMethod lookup with the runtime argument classes. That fails when an
     * argument is a subclass, is null, or is a wrapper for a primitive parameter (an Integer for
     * int). In that case it scans public methods by name and instance compatibility. If nothing
     * fits, the original NoSuchMethodException is rethrown.
     */
    private static Method findMethod(Class<?> type, String methodName, Object[] args, Class<?>[] parameterTypes)
            throws NoSuchMethodException {
        try {
            return type.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            for (Method candidate : type.getMethods()) {
                if (candidate.getName().equals(methodName) && isCompatible(candidate.getParameterTypes(), args)) {
                    return candidate;
                }
            }
            throw e;
        }
    }

    /**
     * Requires equal counts, treating a null args array as zero arguments. Each primitive
     * parameter type is boxed before the instance check, so an int parameter accepts an Integer.
     */
    private static boolean isCompatible(Class<?>[] declared, Object[] args) {
        int length = args == null ? 0 : args.length;
        if (declared.length != length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            // A null argument fails only against a primitive parameter. A non-null argument fails
            // when it is not an instance of the (boxed) parameter type.
            if (args[i] == null ? declared[i].isPrimitive()
                    : !MethodType.methodType(declared[i]).wrap().returnType().isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * The target parameter receives the invocation object, the proxy handler, not the wrapped
     * service, so the hooks see the handler as their instance.
     */
    private Object executeWithInterceptor(
            String serviceInterface, String methodName,
            Object target, Object[] args,
            ExecutionContext context, IMethodInterceptor interceptor)
            throws Throwable {

        try {
            if (!interceptor.beforeExecute(target, methodName, args, context)) {
                // A false from beforeExecute skips the call: null is returned and no event is
                // sent. If the proxied method returns a primitive, the proxy then throws
                // NullPointerException.
                return null;
            }
            // 执行实际调用
            Object result = ((MethodInvoker) target).invoke(methodName, args);
            // afterSuccess runs inside the try. An exception it throws therefore goes to
            // afterFailure and a failure event, even though the call itself succeeded.
            interceptor.afterSuccess(target, methodName, args, result, context);

            // 通知所有订阅者
            notifySubscribers(serviceInterface, methodName, args, result, true, null, context);

            return result;
        } catch (Throwable t) {
            // The throwable is rethrown unchanged. Exceptions from the target method arrive here
            // already wrapped by the reflective call.
            interceptor.afterFailure(target, methodName, args, t, context);
            notifySubscribers(serviceInterface, methodName, args, null, false, t, context);
            throw t;
        }
    }

    private void notifySubscribers(String serviceInterface, String methodName,
                                   Object[] args, Object result, Boolean success,
                                   Throwable throwable, ExecutionContext context) {
        // A single event object is shared by every subscriber.
        InterceptEvent event = new InterceptEvent(serviceInterface, methodName, args, result, success, throwable, context);
        for (IInterceptSubscriber subscriber : subscribers) {
            try {
                // A subscriber that throws an Exception is logged and skipped, so later
                // subscribers still run and the call's result is unaffected. Errors are not caught
                // here.
                subscriber.onIntercept(event);
            } catch (Exception e) {
                log.error("Subscriber error: {} ", e.getMessage());
            }
        }
    }
}
