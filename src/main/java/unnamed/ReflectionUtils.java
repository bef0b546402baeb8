package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {

    /**
     * Call a method with given parameters and parameter types
     *
     * @param cls            The class that holds the method
     * @param methodName     Name of the method
     * @param instance       The instance to invoke the method on, or
     *                       <i>null</i> for a static method
     * @param parameterTypes Array of the parameter types or
     *                       <i>null</i> for empty
     * @param parameters     Array of the parameter objects or
     *                       <i>null</i> for empty
     * @return The return value of the method
     * @throws NullPointerException      If cls or methodName is null
     * @throws NoSuchMethodException     If failed to find the method
     * @throws InvocationTargetException If the calling method throws an
     *                                   exception
     * @throws IllegalAccessException    If no permissions to call method
     * @see Method#invoke(Object, Object...)
     */
    public static Object callMethod(final Class<?> cls, final String methodName,
                                    final Object instance, final Class<?>[] parameterTypes,
                                    final Object[] parameters) throws NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        // Makes non-public methods invocable as well.
        final Method method = findMethod(cls, methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(instance, parameters);
    }

    /**
     * Find a method by {@link Class} and method name
     *
     * @param cls            The class to find the method
     * @param methodName     The method name
     * @param parameterTypes The parameter types for the method
     * @return The method found
     * @throws NullPointerException  If cls or methodName is null
     * @throws NoSuchMethodException If the method was not found
     */
    public static Method findMethod(final Class<?> cls, final String methodName,
                                    final Class<?>... parameterTypes) throws NoSuchMethodException {
        Method method;
        try {
            // getDeclaredMethod sees only this class and needs exact parameter types. The search
            // therefore recurses up the superclasses but stops before Object, so Object's own
            // methods are never found. The exception rethrown is the one from the last class
            // searched.
            method = cls.getDeclaredMethod(methodName, parameterTypes);
        } catch (final NoSuchMethodException e) {
            final Class<?> superCls = cls.getSuperclass();
            if (superCls != Object.class && superCls != null) {
                method = findMethod(superCls, methodName, parameterTypes);
            } else
                throw e;
        }
        return method;
    }
}
