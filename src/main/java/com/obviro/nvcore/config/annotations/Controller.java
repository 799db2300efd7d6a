package com.obviro.nvcore.config.annotations;

import com.obviro.nvcore.config.Scope;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a managed bean: EL finds it by {@link #name()} in its {@link #scope()}, and a startup one is
 * made when the web application starts.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Controller {

    String name();

    /**
     * Without a scope the bean lives for one request.
     */
    Scope scope() default Scope.REQUEST;

    /** Made at start-up (application scope only). */
    boolean startup() default false;
}
