package com.obviro.common.binder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The program's binding factory. Modules loaded with {@link #loadModules(IModule...)} bind types,
 * plain or under a name, to implementations, instances or providers; the getters hand out the bound
 * instance. A concrete class without a binding is built through its no-argument constructor. Every
 * object the factory builds, and every bound instance or provider on its first use, has its
 * {@link Inject} fields filled from the unnamed bindings of the field types.
 */
public final class Factory {

    /** Published copy of the bindings in loading order; replaced whole on each load. */
    private static volatile Map<Key<?>, Binding<?>> bindings = Collections.emptyMap();

    private Factory() {
    }

    /**
     * Adds the bindings of the given modules; a later binding of the same key replaces the earlier
     * one. Eager singletons are made once all bindings are in.
     *
     * @throws ConfigurationException when a module fails to configure (then none of its bindings is
     *         added) or an eager singleton cannot be made
     */
    public static void loadModules(IModule... modules) {
        List<Binding<?>> added = new ArrayList<Binding<?>>();
        synchronized (Factory.class) {
            // A copy-on-write map: lookups read the volatile field without locking, while loads
            // are serialized on the class.
            Map<Key<?>, Binding<?>> next = new LinkedHashMap<Key<?>, Binding<?>>(bindings);
            for (IModule module : modules) {
                List<Binding<?>> declared;
                try {
                    declared = module.bindings();
                } catch (ConfigurationException e) {
                    // Passed on unwrapped so that it is not nested twice.
                    throw e;
                } catch (RuntimeException e) {
                    // Any throw in this loop leaves the published map untouched, so no module of
                    // this call takes effect, including modules earlier in the array.
                    throw new ConfigurationException("Module " + module.getClass().getName() + " failed", e);
                }
                for (Binding<?> binding : declared) {
                    // Removing first moves a rebound key to the end of the order. A plain put
                    // would keep the old position.
                    next.remove(binding.getKey());
                    next.put(binding.getKey(), binding);
                    added.add(binding);
                }
            }
            bindings = Collections.unmodifiableMap(next);
        }
        // Eager singletons are made outside the lock and after publication, so their constructors
        // and injection can look up any binding of this call. A failure here leaves all the
        // bindings published.
        for (Binding<?> binding : added) {
            if (binding.isEager()) {
                binding.get();
            }
        }
    }

    /**
     * @return the current bindings by key (a read-only copy)
     */
    public static Map<Key<?>, ?> getBindings() {
        return bindings;
    }

    /**
     * @return the instance of the unnamed binding of the type; for an unbound concrete class, a new
     *         instance of it
     * @throws ConfigurationException when there is none
     */
    public static <T> T getInstance(Class<T> type) {
        return getInstance(Key.get(type));
    }

    /**
     * Same as {@link #getNamedInstance(Class, Object)}; a null name gives the unnamed binding.
     */
    public static <T> T getInstance(Class<T> type, Object name) {
        return getInstance(Key.get(type, name));
    }

    /**
     * @return the instance bound to the type under the name
     * @throws ConfigurationException when nothing is bound under that name
     */
    public static <T> T getNamedInstance(Class<T> type, Object name) {
        return getInstance(Key.get(type, name));
    }

    /**
     * @return the instances of all bindings of the type, named or not, in the order they were bound
     */
    public static <T> List<T> getInstances(Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Binding<?> binding : bindings.values()) {
            // Exact type match, so bindings of subtypes are not included.
            if (binding.getKey().getType() == type) {
                result.add(type.cast(binding.get()));
            }
        }
        return result;
    }

    private static <T> T getInstance(Key<T> key) {
        Binding<?> binding = bindings.get(key);
        if (binding != null) {
            return key.getType().cast(binding.get());
        }
        Class<T> type = key.getType();
        // Only unnamed lookups fall back to building the class. A named lookup without a binding
        // always throws.
        if (key.getName() == null && !type.isInterface() && !Modifier.isAbstract(type.getModifiers())
                && !type.isPrimitive() && !type.isArray() && !type.isEnum()) {
            // A new instance on every call; nothing is kept.
            return create(type);
        }
        throw new ConfigurationException("No binding for " + key);
    }

    /**
     * Builds an instance through the no-argument constructor and injects its fields. An unchecked
     * exception of the constructor passes as itself, as with a plain constructor call.
     */
    static <T> T create(Class<T> type) {
        T object;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            // Lets private and package-private no-argument constructors be used. A class without
            // one fails at getDeclaredConstructor and is wrapped below.
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new ConfigurationException("Cannot make " + type.getName(), e.getCause());
        } catch (Exception e) {
            throw new ConfigurationException("Cannot make " + type.getName(), e);
        } catch (LinkageError e) {
            throw new ConfigurationException("Cannot make " + type.getName(), e);
        }
        inject(object);
        return object;
    }

    /**
     * Fills the {@link Inject} fields of the object and of its superclasses.
     */
    static void inject(Object object) {
        // Fields of the class itself are filled before those of its superclasses, one class at a
        // time.
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isAnnotationPresent(Inject.class) || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // Looked up by the declared field type with no name. An unbound concrete field
                // type gets a new instance of its own.
                Object value = getInstance(field.getType());
                try {
                    field.setAccessible(true);
                    field.set(object, value);
                } catch (IllegalAccessException e) {
                    throw new ConfigurationException("Cannot inject " + c.getName() + "." + field.getName(), e);
                }
            }
        }
    }
}
