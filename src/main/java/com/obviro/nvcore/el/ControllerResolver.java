package com.obviro.nvcore.el;

import com.obviro.common.binder.Factory;
import com.obviro.nvcore.config.AppClasses;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.annotations.Controller;

import java.beans.FeatureDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.PropertyNotFoundException;
import javax.el.PropertyNotWritableException;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Resolves the {@code @Controller} classes by name in EL: the controller is taken from its scope, or
 * made there on first use. It also resolves {@code bean.name$F$} (see {@code EL.field}) to the field
 * {@code name} of the bean, read and written directly. {@link #getController(String)} and
 * {@link #getController(Class)} give the controllers to code.
 */
public class ControllerResolver extends ELResolver {

    /** Suffix of a property that is a field. */
    public static final String FIELD_SUFFIX = "$F$";

    private static final Log LOG = LogFactory.getLog(ControllerResolver.class);

    /**
     * Controller classes keyed by annotation name. `controllers()` builds this once, lazily, and
     * it is not changed afterwards.
     */
    private static Map<String, Class<?>> controllers;
    /**
     * Set by `startup`. Until then, an application scope with no faces request falls back to
     * `applicationScope`.
     */
    private static ServletContext servletContext;
    /** Application scope when there is no servlet context (outside a container). */
    private static final Map<String, Object> applicationScope = new ConcurrentHashMap<String, Object>();

    /**
     * @return the controller of that name from its scope (made there if missing), or null when no
     *         {@code @Controller} has the name
     */
    public static Object getController(String name) {
        Class<?> type = controllers().get(name);
        return type == null ? null : lookup(FacesContext.getCurrentInstance(), type);
    }

    /**
     * @return the controller of the {@code @Controller} class from its scope (made there if
     *         missing)
     */
    public static <T> T getController(Class<T> type) {
        // The class itself picks the controller, so the name plays no part in the lookup. Throws
        // `IllegalArgumentException` when the class has no `@Controller`.
        return type.cast(lookup(FacesContext.getCurrentInstance(), type));
    }

    /**
     * Makes the application-scoped startup controllers, kept in the servlet context's attributes
     * (null outside a container).
     */
    public static void startup(ServletContext context) {
        servletContext = context;
        for (Class<?> type : controllers().values()) {
            Controller c = type.getAnnotation(Controller.class);
            // Only application scope can be filled without a faces request. Startup controllers of
            // other scopes are made on first use instead.
            if (c.startup() && c.scope() == Scope.APPLICATION) {
                try {
                    // A null faces context makes `scope()` use the servlet context's attributes,
                    // or the local map outside a container.
                    lookup(null, type);
                } catch (RuntimeException e) {
                    // A failing controller is logged and does not stop the others from starting.
                    LOG.error("Controller " + c.name() + " failed to start", e);
                }
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls scan the annotated classes only once.
     */
    private static synchronized Map<String, Class<?>> controllers() {
        if (controllers == null) {
            Map<String, Class<?>> map = new HashMap<String, Class<?>>();
            for (Class<?> type : AppClasses.annotatedWith(Controller.class)) {
                String name = type.getAnnotation(Controller.class).name();
                // On a duplicate name the first class found keeps it, and the later one is logged
                // and left out. Which class comes first depends on the order `annotatedWith`
                // returns.
                if (map.containsKey(name)) {
                    LOG.error("Controller name " + name + " of " + type.getName() + " is taken by "
                            + map.get(name).getName());
                } else {
                    map.put(name, type);
                }
            }
            // Published only when complete, so no caller sees a half-filled map.
            controllers = map;
        }
        return controllers;
    }

    private static Object lookup(FacesContext fc, Class<?> type) {
        Controller c = type.getAnnotation(Controller.class);
        if (c == null) {
            throw new IllegalArgumentException(type.getName() + " is not a @Controller");
        }
        Map<String, Object> scope = scope(fc, c.scope());
        Object controller = scope.get(c.name());
        if (controller == null) {
            // Checked again under the class lock so that threads racing on a missing controller
            // make only one. This one lock is shared by all scopes and names.
            synchronized (ControllerResolver.class) {
                controller = scope.get(c.name());
                if (controller == null) {
                    controller = Factory.getInstance(type);
                    scope.put(c.name(), controller);
                }
            }
        }
        return controller;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> scope(FacesContext fc, Scope scope) {
        if (fc == null) {
            // Request and session scopes exist only within a faces request.
            if (scope != Scope.APPLICATION) {
                throw new IllegalStateException("No faces request for a " + scope + " controller");
            }
            return servletContext != null ? new AttributeMap(servletContext) : applicationScope;
        }
        ExternalContext ec = fc.getExternalContext();
        switch (scope) {
        case REQUEST:
            return ec.getRequestMap();
        case APPLICATION:
            return ec.getApplicationMap();
        // Any scope other than request and application is kept in the session map.
        default:
            return ec.getSessionMap();
        }
    }

    /*
     * ELResolver
     */

    @Override
    public Object getValue(ELContext context, Object base, Object property) {
        if (base == null) {
            // A top-level name resolves only when it is a controller name. Otherwise the property
            // stays unresolved for the next resolver in the chain.
            Class<?> type = property == null ? null : controllers().get(property.toString());
            if (type == null) {
                return null;
            }
            context.setPropertyResolved(true);
            return lookup(facesContext(context), type);
        }
        // A non-null base is handled only for `name$F$` properties. For any other property `field`
        // returns null and the property stays unresolved.
        Field field = field(base, property);
        if (field == null) {
            return null;
        }
        context.setPropertyResolved(true);
        try {
            return field.get(base);
        } catch (IllegalAccessException e) {
            throw new ELException(e);
        }
    }

    @Override
    public Class<?> getType(ELContext context, Object base, Object property) {
        if (base == null) {
            Class<?> type = property == null ? null : controllers().get(property.toString());
            if (type != null) {
                context.setPropertyResolved(true);
            }
            return type;
        }
        Field field = field(base, property);
        if (field == null) {
            return null;
        }
        context.setPropertyResolved(true);
        return field.getType();
    }

    @Override
    public void setValue(ELContext context, Object base, Object property, Object value) {
        if (base == null) {
            // Assigning to a controller name fails. Any other top-level name is left to the other
            // resolvers.
            if (property != null && controllers().containsKey(property.toString())) {
                throw new PropertyNotWritableException("Controller " + property + " cannot be replaced");
            }
            return;
        }
        Field field = field(base, property);
        if (field == null) {
            return;
        }
        context.setPropertyResolved(true);
        // Final fields are reported read-only by `isReadOnly` and refused here.
        if (Modifier.isFinal(field.getModifiers())) {
            throw new PropertyNotWritableException(property.toString());
        }
        try {
            field.set(base, value);
        } catch (IllegalAccessException e) {
            throw new ELException(e);
        }
    }

    @Override
    public boolean isReadOnly(ELContext context, Object base, Object property) {
        if (base == null) {
            if (property != null && controllers().containsKey(property.toString())) {
                context.setPropertyResolved(true);
                return true;
            }
            return false;
        }
        Field field = field(base, property);
        if (field == null) {
            return false;
        }
        context.setPropertyResolved(true);
        return Modifier.isFinal(field.getModifiers());
    }

    @Override
    public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
        // No descriptors are offered, so no controller or field is listed.
        return null;
    }

    @Override
    public Class<?> getCommonPropertyType(ELContext context, Object base) {
        // Top-level names are strings. For a bean base no common type is given.
        return base == null ? String.class : null;
    }

    private static FacesContext facesContext(ELContext context) {
        Object fc = context.getContext(FacesContext.class);
        // Falls back to the thread's current faces context when the EL context carries none.
        return fc instanceof FacesContext ? (FacesContext) fc : FacesContext.getCurrentInstance();
    }

    /**
     * @return the field a {@code name$F$} property stands for, or null for another property
     */
    private static Field field(Object base, Object property) {
        if (!(property instanceof String) || !((String) property).endsWith(FIELD_SUFFIX)) {
            return null;
        }
        // Example: `"count$F$"` gives the field name `"count"`.
        String name = ((String) property).substring(0, ((String) property).length() - FIELD_SUFFIX.length());
        // Walks up from the runtime class, so the nearest declaration wins when a subclass hides a
        // superclass field of the same name.
        for (Class<?> c = base.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                // Lets private and protected fields be read and written as well.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // A `name$F$` property with no such field anywhere in the hierarchy fails here instead of
        // falling through to other resolvers.
        throw new PropertyNotFoundException("No field " + name + " in " + base.getClass().getName());
    }

    /**
     * The attributes of the servlet context as a map (the application scope at start-up).
     */
    private static final class AttributeMap extends AbstractMap<String, Object> {
        private final ServletContext context;

        AttributeMap(ServletContext context) {
            this.context = context;
        }

        @Override
        public Object get(Object key) {
            // Keys are turned into strings, as attribute names are strings.
            return context.getAttribute(String.valueOf(key));
        }

        @Override
        public Object put(String key, Object value) {
            Object old = context.getAttribute(key);
            context.setAttribute(key, value);
            return old;
        }

        @Override
        public Set<Map.Entry<String, Object>> entrySet() {
            // Only `get` and `put` work. Other map operations that rest on `entrySet` throw.
            throw new UnsupportedOperationException();
        }
    }
}
