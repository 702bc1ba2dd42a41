package com.velvovan.jira;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds host methods at run time, by name and parameter types, so one build works against the
 * host versions whose signatures differ. Failures are rethrown unchecked.
 */
public class CompatibilityHelper {

    public Method getMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        try {
            return type.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("No method " + name + " in " + type.getName(), e);
        }
    }

    public Object invokeMethod(Object target, Method method, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
