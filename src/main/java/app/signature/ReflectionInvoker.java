package app.signature;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a method found by reflection, throwing what Method.invoke throws.
 */
public final class ReflectionInvoker {

    private ReflectionInvoker() {
    }

    public static Object dispatch(Method method, Object target, Object[] args)
            throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        return method.invoke(target, args);
    }
}
