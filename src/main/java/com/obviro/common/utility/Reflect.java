package com.obviro.common.utility;

import java.beans.Introspector;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Reflection helpers on a class: {@code Reflect.on(type).methods().accessors()}.
 */
public final class Reflect {

    private final Class<?> type;

    private Reflect(Class<?> type) {
        this.type = type;
    }

    public static Reflect on(Class<?> type) {
        return new Reflect(type);
    }

    public Methods methods() {
        // A new Methods per call; nothing is cached.
        return new Methods(type);
    }

    /**
     * The methods of a class.
     */
    public static final class Methods {

        private final Class<?> type;

        Methods(Class<?> type) {
            this.type = type;
        }

        /**
         * @return the public getters ({@code getX()}, and {@code isX()} returning boolean) without
         *         parameters, by property name ({@code getName} as "name"), getClass left out
         */
        public Map<String, Method> accessors() {
            // A new map per call, so each call scans all the class's public methods again.
            Map<String, Method> result = new HashMap<String, Method>();
            for (Method method : type.getMethods()) {
                // Skips statics, methods with parameters, void ones, those of Object (so
                // getClass), and bridge methods, which would duplicate a covariant getter.
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length > 0
                        || method.getReturnType() == void.class || method.getDeclaringClass() == Object.class
                        || method.isBridge()) {
                    continue;
                }
                String name = method.getName();
                String property = null;
                // A bare "get" or "is" is no getter; "isX" counts only for boolean or Boolean, so
                // isEmpty returning int is left out.
                if (name.startsWith("get") && name.length() > 3) {
                    property = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2
                        && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                    property = name.substring(2);
                }
                if (property != null) {
                    try {
                        // lets the caller invoke getters of a non-public class
                        method.setAccessible(true);
                    } catch (RuntimeException e) {
                        // left as it is
                    }
                    // decapitalize leaves a leading run of capitals: getName gives "name", getURL
                    // gives "URL". getX and isX map to the same key, and the one seen later
                    // replaces the other.
                    result.put(Introspector.decapitalize(property), method);
                }
            }
            return result;
        }
    }
}
