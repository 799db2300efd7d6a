package com.obviro.nvcore.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an {@code IRegistryImporter} run at start-up; a higher priority runs earlier.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RegistryImport {

    /**
     * Unset priorities are all 0; e.g. priority 10 runs before 0.
     */
    int priority() default 0;
}
